/*
 * Process-wide crash logger installed through init. It keeps the Context and the previous default
 * handler, then puts itself in place. On an uncaught exception it logs to logcat, appends a
 * timestamped entry to crash.log, and passes the exception on so the usual crash handling still
 * happens.
 */
package com.vallarix.assa.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * App-wide handler for uncaught exceptions: appends the crash to crash.log in the app's files
 * folder, then hands the exception on to the handler that was in place before.
 */
public class AssaHandler implements Thread.UncaughtExceptionHandler
{
	private static AssaHandler instance = null;
	private Context ctx;
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	/**
	 * The single instance is created on the first call.
	 */
	public static AssaHandler getInstance()
	{
		if (instance == null)
		{
			instance = new AssaHandler();
		}
		return instance;
	}
	
	public void init(Context ctx)
	{
		// ctx must be set before any crash is handled; the handler is installed only here, so it
		// is always set by then. A later init replaces it.
		this.ctx = ctx;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not make this handler its own successor.
		if (current != this)
		{
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		Log.e("AssaHandler", "uncaught exception in " + thread.getName(), ex);
		try
		{
			// FileWriter opens in append mode, so each crash adds an entry after the earlier ones.
			// Any failure while writing is swallowed so that the previous handler is still
			// reached.
			PrintWriter pw = new PrintWriter(new FileWriter(new File(ctx.getFilesDir(), "crash.log"), true));
			pw.println(DateUtil.getCurrentDateTime("yyyy-MM-dd HH:mm:ss") + " " + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		}
		catch (Exception e)
		{}
		// This is null when no default handler existed before init; the exception then ends here
		// after logging.
		if (defaultHandler != null)
		{
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
