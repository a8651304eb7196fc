/*
 * Contract for a pluggable handler of named actions carrying string parameters. setup hands it the
 * Android context, a coroutine scope, URL and OAuth2 helpers, a runner that takes a block to run,
 * and a runner that takes an error callback.
 */
package fi.selbenix.maggio.library.integrations;

import android.content.Context;

import fi.selbenix.common.coroutines.UrlAsyncFactory;
import fi.selbenix.maggio.library.login.oauth2.OAuth2LoginManager;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

public interface ExternalActionHandler {
    void handleAction(String action, Map<String, String> parameters);

    void setup(Context context, CoroutineScope coroutineScope, UrlAsyncFactory urlAsyncFactory, OAuth2LoginManager oAuth2LoginManager, Function1<? super Function0<Unit>, Unit> blockRunner, Function1<? super Function1<? super Throwable, Unit>, Unit> errorHandlerRunner);
}
