package com.vallarix.assa.model;

import android.view.View;

/**
 * 
 * Title: BaseModel.java
 * 
 * Description: 基本model
 */

public class BaseModel
{
	/**
	 * Views shared by subclasses such as OrderModel and RechargeModel.
	 */
	public View loadingLayout; // 加载中的布局
	public View dataLayout; // 数据加载完成后的布局
	public View triggerBtn; // 触发器
}
