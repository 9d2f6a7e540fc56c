/*
 * Stores and reads the signed-in user's data in preferences through SharePreferenceUtil.
 * saveLoginInfo writes the session fields (sessionID, memberID, mobile, phoneNo) with the flag
 * true and the profile fields with false, and every getter reads a key with the same flag it was
 * written with. Reading an empty sessionID or memberID, or an empty mobile through getCustomerID,
 * calls setNullToSession, which removes all three session keys, so one missing value signs the
 * user out. ExitLogin clears the session and opens LoginAty, and the static fields hold Activity
 * references and an unlock flag shared across the app.
 */
package com.vallarix.assa.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vallarix.assa.activity.user.LoginAty;
import com.vallarix.assa.utils.AESEncryptor;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.SharePreferenceUtil;
import com.vallarix.assa.utils.Validate;
import com.vallarix.assa.utils.json.JSONObject;

/**
 * 
 * Title: UserInfo.java
 * 
 * Description:获取用户信息 保存用户信息 判断用户是否登录
 * 
 */
public class UserInfo
{
	public static Activity	registerAty;						// 注册

	public static Activity	settingAty;						// 系统设置

	public static Activity	lockScreenAty;					// 锁屏

	public static boolean	isUnLock	= false;				// 是否已解锁

	public static Activity	safeAty;							// 修改密码

	/**
	 * 记录用户登录信息
	 * 
	 * @param ctx
	 * @param userInfo
	 */
	public static void saveLoginInfo(Context ctx, JSONObject userInfo)
	{
		try
		{
			// These casts throw when a field is not a String; the catch then skips all remaining
			// writes, while keys already written stay changed.
			String sessionID = (String) userInfo.get("sessionID");
			String memberID = (String) userInfo.get("memberID");
			String mobile = (String) userInfo.get("mobile");
			String fullName = Convert.IsoToUtf8(userInfo.get("fullName"));
			Object idCardNo = userInfo.get("idCardNo");
			Object baosteelCardNo = userInfo.get("baosteelCardNo");
			String securityQuestion1 = Convert.IsoToUtf8(userInfo.get("securityQuestion1"));
			String securityQuestion2 = Convert.IsoToUtf8(userInfo.get("securityQuestion2"));
			String hasPaymentPassword = (String) userInfo.get("hasPaymentPassword");

			SharePreferenceUtil.putString(ctx, "sessionID", sessionID, true);
			SharePreferenceUtil.putString(ctx, "memberID", memberID, true);
			SharePreferenceUtil.putString(ctx, "mobile", mobile, true);
			// 登录页显示上一次登录的手机号，退出登录后仍保留
			SharePreferenceUtil.putString(ctx, "phoneNo", mobile, true);
			SharePreferenceUtil.putString(ctx, "has_payment_password", hasPaymentPassword, false);

			// Each optional field is removed when empty, so a value from a previous account does
			// not survive a new login.
			if (!Validate.isEmpty(fullName))
			{
				SharePreferenceUtil.putString(ctx, "fullname", fullName, false);
			}
			else
			{
				SharePreferenceUtil.remove(ctx, "fullname", false);
			}

			if (!Validate.isEmpty(idCardNo))
			{
				SharePreferenceUtil.putString(ctx, "idCardNo", idCardNo.toString(), false);
			}
			else
			{
				SharePreferenceUtil.remove(ctx, "idCardNo", false);
			}

			if (!Validate.isEmpty(baosteelCardNo))
			{
				SharePreferenceUtil.putString(ctx, "baosteelCardNo", baosteelCardNo.toString(), false);
			}
			else
			{
				SharePreferenceUtil.remove(ctx, "baosteelCardNo", false);
			}

			if (!Validate.isEmpty(securityQuestion1))
			{
				SharePreferenceUtil.putString(ctx, "security_question1", securityQuestion1, false);
			}
			else
			{
				SharePreferenceUtil.remove(ctx, "security_question1", false);
			}

			if (!Validate.isEmpty(securityQuestion2))
			{
				SharePreferenceUtil.putString(ctx, "security_question2", securityQuestion2, false);
			}
			else
			{
				SharePreferenceUtil.remove(ctx, "security_question2", false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 判断用户是否登录
	 * 
	 * @param ctx
	 * @return
	 */
	public static Boolean isLogin(Context ctx)
	{
		// getSessionID clears the session keys when the value is empty, so this check also wipes
		// memberID and mobile for a signed-out user.
		return !Validate.isEmpty(UserInfo.getSessionID(ctx));
	}

	/**
	 * 获取用户手机号
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getMobile(Context ctx)
	{
		String mobile = SharePreferenceUtil.getString(ctx, "mobile", true);
		// Only an 11-character value is returned; anything else yields null without touching
		// storage.
		if (mobile == null || mobile.length() != 11)
		{
			mobile = null;
		}
		return mobile;
	}
	
	/**
	 * 获取CustomerID
	 * 
	 * @param ctx
	 * @return 返回格式为 123****5678
	 */
	public static String getCustomerID(Context ctx)
	{
		String customerID = null;

		String mobile = SharePreferenceUtil.getString(ctx, "mobile", true);

		if (mobile != null && mobile.length() > 0)
		{
			// Masks the middle digits: "13812345678" gives "138" + "****" + "5678" =
			// "138****5678". This needs at least 11 characters.
			customerID = new StringBuilder(mobile.substring(0, 3)).append("****").append(mobile.substring(7, 11)).toString();
		}
		else
		{
			setNullToSession(ctx);
		}

		return customerID;
	}

	/**
	 * 获取用户Session
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getSessionID(Context ctx)
	{
		String sessionID = SharePreferenceUtil.getString(ctx, "sessionID", true);

		if (Validate.isEmpty(sessionID))
		{
			sessionID = null;
			setNullToSession(ctx);
		}

		return sessionID;
	}

	/**
	 * 获取用户MemberID
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getMemberID(Context ctx)
	{
		String memberID = SharePreferenceUtil.getString(ctx, "memberID", true);
		if (Validate.isEmpty(memberID))
		{
			memberID = null;
			setNullToSession(ctx);
		}
		return memberID;
	}

	/**
	 * 获取加密后的用户MemberID
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getEnMemberID(Context ctx)
	{
		// Encrypts the memberID with AESEncryptor under a fixed key; when that returns null, the
		// literal "comm" is returned instead.
		String enMemberID = AESEncryptor.encrypt("AES_KEY_PLACEHOLDER", getMemberID(ctx));
		if (enMemberID == null)
		{
			enMemberID = "comm";
		}
		return enMemberID;
	}

	/**
	 * 获取用户姓名
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getFullName(Context ctx)
	{
		return SharePreferenceUtil.getString(ctx, "fullname", false);
	}

	/**
	 * 获取用户身份证号
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getIdCardNo(Context ctx)
	{
		return SharePreferenceUtil.getString(ctx, "idCardNo", false);
	}

	/**
	 * 获取用户宝钢卡No
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getBaosteelCardNo(Context ctx)
	{
		return SharePreferenceUtil.getString(ctx, "baosteelCardNo", false);
	}

	/**
	 * 退出登录
	 * 
	 * @param ctx
	 */
	public static void ExitLogin(Context ctx)
	{
		// The session is cleared before the cast. If ctx is not an Activity, the user is still
		// signed out, the exception is printed, and no login screen opens.
		setNullToSession(ctx);

		try
		{
			((Activity) ctx).finish();

			Intent intent = new Intent();
			intent.setClass(ctx, LoginAty.class);
			ctx.startActivity(intent);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private static void setNullToSession(Context ctx)
	{
		// phoneNo and the profile keys such as fullname and idCardNo are left in place.
		SharePreferenceUtil.remove(ctx, "sessionID", true);
		SharePreferenceUtil.remove(ctx, "memberID", true);
		SharePreferenceUtil.remove(ctx, "mobile", true);
	}
}
