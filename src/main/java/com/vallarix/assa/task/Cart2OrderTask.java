/*
 * Turns the server's reply to a cart checkout into order data in the shared
 * StaticVariables.orderHashMap, then opens the order confirmation screen. That screen is expected
 * to read the map.
 */
package com.vallarix.assa.task;

import android.app.Activity;
import android.view.View;

import com.vallarix.assa.model.CartModel;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.StaticVariables;
import com.vallarix.assa.utils.json.JSONArray;
import com.vallarix.assa.utils.json.JSONObject;

import java.util.LinkedHashMap;

public class Cart2OrderTask extends BaseTask {

    private Class<?> orderConfirmClass;
    private CartModel model;

    public Cart2OrderTask(Activity ctx, String methodName, View loadingLayout, View triggerBtn, Class<?> orderConfirmClass, CartModel model) {
        super(ctx, methodName, loadingLayout, triggerBtn);

        this.model = model;
        this.orderConfirmClass = orderConfirmClass;
    }

    @Override
    protected void onSuccess(JSONObject result) {
        try {
            JSONObject order = (JSONObject) result.get("order");
            // The static map is created once and then reused, so each checkout overwrites the same
            // keys left by the previous one.
            if (StaticVariables.orderHashMap == null)
                StaticVariables.orderHashMap = new LinkedHashMap<String, Object>();
            StaticVariables.orderHashMap.put("orderDesc", Convert.IsoToUtf8(order.get("orderDesc")));
            // Amount and quantity come from the local CartModel, not from the server reply.
            StaticVariables.orderHashMap.put("amount", model.Amount);
            StaticVariables.orderHashMap.put("quantity", model.Count);

            StaticVariables.orderHashMap.put("merchantOrders", Convert.jsonToList((JSONArray) order.get("merchantOrders")));
            // 跳转页面
            startAtyForResult(orderConfirmClass, null, 2001);
        } catch (Exception e) {
            // Any missing or mistyped field (e.g. no "order" object) ends here, and the
            // confirmation screen is not opened.
            toast("网络出错了！");
        }
    }
}
