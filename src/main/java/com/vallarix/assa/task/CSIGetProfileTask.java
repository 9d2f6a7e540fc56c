/*
 * Loads a profile and writes each requested field into its TextView. The data layout stays hidden
 * until a successful reply arrives. Error code "C001" sends the user to SciEnableAty and closes
 * the current screen.
 */
package com.vallarix.assa.task;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.vallarix.assa.activity.sci.SciEnableAty;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.json.JSONObject;

import java.util.HashMap;

public class CSIGetProfileTask extends BaseTask {

    private View dataLayout;
    private HashMap<String, View> assignViews;

    public CSIGetProfileTask(Activity ctx, String methodName, View loadingLayout, View dataLayout,
                             HashMap<String, View> assignViews) {
        super(ctx, methodName, loadingLayout);

        this.dataLayout = dataLayout;
        // The data area is hidden at construction and shown again only in onSuccess, so a failed
        // load leaves it hidden.
        if (dataLayout != null)
            dataLayout.setVisibility(View.GONE);
        this.assignViews = assignViews;
    }

    @Override
    protected void onSuccess(JSONObject result) {
        if (result != null) {
            if (dataLayout != null)
                dataLayout.setVisibility(View.VISIBLE);

            // Each map key is both the result field name and the target view. For example, key
            // "name" puts result.get("name") into that view; every view must be a TextView or the
            // cast throws.
            for (String fieldName : assignViews.keySet()) {
                ((TextView) assignViews.get(fieldName)).setText(Convert.IsoToUtf8(result.get(fieldName)));
            }
        }
    }

    @Override
    protected void onFail() {
        // This override does not call super, so an attached onResultListener is not told about
        // failures. Other error codes do nothing here beyond the base class's message display.
        if ("C001".equals(errorCode)) {
            startAty(SciEnableAty.class, null);
            ((Activity) ctx).finish();
        }
    }
}
