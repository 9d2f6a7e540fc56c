/*
 * Thin wrappers that build and show a MyDialog through its Builder in one call. The ShowInfo
 * dialogs carry one confirm button, and the ShowConfirm dialogs add a negative button. That button
 * gets a null listener unless a noListener is passed. Overloads differ in whether the message is a
 * string resource ID or text, whether a title is set, and whether the button labels come from the
 * confirm/cancel resources or from the caller.
 */
package com.vallarix.assa.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.vallarix.assa.R;
import com.vallarix.assa.widget.MyDialog;

public class DialogUtil {
	
	/**
	 * Here msg is a string resource ID, not the message text.
	 */
	public static void ShowInfo(Context ctx,int msg,DialogInterface.OnClickListener yesListener){
		new MyDialog.Builder(ctx)
        .setMessage(msg)
        .setPositiveButton(R.string.confirm, yesListener)
        .create().show();
	}
	
	public static void ShowInfo(Context ctx, String msg,
			DialogInterface.OnClickListener yesListener){
		new MyDialog.Builder(ctx)
        .setMessage(msg)
        .setPositiveButton(R.string.confirm, yesListener)
        .create().show();
	}
	
	public static void ShowConfirm(Context ctx,String msg,DialogInterface.OnClickListener yesListener){
		new MyDialog.Builder(ctx)
        .setMessage(msg)
        .setPositiveButton(R.string.confirm, yesListener)
        .setNegativeButton(R.string.cancel, null)
        .create().show();
	}
	
	public static void ShowConfirm(Context ctx,String title, String msg,DialogInterface.OnClickListener yesListener){
		new MyDialog.Builder(ctx)
		.setTitle(title)
        .setMessage(msg)
        .setPositiveButton(R.string.confirm, yesListener)
        .setNegativeButton(R.string.cancel, null)
        .create().show();
	}
	
	/**
	 * Takes caller-supplied button labels; ValidateBaosteelCardNo uses this overload for its
	 * payment confirmation.
	 */
	public static void ShowConfirm(Context ctx,String msg,String yesText,String noText,DialogInterface.OnClickListener yesListener){
		new MyDialog.Builder(ctx)
        .setMessage(msg)
        .setPositiveButton(yesText, yesListener)
        .setNegativeButton(noText, null)
        .create().show();
	}
	
	/**
	 * noListener is attached to the cancel button, for callers that must react when the user
	 * declines.
	 */
	public static void ShowConfirm(Context ctx, String msg,
			DialogInterface.OnClickListener yesListener,
			DialogInterface.OnClickListener noListener){
		new MyDialog.Builder(ctx)
        .setMessage(msg)
        .setPositiveButton(R.string.confirm, yesListener)
        .setNegativeButton(R.string.cancel, noListener)
        .create().show();
	}
	
	public static void ShowConfirm(Context ctx, int msg,
			DialogInterface.OnClickListener yesListener){
		new MyDialog.Builder(ctx)
        .setMessage(msg)
        .setPositiveButton(R.string.confirm, yesListener)
        .setNegativeButton(R.string.cancel, null)
        .create().show();
	}
	
	public static void ShowConfirm(Context ctx, int msg,
			DialogInterface.OnClickListener yesListener,DialogInterface.OnClickListener noListener){
		new MyDialog.Builder(ctx)
        .setMessage(msg)
        .setPositiveButton(R.string.confirm, yesListener)
        .setNegativeButton(R.string.cancel, noListener)
        .create().show();
	}
	
	/**
	 * Fully custom: the title, the message and both button labels are caller text.
	 */
	public static void ShowConfirm(Context ctx,String title, String msg, String yes,String no,
			DialogInterface.OnClickListener yesListener,
			DialogInterface.OnClickListener noListener){
		new MyDialog.Builder(ctx).setTitle(title)
        .setMessage(msg)
        .setPositiveButton(yes, yesListener)
        .setNegativeButton(no, noListener)
        .create().show();
	}
}
