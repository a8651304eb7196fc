/*
 * Reads the app set identifier from Google Play services and exposes it as a Single.
 * appSetIdentifier wraps the asynchronous Task. The success listener turns the id and scope into
 * an AppSetInfo, and the failure listener emits AppSetInfo empty. onErrorReturn maps any error
 * that still reaches the Single to the same empty value. Both listeners run on the main thread,
 * and the result is then observed on the UI scheduler. The public static forwarding methods let
 * the separate callback classes reach the private handlers.
 */
package fi.selbenix.common.playservices;

import android.content.Context;

import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import fi.selbenix.common.rx.UiScheduler;
import fi.selbenix.rxjava.Single;
import fi.selbenix.rxjava.SingleEmitter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AppSetIdProvider {
	public static final AppSetIdProvider INSTANCE = new AppSetIdProvider();

	public static void $r8$lambda$8ui7hjRsg50A6zlBJdhjGWwAMkQ(SingleEmitter emitter, Exception e) {
		emitEmptyOnFailure(emitter, e);
	}

	public static AppSetInfo $r8$lambda$JEjL93WykWv7cF6BXcrpEXlJkKg(Throwable e) {
		return emptyOnError(e);
	}

	public static Unit $r8$lambda$RDqXOpncMSUVwnFensAisfNyjpE(SingleEmitter emitter, AppSetIdInfo info) {
		return emitAppSetInfo(emitter, info);
	}

	private AppSetIdProvider() {
	}

	private static final Unit emitAppSetInfo(SingleEmitter emitter, AppSetIdInfo info) {
		String id = info.getId();
		int scope = info.getScope();
		emitter.onSuccess(new AppSetInfo(id, scope));
		return Unit.INSTANCE;
	}

	private static final void invokeOnSuccess(Function1 function, Object value) {
		function.invoke(value);
	}

	private static final void emitEmptyOnFailure(SingleEmitter emitter, Exception it) {
		// The exception is dropped, so a subscriber cannot tell a failed lookup from a missing
		// identifier.
		emitter.onSuccess(AppSetInfo.Companion.empty());
	}

	private static final AppSetInfo emptyOnError(Throwable it) {
		return AppSetInfo.Companion.empty();
	}

	// Failures resolve to an empty AppSetInfo instead of an error.
	public final Single<AppSetInfo> appSetIdentifier(Context context) {
		return Single.<AppSetInfo>create(emitter -> {
			AppSetIdClient client = AppSet.getClient(context);
			Task<AppSetIdInfo> task = client.getAppSetIdInfo();
			Function1<AppSetIdInfo, Unit> onSuccess = info -> $r8$lambda$RDqXOpncMSUVwnFensAisfNyjpE(emitter, info);
			// If the Task has already completed, listeners added now still run, on the main
			// thread.
			task.addOnSuccessListener(TaskExecutors.MAIN_THREAD,
					value -> invokeOnSuccess(onSuccess, value));
			task.addOnFailureListener(TaskExecutors.MAIN_THREAD, e -> $r8$lambda$8ui7hjRsg50A6zlBJdhjGWwAMkQ(emitter, e));
		}).onErrorReturn(e -> $r8$lambda$JEjL93WykWv7cF6BXcrpEXlJkKg(e))
				.observeOn(UiScheduler.INSTANCE.getScheduler());
	}
}
