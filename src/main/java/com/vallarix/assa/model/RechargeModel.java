/*
 * Adds an order description, amount and payment-method class to BaseModel's views.
 */
package com.vallarix.assa.model;

/**
 * 
 * Title: RechargeModel.java
 */

public class RechargeModel extends BaseModel {
	public String OrderDes;

	public String amount;

	public Class<?> paywayCls;
}
