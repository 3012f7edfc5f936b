/*
 * Adapts the SLF4J logger interface to android.util.Log, writing every message under one tag. Each
 * level maps to an Android priority: trace to VERBOSE and the rest by name. Every writing method
 * ends in log, which checks Log.isLoggable for that tag and priority before printing. The
 * placeholder variants check the level first and only then run MessageFormatter, so arguments are
 * never formatted for a level that is off. The single-message and throwable variants leave that
 * check to log. Marker variants come from MarkerIgnoringBase, which drops the marker and calls
 * these methods.
 */
package com.pelvatix.sdk.android.log;

import android.util.Log;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

/**
 * The SDK's logger: writes to the Android log under one tag. Which levels are on follows
 * {@link Log#isLoggable(String, int)}, so by default INFO and above are logged and TRACE/DEBUG are
 * off, as fits a production build.
 */
public class ProductionLogger extends MarkerIgnoringBase
{
	private static final long serialVersionUID = 1L;

	/**
	 * Serves both as the logger's name and as the Android tag, so the level that Log.isLoggable
	 * reads is the one set for this tag.
	 */
	private static final String TAG = "PelvatixSDK";

	public ProductionLogger()
	{
		// name is the base class's field behind getName(), so every instance reports the same
		// name.
		this.name = TAG;
	}

	private static boolean isLoggable(int priority)
	{
		return Log.isLoggable(TAG, priority);
	}

	/**
	 * Drops the message when the priority is off. Otherwise a throwable's stack trace is appended
	 * after a newline and both go out as one entry, e.g. warn("lost", e) prints "lost" followed by
	 * e's trace.
	 */
	private static void log(int priority, String message, Throwable throwable)
	{
		if (isLoggable(priority))
		{
			if (throwable != null)
			{
				message = message + '\n' + Log.getStackTraceString(throwable);
			}
			Log.println(priority, TAG, message);
		}
	}

	/**
	 * The tuple holds the pattern with its {} placeholders filled in, e.g. "rssi {}" with -60
	 * gives "rssi -60". It also holds any throwable MessageFormatter took from the arguments, so
	 * that throwable reaches log as in the (msg, t) variants.
	 */
	private static void format(int priority, FormattingTuple tuple)
	{
		log(priority, tuple.getMessage(), tuple.getThrowable());
	}

	/**
	 * SLF4J's trace level has no Android counterpart, so it maps to VERBOSE, the lowest priority.
	 */
	@Override
	public boolean isTraceEnabled() { return isLoggable(Log.VERBOSE); }
	@Override
	public void trace(String msg) { log(Log.VERBOSE, msg, null); }
	@Override
	public void trace(String format, Object arg) { if (isTraceEnabled()) format(Log.VERBOSE, MessageFormatter.format(format, arg)); }
	@Override
	public void trace(String format, Object arg1, Object arg2) { if (isTraceEnabled()) format(Log.VERBOSE, MessageFormatter.format(format, arg1, arg2)); }
	@Override
	public void trace(String format, Object... arguments) { if (isTraceEnabled()) format(Log.VERBOSE, MessageFormatter.arrayFormat(format, arguments)); }
	@Override
	public void trace(String msg, Throwable t) { log(Log.VERBOSE, msg, t); }

	@Override
	public boolean isDebugEnabled() { return isLoggable(Log.DEBUG); }
	@Override
	public void debug(String msg) { log(Log.DEBUG, msg, null); }
	@Override
	public void debug(String format, Object arg) { if (isDebugEnabled()) format(Log.DEBUG, MessageFormatter.format(format, arg)); }
	@Override
	public void debug(String format, Object arg1, Object arg2) { if (isDebugEnabled()) format(Log.DEBUG, MessageFormatter.format(format, arg1, arg2)); }
	@Override
	public void debug(String format, Object... arguments) { if (isDebugEnabled()) format(Log.DEBUG, MessageFormatter.arrayFormat(format, arguments)); }
	@Override
	public void debug(String msg, Throwable t) { log(Log.DEBUG, msg, t); }

	@Override
	public boolean isInfoEnabled() { return isLoggable(Log.INFO); }
	@Override
	public void info(String msg) { log(Log.INFO, msg, null); }
	@Override
	public void info(String format, Object arg) { if (isInfoEnabled()) format(Log.INFO, MessageFormatter.format(format, arg)); }
	@Override
	public void info(String format, Object arg1, Object arg2) { if (isInfoEnabled()) format(Log.INFO, MessageFormatter.format(format, arg1, arg2)); }
	@Override
	public void info(String format, Object... arguments) { if (isInfoEnabled()) format(Log.INFO, MessageFormatter.arrayFormat(format, arguments)); }
	@Override
	public void info(String msg, Throwable t) { log(Log.INFO, msg, t); }

	@Override
	public boolean isWarnEnabled() { return isLoggable(Log.WARN); }
	@Override
	public void warn(String msg) { log(Log.WARN, msg, null); }
	@Override
	public void warn(String format, Object arg) { if (isWarnEnabled()) format(Log.WARN, MessageFormatter.format(format, arg)); }
	@Override
	public void warn(String format, Object arg1, Object arg2) { if (isWarnEnabled()) format(Log.WARN, MessageFormatter.format(format, arg1, arg2)); }
	@Override
	public void warn(String format, Object... arguments) { if (isWarnEnabled()) format(Log.WARN, MessageFormatter.arrayFormat(format, arguments)); }
	@Override
	public void warn(String msg, Throwable t) { log(Log.WARN, msg, t); }

	@Override
	public boolean isErrorEnabled() { return isLoggable(Log.ERROR); }
	@Override
	public void error(String msg) { log(Log.ERROR, msg, null); }
	@Override
	public void error(String format, Object arg) { if (isErrorEnabled()) format(Log.ERROR, MessageFormatter.format(format, arg)); }
	@Override
	public void error(String format, Object arg1, Object arg2) { if (isErrorEnabled()) format(Log.ERROR, MessageFormatter.format(format, arg1, arg2)); }
	@Override
	public void error(String format, Object... arguments) { if (isErrorEnabled()) format(Log.ERROR, MessageFormatter.arrayFormat(format, arguments)); }
	@Override
	public void error(String msg, Throwable t) { log(Log.ERROR, msg, t); }
}
