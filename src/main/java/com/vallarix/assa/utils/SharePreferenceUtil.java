/*
 * Stores key/value pairs in one private SharedPreferences file and encrypts string values with
 * AESEncryptor under MAK. Each accessor takes isComm. When it is false, the stored memberID is
 * appended to the key, so the same key keeps a separate value for each member; when it is true,
 * the key is shared by all members. Writes use commit, which saves synchronously and reports
 * success.
 */
package com.vallarix.assa.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil
{
	private static final String MAK = "PLACEHOLDER_KEY";
	
	private static SharedPreferences getSharedPreferences(Context ctx)
	{
		return ctx.getSharedPreferences("cn.vallarix.assa", Context.MODE_PRIVATE);
	}
	
	private static String getMemberID(Context context)
	{
		SharedPreferences share = getSharedPreferences(context);
		// memberID itself is read under a plain key. When it is absent, string concatenation
		// appends "null", so "token" becomes "tokennull".
		return share.getString("memberID", null);
	}
	
	public static boolean remove(Context ctx, String key,boolean isComm)
	{
		SharedPreferences pref = getSharedPreferences(ctx);
		SharedPreferences.Editor editor = pref.edit();
		if(!isComm){
			key+=getMemberID(ctx);
		}
		editor.remove(key);
		return editor.commit();
	}
	
	public static boolean putString(Context ctx, String key, String value,boolean isComm)
	{
		SharedPreferences pref = getSharedPreferences(ctx);
		SharedPreferences.Editor editor = pref.edit();
		if(!isComm){
			key+=getMemberID(ctx);
		}
		// Only strings are encrypted; ints and longs are stored as plain values.
		editor.putString(key, AESEncryptor.encrypt(MAK, value));
		return editor.commit();
	}
	
	public static String getString(Context ctx, String key,boolean isComm)
	{
		SharedPreferences pref = getSharedPreferences(ctx);
		if(!isComm){
			key+=getMemberID(ctx);
		}
		String value = pref.getString(key, null);
		// Null and empty values are returned as they are, without decryption.
		if (value != null && !"".equals(value))
		{
			return AESEncryptor.decrypt(MAK, value);
		}
		return value;
	}
	
	public static boolean putInt(Context ctx, String key, int value,boolean isComm)
	{
		SharedPreferences pref = getSharedPreferences(ctx);
		SharedPreferences.Editor editor = pref.edit();
		try
        {
			if(!isComm){
				key+=getMemberID(ctx);
			}
            editor.putInt(key, value);
        }
        catch (Exception e)
        {
            
            e.printStackTrace();
        }
        
        return editor.commit();
	}
	
	public static int getInt(Context ctx, String key, int default_value,boolean isComm)
	{
		SharedPreferences pref = getSharedPreferences(ctx);
		if(!isComm){
			key+=getMemberID(ctx);
		}	
		// If a value of another type is stored under this key, getInt throws ClassCastException.
		return pref.getInt(key, default_value);
	}
	
	public static boolean putLong(Context ctx, String key, long value,boolean isComm)
	{
		SharedPreferences pref = getSharedPreferences(ctx);
		SharedPreferences.Editor editor = pref.edit();
		try
        {
			if(!isComm){
				key+=getMemberID(ctx);
			}
            editor.putLong(key, value);
        }
        catch (Exception e)
        {
            
            e.printStackTrace();
        }
        
        return editor.commit();
	}
	
	public static long getLong(Context ctx, String key, long default_value,boolean isComm)
	{
		SharedPreferences pref = getSharedPreferences(ctx);
		if(!isComm){
			key+=getMemberID(ctx);
		}	
		return pref.getLong(key, default_value);
	}
}
