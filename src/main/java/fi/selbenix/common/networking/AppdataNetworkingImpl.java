/*
 * Builds URLDownload objects that carry a fixed set of identifying request headers, and hands all
 * scheduling to a queue created in the constructor. Callers first create a download with
 * downloadToFile or downloadToMemory. Those methods only build and configure it, so nothing is
 * fetched until it is passed to one of the queue methods. The queue and the application object are
 * assigned only in the constructor, so every download from one instance shares them.
 */
package fi.selbenix.common.networking;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import fi.selbenix.common.UserAgent;
import fi.selbenix.common.interfaces.AppdataNetworking;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.interfaces.UrlDownloadFactory;
import fi.selbenix.common.urldownload.URLDownload;
import fi.selbenix.common.urldownload.URLDownloadQueue;

import java.io.File;
import java.net.URL;

/**
 * Every download made here gets the SDK headers; queuing, priority and cancellation are all passed
 * to one queue named "fi.selbenix.appdata.queue".
 */
public class AppdataNetworkingImpl implements AppdataNetworking {
	private final IUrlDownloadQueue mDownloadQueue;
	private Application mApplication;

	private static final String HEADER_USER_AGENT = "User-Agent";
	private static final String HEADER_SDK_VERSION = "Richie-SDK-Version";
	private static final String HEADER_SDK_PLATFORM = "Richie-SDK-Platform";
	private static final String HEADER_SDK_PLATFORM_VERSION = "Richie-SDK-Platform-Version";
	private static final String HEADER_SDK_DEBUG = "Richie-SDK-Debug";

	public AppdataNetworkingImpl(Context context)
	{
		mDownloadQueue = new URLDownloadQueue("fi.selbenix.appdata.queue", context);
		// The application context is stored rather than the given one. The cast assumes
		// getApplicationContext returns an Application.
		Context app = context.getApplicationContext();
		mApplication = (Application)app;
	}

	/**
	 * Runs before either factory method returns, so callers always receive a download with these
	 * four headers already set.
	 */
	private void configureURLDownload (URLDownload download)
	{
		download.setRequestHeader(HEADER_USER_AGENT, getUserAgent());
		download.setRequestHeader(HEADER_SDK_VERSION, getSdkVersion());
		download.setRequestHeader(HEADER_SDK_PLATFORM, getSdkPlatform());
		download.setRequestHeader(HEADER_SDK_PLATFORM_VERSION, getSdkPlatformVersion());
	}

	private static String getSdkPlatform()
	{
		return "android";
	}
	private static String getSdkPlatformVersion()
	{
		return Build.VERSION.RELEASE;
	}
	private static String getSdkVersion()
	{
		// Sent as the decimal digits of this constant, with no separators.
		int versionCode = 202608005;

		return Integer.toString(versionCode);
	}
	private String getUserAgent()
	{
		// Read on each call, so each download takes the user agent current at its creation.
		return UserAgent.INSTANCE.getUserAgent(mApplication);
	}

	@Override public void cancelAllDownloads()
	{
		mDownloadQueue.cancelAllDownloads();
	}

	@Override public URLDownload downloadToFile(final URL url, final File targetFile)
	{
		// Only constructs and configures the download; it starts only once given to queueDownload
		// or prioritizeDownloadWithCancellationOfPreviousInstances.
		final URLDownload download = new URLDownload(url, targetFile);
		configureURLDownload(download);
		return download;
	}

	@Override public URLDownload downloadToMemory(final URL url)
	{
		final URLDownload download = new URLDownload(url);
		configureURLDownload(download);
		return download;
	}

	@Override public UrlDownloadFactory getUrlDownloadFactory()
	{
		// This object is its own factory, so downloads made through the returned factory get the
		// same headers.
		return this;
	}

	@Override public void prioritizeDownloadWithCancellationOfPreviousInstances(final URLDownload download)
	{
		mDownloadQueue.prioritizeDownloadWithCancellationOfPreviousInstances(download);
	}

	@Override public void queueDownload(final URLDownload download)
	{
		mDownloadQueue.queueDownload(download);
	}

	@Override public void queueDownload(URLDownload download, boolean prioritize)
	{
		mDownloadQueue.queueDownload(download,prioritize);
	}

	@Override public void setMaxConcurrentDownloads(final int maxConcurrentDownloads)
	{
		mDownloadQueue.setMaxConcurrentDownloads(maxConcurrentDownloads);
	}
}
