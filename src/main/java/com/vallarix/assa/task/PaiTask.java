/*
 * Reads the reply's "action" and opens ProductDetailAty or MerchantDetailAty with the ID taken
 * from the "product" object; any other action shows a network-error toast. Both branches read that
 * same "product" object, so a merchant reply must carry merchantID inside it.
 */
package com.vallarix.assa.task;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.vallarix.assa.activity.merchant.MerchantDetailAty;
import com.vallarix.assa.activity.product.ProductDetailAty;
import com.vallarix.assa.utils.json.JSONObject;

public class PaiTask extends BaseTask {
	public PaiTask(Activity ctx,String methodName,View loadingLayout){
		super(ctx,methodName,loadingLayout);
	}
	protected void onSuccess(JSONObject result){
		super.onSuccess(result);
		Object action= result.get("action");
		JSONObject content= (JSONObject)result.get("product");
		Bundle bundle=new Bundle();
		if("product".equals(action)){
			bundle.putString("ID",content.getString("productID"));
			this.startAty(ProductDetailAty.class,bundle);
		}
		else if("merchant".equals(action)){
			bundle.putString("ID",content.getString("merchantID"));
			this.startAty(MerchantDetailAty.class,bundle);
		}
		else{
			this.toast("网络错误，请稍后再试");
		}
	}
}
