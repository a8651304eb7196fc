/*
 * Downloads the app configuration for one product and reports to the caller whether the download
 * succeeded. The constructor resolves the config URL from the context and product id and builds
 * one AppconfigDownload that holds the download factory, queue, config store, preferences and
 * network state provider. updateAppConfig starts that download and turns its EtagDownload result
 * into a boolean for the caller's callback.
 */
package fi.selbenix.editions.internal;

import android.content.Context;
import android.content.SharedPreferences;

import fi.selbenix.common.appconfig.AppconfigDownload;
import fi.selbenix.common.appconfig.ConfigStore;
import fi.selbenix.common.appconfig.SdkConfig;
import fi.selbenix.common.appconfig.UrlProvider;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.interfaces.UrlDownloadFactory;
import fi.selbenix.common.networking.EtagDownload;
import fi.selbenix.common.networking.NetworkStateProvider;

import java.net.URL;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AppConfigUpdater<T extends SdkConfig> {

    private final AppconfigDownload<T> appconfigDownload;

    public AppConfigUpdater(Context context,
                     String productId,
                     UrlDownloadFactory urlDownloadFactory,
                     IUrlDownloadQueue downloadQueue,
                     ConfigStore<T> configStore,
                     SharedPreferences sharedPreferences,
                     NetworkStateProvider networkStateProvider) {


      // The config URL is fixed once here, so each later update reuses the same address for this
      // product.
      URL appconfigUrl = UrlProvider.INSTANCE.appConfigUrl(context, productId);

      appconfigDownload = new AppconfigDownload<>(
              appconfigUrl,
              urlDownloadFactory,
              downloadQueue,
              configStore,
              sharedPreferences,
              networkStateProvider);
    }

    public final void updateAppConfig(Function1<? super Boolean, Unit> onComplete) {
        appconfigDownload.download(res -> onUpdateResult(onComplete, res));
    }

    private static Unit onUpdateResult(Function1<? super Boolean, Unit> onComplete,
                                       EtagDownload.Result result) {
        // Every result other than FAILED reports true to the caller.
        onComplete.invoke(result != EtagDownload.Result.FAILED);
        // Returning Unit lets this method be the Kotlin callback body passed to download.
        return Unit.INSTANCE;
    }
}
