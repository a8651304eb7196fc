/*
 * Contract for a pluggable handler of app URLs; setup gives it the context, a coroutine scope, URL
 * and OAuth2 helpers and the app configuration.
 */
package fi.selbenix.maggio.library.integrations;

import android.content.Context;

import fi.selbenix.common.coroutines.UrlAsyncFactory;
import fi.selbenix.maggio.library.io.model.AppConfig;
import fi.selbenix.maggio.library.login.oauth2.OAuth2LoginManager;

import kotlinx.coroutines.CoroutineScope;

public interface OpenAppUrlHandler {
    void handleOpenAppUrl(String url);

    void setup(Context context, CoroutineScope coroutineScope, UrlAsyncFactory urlAsyncFactory, OAuth2LoginManager oAuth2LoginManager, AppConfig appConfig);
}
