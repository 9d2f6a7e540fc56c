package com.vallarix.assa.model;

import android.view.View;
import android.widget.TextView;

import com.vallarix.assa.widget.MyDetailTextView;

/**
 * 
 * Title: OrderModel.java
 * 
 * Description: 订单model
 */

public class OrderModel extends BaseModel
{
	/**
	 * Plain order values sit beside the views that show them.
	 */
	public String merchantName; // 商家名称
	public TextView statusTxt; // 状态
	public MyDetailTextView orderNoTxt; // 订单流水号
	public View lookPdTxt; // 查看商品
	public MyDetailTextView orderDescTxt; // 订单描述
	/**
	 * Held as text, not as a number.
	 */
	public String amount; // 实付款
	public MyDetailTextView addressTxt; // 收货地址
	public MyDetailTextView accountInfoTxt; // 发票
	public MyDetailTextView payMethodTxt; // 付款方式
	public MyDetailTextView createAtTxt; // 下单时间
	public TextView amountTxt;
	public View buyLayout; // 再次购买
	public View payBtn; // 点击支付
	public String unionTn; // 银联流水号
	public String orderType;
	/**
	 * Boxed Long, so it stays null until it is set.
	 */
	public Long shangBi;	//商币
}
