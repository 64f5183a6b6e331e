package net.dorrobex.appslib.util;

import android.os.Bundle;
import android.util.Log;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Logger with one tag per instance. Output goes to the static set of registered BRLogger sinks,
 * and FATAL entries also go to the system log.
 */
public class BRLog {

	private final String tag;

	public BRLog(String TAG) {
		tag = TAG;
	}

	/**
	 * Puts each bundle entry on its own line. A null bundle gives " (None) ".
	 */
	private String bundle(Bundle dest) {
		String s = "";
		if (dest == null)
			s += " (None) ";
		else {
			s += "{\n";
			for (String key : dest.keySet()) {
				s += "\t'" + key + "': '" + dest.get(key) + "'\n";
			}
			s += "}";
		}
		return s;
	}

	/**
	 * A Throwable becomes its stack trace. An Intent shows its action, component and extras, and a
	 * Bundle shows its extras. Null gives an empty string.
	 */
	private String objToStr(Object obj) {
		String s = "";
		if (obj instanceof Throwable) {
			s += "\n" + Log.getStackTraceString(((Throwable) obj));
		} else if (obj instanceof android.content.Intent) {
			s += "Intent action='"
					+ ((android.content.Intent) obj).getAction();
			s += "'\n\tcmp ='"
					+ ((android.content.Intent) obj).getComponent();
			s += "'\n\textras =" + bundle(((android.content.Intent) obj).getExtras());
		} else if (obj instanceof android.os.Bundle) {
			s += "bundle : " + bundle(((android.os.Bundle) obj));
		} else if (obj != null) {
			s += "\n" + obj.toString();
		}
		return s;

	}

	public void print(int level, String msg, Object obj) {
		// When no sink is registered and the level is below FATAL, obj is never formatted, so
		// such calls cost almost nothing.
		if (loggers.size() != 0 || level >= FATAL) {
			String objAsStr = objToStr(obj);
			// Iterated under the set's lock, so adding or removing a logger meanwhile waits.
			synchronized (loggers) {
				for (BRLogger logger : loggers) {
					logger.print(level, tag, msg, obj, objAsStr);
				}
			}

			// Only FATAL goes to android.util.Log. Lower levels reach registered sinks only.
			if (level >= FATAL) // fatal is really fatal
			{
				String logMessage = msg + objAsStr;
				android.util.Log.println(level, tag, logMessage);
			}
		}
	}

	@Documented
	@Retention(RetentionPolicy.SOURCE)
	@interface BRLogLevel {
	}

	public final static int VERBOSE = android.util.Log.VERBOSE;
	public final static int DEBUG = android.util.Log.DEBUG;
	public final static int INFO = android.util.Log.INFO;
	public final static int WARN = android.util.Log.WARN;
	public final static int ERROR = android.util.Log.ERROR;
	/**
	 * Don't use for business logic. Use when we are sure something went really
	 * bad and should never happen.
	 */
	public final static int FATAL = android.util.Log.ERROR + 1;

	/**
	 * Shared by every BRLog instance. Adding an equal logger twice keeps a single entry.
	 */
	private static final Set<BRLogger> loggers = Collections
			.synchronizedSet(new HashSet<BRLogger>());

	public static void addLogger(BRLogger logger) {
		loggers.add(logger);
	}

	public static void removeLogger(BRLogger logger) {
		loggers.remove(logger);
	}

	public void v(String msg) {
		print(VERBOSE, msg, null);
	}

	public void v(String msg, Object obj) {
		print(VERBOSE, msg, obj);
	}

	public void d(String msg) {
		print(DEBUG, msg, null);
	}

	public void d(String msg, Object obj) {
		print(DEBUG, msg, obj);
	}

	public void i(String msg) {
		print(INFO, msg, null);
	}

	public void i(String msg, Object obj) {
		print(INFO, msg, obj);
	}

	public void w(String msg) {
		print(WARN, msg, null);
	}

	public void w(String msg, Object obj) {
		print(WARN, msg, obj);
	}

	public void e(String msg) {
		print(ERROR, msg, null);
	}

	public void e(String msg, Object obj) {
		print(ERROR, msg, obj);
	}

	/**
	 * Fatal is really fatal, this is our error. Only use for impossible
	 * situations that should have never, ever happened.
	 */
	public void f(String msg) {
		// The new Throwable records the call stack, so the entry shows where f was called from.
		print(FATAL, msg, new Throwable("fatal log").fillInStackTrace());
	}

	/**
	 * Fatal is really fatal, this is our error. Only use for impossible
	 * situations that should have never, ever happened.
	 */
	public void f(String msg, Object obj) {
		print(FATAL, msg, obj);
	}

	/**
	 * Catch an exception that should have gone out (in a handler, for
	 * instance). This allows the logger code to try and flush itself in a
	 * thread-safe, non-timeouting manner but synchronously.
	 */
	public void death(Thread thread, Throwable ex) {
		// catastrophic
		f("caught death in thread" + thread, ex);
		// now flush
		final Set<BRLogger> loggers;
		synchronized (BRLog.loggers) {
			loggers = new HashSet<>(BRLog.loggers);
		}
		// One count per sink in the snapshot. Each sink must count down once, or await blocks for
		// good. With no sinks the count is 0 and await returns at once.
		final CountDownLatch flushLatch = new CountDownLatch(loggers.size());
		for (BRLogger l : loggers) {
			l.flushAsync(flushLatch);
		}
		try {
			flushLatch.await();
			//no timeout, best effort
		} catch (InterruptedException e) {
			// An interrupt during the wait is rethrown as an unchecked exception.
			throw new RuntimeException(e);
		}
	}
}
