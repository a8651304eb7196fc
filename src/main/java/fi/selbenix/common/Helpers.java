/*
 * Static helpers for clamping, epoch seconds, SHA-256 to hex, display density and resolution, file
 * and directory copy, delete and size, gzip, Java object serialization, and loading or saving
 * text, bytes and JSON. Most I/O helpers catch exceptions, log them and return false or null
 * instead of throwing, so callers must check results. JSON loading builds on loadStringFromDisk,
 * string saving builds on the atomic byte save, and background directory deletion builds on
 * deleteDirectory.
 */
package fi.selbenix.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import androidx.core.util.AtomicFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Helpers
{
	public static float clamp(float val, float min, float max)
	{
		// If min exceeds max, min wins: clamp(5, 10, 0) gives max(10, min(0, 5)) = 10.
		return Math.max(min, Math.min(max, val));
	}

	public static long getDateAsSeconds()
	{
		return getDateAsSeconds(new Date());
	}

	public static long getDateAsSeconds(Date date)
	{
		// Integer division truncates toward zero: 1999 ms becomes 1 s.
		return date.getTime() / 1000L;
	}

	public static String sha256Hash(String str)
	{
		try {
			// UTF-8 is always available on Java, so the empty-string branch is not reached in
			// practice; the result is 64 hex characters.
			return bytesToHexString(sha256Hash(str.getBytes("UTF-8")));
		}
		catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public static String bytesToHexString(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte aByte : bytes) {
			// For a Byte argument, %x adds 256 to negative values, so (byte) -1 becomes "ff", and
			// %02 pads 10 to "0a".
			sb.append(String.format("%02x", aByte));
		}
		return sb.toString();
	}

	public static byte[] sha256Hash(byte[] bytes)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(bytes);
			return digest.digest();
		}
		catch (NoSuchAlgorithmException ex)
		{
			new RuntimeException(ex);

			// Returns null when SHA-256 is unavailable.
			return null;
		}
	}

	public static int clamp(int value, int min, int max)
	{
		return Math.max(min, Math.min(max, value));
	}

	// Conversion between dpi and pixels based on scaling
	// factors declared in device's metrics.
	public static float convertDpToPixels(Context context, float dp)
	{
		// Multiplies dp by the display density: at density 2.0, 24 dp gives 48 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static float convertPixelsToDp(Context context, float pixels)
	{
		// Inverse of convertDpToPixels: 48 px at density 2.0 gives 24 dp.
		return pixels / context.getResources().getDisplayMetrics().density;
	}

	public static boolean copyDirectory(File directory, File destination)
	{
		try
		{
			Log.verbose("Copying directory " + directory.getPath() + " to " + destination.getPath());
			org.apache.commons.io.FileUtils.copyDirectory(directory, destination);
			return true;
		}
		catch (Exception e)
		{
			// Any failure is logged at error level and reported as false; copyFile and
			// deleteDirectory log only at debug level.
			Log.error(e.toString());
			return false;
		}
	}

	public static boolean copyFile(File from, File to)
	{
		try
		{
			Log.verbose("Copying " + from.getPath() + " to " + to.getPath());
			// REPLACE_EXISTING overwrites an existing target instead of failing.
			org.apache.commons.io.FileUtils.copyFile(from, to, StandardCopyOption.REPLACE_EXISTING);

			return true;
		}
		catch (Exception e)
		{
			Log.debug(e.toString());

			return false;
		}
	}

	public static boolean deleteDirectory(File directory)
	{
		try
		{
			Log.verbose("Deleting directory " + directory.getPath());
			FileUtils.deleteDirectory(directory);
			return true;
		}
		catch (Exception e)
		{
			Log.debug(e.toString());
			return false;
		}
	}

	/**
	 * Renames the directory to a fresh temp name so its original path is free at once, then
	 * deletes the renamed copy on the executor. If the rename fails, it falls back to deleting in
	 * place on the calling thread.
	 */
	public static final void deleteDirectoryInBackground(final File directoryToDelete, File directoryWhereToPutTemp, Executor executor)
	{
		try
		{
			// createTempFile reserves a unique name by creating an empty file; deleting it frees
			// that name for renameTo.
			File tempDirectory = File.createTempFile("directory", "", directoryWhereToPutTemp);
			tempDirectory.delete();
			if (directoryToDelete.renameTo(tempDirectory))
			{
				final File tempToDelete = tempDirectory;

				executor.execute(new Runnable()
				{
					@Override
					public void run()
					{
						// Up to three attempts, stopping at the first success, with each failure
						// logged.
						for (int i = 0; i < 3; i++)
						{
							if (deleteDirectory(tempToDelete))
							{
								break;
							}
							else
							{
								Log.error("Failed deleting directory '" + tempToDelete + "'.");
							}
						}
					}
				});
			}
			else
			{
				Log.error("Moving directory to temp location failed. Directory '" + directoryToDelete.getAbsolutePath() + "', temp location '" + tempDirectory.getAbsolutePath() + "'.");

				int retries = 3;
				for (int i = 0; i < retries; i++)
				{
					if (deleteDirectory(directoryToDelete))
					{
						break;
					}
					else
					{
						Log.error("Failed deleting directory '" + directoryToDelete.getAbsolutePath() + "'.");
					}
				}
			}
		}
		catch (Exception e)
		{
			// Reached mainly when the temp name cannot be created, e.g. the temp parent directory
			// is missing; nothing is deleted then.
			Log.error("Deleting directory failed.", e);
		}
	}

	public static Object deserialize(byte[] data)
	{
		try
		{
			ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
			ObjectInputStream objectStream = new ObjectInputStream(byteStream);

			return objectStream.readObject();
		}
		catch (Exception e)
		{
			Log.debug(e.toString());

			// Corrupt data or an unknown class gives null, so null cannot be told apart from a
			// stored null object.
			return null;
		}
	}

	public static float getDeviceDpi(Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		// Average of horizontal and vertical physical dpi: 400 and 402 give 401.
		return (dm.xdpi + dm.ydpi) / 2;
	}

	public static float getDisplayDensityScale(Context context)
	{
		return convertDpToPixels(context, 1);
	}

	public static float getDisplayDpiScale(Context context)
	{
		float dpi = getDeviceDpi(context);
		// DENSITY_DEFAULT is 160, so 320 dpi gives a scale of 2.0.
		float defaultDpi = DisplayMetrics.DENSITY_DEFAULT;

		return dpi/defaultDpi;
	}

	public static int getDisplayDpiScaleCeiled(Context context)
	{
		float dpi = getDisplayDpiScale(context);
		// Rounded up and at least 1: 0.8 becomes 1, 2.1 becomes 3.
		return Math.max((int)Math.ceil(dpi), 1);
	}

	public static IntSize getDisplayResolution(Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		return new IntSize(dm.widthPixels, dm.heightPixels);
	}

	public static IntSize getDisplayResolutionDP(Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Rounded to the nearest dp: 1080 px at density 2.625 is 411.4, giving 411.
		int screenWidthDp = Math.round(dm.widthPixels / dm.density);
		int screenHeightDp = Math.round(dm.heightPixels / dm.density);
		return new IntSize(screenWidthDp, screenHeightDp);
	}

	public static long getFolderSize(File folder)
	{
		long length = 0;

		File[] files = folder.listFiles();
		if (files == null)
		{
			// A missing folder, or a plain file passed in, has no listing and counts as 0.
			return length;
		}

		for (File file : files)
		{
			if (file != null)
			{
				if (file.isFile())
				{
					length += file.length();
				}
				else
				{
					// Anything that is not a regular file is treated as a folder and summed
					// recursively.
					length += getFolderSize(file);
				}
			}
		}
		return length;
	}

	public static byte[] getGzippedBytes(byte[] bytes)
	{
		GZIPOutputStream gzipStream = null;
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			gzipStream = new GZIPOutputStream(baos);
			gzipStream.write(bytes);
			gzipStream.flush();
			// Closing before toByteArray writes the gzip trailer; reading first would give
			// truncated output. The second close in finally covers the failure path.
			gzipStream.close();

			return baos.toByteArray();
		}
		catch (Exception e)
		{
			Log.error(e);

			return null;
		}
		finally
		{
			try
			{
				if (gzipStream != null)
				{
					gzipStream.close();
				}
			}
			catch (Exception e)
			{
				Log.error(e);
			}
		}
	}

	public static IntSize getSquaredMaxDisplayResolutionDP(Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int maxDim = Math.max(dm.widthPixels, dm.heightPixels);
		// Uses the larger side for both dimensions, so one square fits either orientation:
		// 1080×2340 px at density 2.625 gives 891×891.
		int screenWidthDp = Math.round(maxDim / dm.density);

		return new IntSize(screenWidthDp, screenWidthDp);
	}

	public static boolean isIntentAvailable(Context context, Intent intent)
	{
		PackageManager packageManager = context.getPackageManager();
		if (packageManager != null)
		{
			// MATCH_DEFAULT_ONLY counts only activities that take CATEGORY_DEFAULT, the ones an
			// implicit startActivity can resolve.
			List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

			return list.size() > 0;
		}

		return false;
	}

	public static byte[] loadBytesFromDisk(File file)
	{
		try
		{
			Log.verbose("Loading " + file.getPath());
			// Reads the whole file into memory.
			return org.apache.commons.io.FileUtils.readFileToByteArray(file);
		}
		catch (Exception e)
		{
			Log.debug(e);

			return null;
		}
	}

	public static JSONArray loadJsonArray(File jsonFile)
	{
		if (!jsonFile.exists())
		{
			// A missing file, an unreadable one and bad JSON all return null; only the log level
			// tells them apart.
			Log.info("File does not exist: " + jsonFile);

			return null;
		}

		String content = loadStringFromDisk(jsonFile);
		if (content == null)
		{
			Log.info("Could not load file: " + jsonFile);

			return null;
		}

		try
		{
			return new JSONArray(content);
		}
		catch (JSONException e)
		{
			Log.warn("Could not parse JSON from file: " + jsonFile);
			Log.warn(e);

			return null;
		}
	}

	public static JSONObject loadJsonObject(File jsonFile)
	{
		if (!jsonFile.exists())
		{
			Log.info("File does not exist: " + jsonFile);

			return null;
		}

		String content = loadStringFromDisk(jsonFile);
		if (content == null)
		{
			Log.info("Could not load file: " + jsonFile);

			return null;
		}

		try
		{
			return new JSONObject(content);
		}
		catch (JSONException e)
		{
			Log.warn("Could not parse JSON from file: " + jsonFile);
			Log.warn(e);

			return null;
		}
	}

	public static String loadRawStringResource(Context context, int rawResourceIdentifier)
	{
		InputStream inputStream = context.getResources().openRawResource(rawResourceIdentifier);
		// Decodes with the platform default charset.
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder builder = new StringBuilder();

		try
		{
			for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine())
			{
				builder.append(line);
				// Lines are rejoined with "\n", so CRLF line endings become LF and the result
				// always ends with a newline.
				builder.append("\n");
			}
		}
		catch (Exception e)
		{
			Log.error(e);

			// The finally block still closes the reader after this return.
			return (String)null;
		}
		finally
		{
			try
			{
				bufferedReader.close();
			}
			catch (Exception e)
			{
				Log.error(e);
			}
		}

		return builder.toString();
	}

	public static String loadStringFromDisk(File file)
	{
		try
		{
			Log.verbose("Loading " + file.getPath());
			// No charset is passed, so the platform default is used, which matches the encoding in
			// saveStringToDisk.
			return org.apache.commons.io.FileUtils.readFileToString(file);
		}
		catch (Exception e)
		{
			Log.debug(e.toString());

			return null;
		}
	}

	public static boolean saveBytesToDisk(File file, byte[] data)
	{
		// AtomicFile writes to a separate new file and replaces the target only in finishWrite, so
		// a failed save leaves the previous content intact.
		AtomicFile atomicFile = new AtomicFile(file);
		FileOutputStream fos = null;

		try
		{
			Log.verbose("Saving to " + file.getPath());

			fos = atomicFile.startWrite();
			fos.write(data);
			atomicFile.finishWrite(fos);

			return true;
		}
		catch (Exception e)
		{
			Log.error(e);

			try
			{
				// fos is null if startWrite itself threw, and failWrite then has no stream to
				// discard.
				atomicFile.failWrite(fos);
			}
			catch (Exception ex)
			{
				Log.error(ex);
			}

			return false;
		}
	}

	public static boolean saveStringToDisk(File file, String content)
	{
		// Encodes with the platform default charset.
		return saveBytesToDisk(file, content.getBytes());
	}

	public static byte[] serialize(Object object)
	{
		try
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
			// The object graph must be Serializable; otherwise writeObject throws and the method
			// returns null.
			objectStream.writeObject(object);

			return byteStream.toByteArray();
		}
		catch (Exception e)
		{
			Log.debug(e.toString());

			return null;
		}
	}
}
