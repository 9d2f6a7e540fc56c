/*
 * Thin BaseTask subclass that passes the method name and loading view through and adds no result
 * handling of its own.
 */
package com.vallarix.assa.task;

import android.app.Activity;
import android.view.View;

public class QueryListByPageTask extends BaseTask {
	public QueryListByPageTask(Activity ctx,String methodName,View loadingLayout){
		super(ctx,methodName,loadingLayout);
	}
}
