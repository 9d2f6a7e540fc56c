/*
 * Process-wide mutable state, shared between screens through static fields.
 */
package com.vallarix.assa.utils;

import java.util.HashMap;

public class StaticVariables
{
	public static boolean isAppActive = false;
	public static HashMap<String, Object> orderHashMap = null;
	public static HashMap<String, Object> shareCoupon = null;
}
