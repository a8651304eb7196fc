/*
 * Diagnostics that write through the app's Log. Named duration timers keep start times in one
 * lazily created static map; each end call consumes its token's entry. Other helpers dump a
 * directory tree recursively, memory figures from Runtime, the current call stack and a Rect as
 * text. The timer map is unsynchronized, so timers assume single-threaded use.
 */
package fi.selbenix.common;

import android.graphics.Rect;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DebugUtils
{
	public static void endDurationTimer(String token)
	{
		// Ending a token that was never started, or was already ended, only logs a warning.
		if (sStartTimes == null || !sStartTimes.containsKey(token))
		{
			Log.warn("Timer not started for token: " + token);
			return;
		}

		long currentTime = new Date().getTime();
		// Elapsed wall-clock milliseconds; a clock change between start and end skews this value.
		long time = currentTime - sStartTimes.get(token);
		sStartTimes.remove(token);

		// Milliseconds are shown as seconds with three decimals, e.g. 1234 ms prints "1.234".
		Log.log(5, "Duration (" + token + "): " + String.format(Locale.ROOT, "%.3f", time / 1000.), null, 1);
	}

	public static void printContentsOfDirectory(File folder)
	{
		if (folder.exists())
		{
			File[] files = folder.listFiles();
			// listFiles returns null on an I/O error, and the method then prints nothing.
			if (files == null)
			{
				return;
			}
			for (File file : files)
			{
				if (file.isDirectory())
				{
					Log.debug(file.getAbsolutePath() + "/");

					// Depth-first: a directory's own line comes before its contents.
					printContentsOfDirectory(file);
				}
				else
				{
					Log.debug(file.getAbsolutePath() + ": " + file.length());
				}
			}
		}
		else
		{
			Log.warn("Directory '" + folder.getPath() + "' does not exist.");
		}
	}

	public static void printMemoryUse()
	{
		printMemoryUse(5);
	} 

	public static void printMemoryUse(int severity)
	{
		Runtime info = Runtime.getRuntime();
		final long mbytes = 1024*1024;
		// Integer division truncates, so values are whole MB rounded down, and "available" is max
		// minus used.
		long used = (info.totalMemory() - info.freeMemory()) / mbytes;
		long max = info.maxMemory() / mbytes;
		Log.log(severity, "Used memory: " + used + " MB, max heap size: " + max + " MB, available heap size: " + (max - used) + " MB", null);
	}

	public static void printStackTrace()
	{
		printStackTrace(5);
	}

	public static void printStackTrace(int severity)
	{
		StackTraceElement[] stackTrace = new Throwable().getStackTrace();
		// Drops element 0, the frame of this method, so the trace starts at its caller; through
		// the no-argument overload, that overload's frame still shows first.
		stackTrace = Arrays.copyOfRange(stackTrace, 1, stackTrace.length);

		Log.log(severity, "--- Begin stack trace ---", null);

		for (StackTraceElement element : stackTrace)
		{
			Log.log(severity, element.toString(), null);
		}

		Log.log(severity, "--- End stack trace ---", null);
	}

	public static String rectString(Rect rect)
	{
		return "{ x: " + rect.left + ", y: " + rect.top + ", w: " +
				rect.width() + ", h: " + rect.height() + " }";
	}

	public static void startDurationTimer(String token)
	{
		if (sStartTimes == null)
		{
			sStartTimes = new HashMap<>();
		}

		long time = new Date().getTime();
		// Starting an already running token overwrites its start time.
		sStartTimes.put(token, time);
	}

	private static Map<String, Long> sStartTimes;
}
