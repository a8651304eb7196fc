/*
 * Lets one Function1 class stand for two callbacks, picked by a selector. Selector 0 passes an
 * AppSetIdInfo to the captured SingleEmitter; any other value passes a Fragment to the captured
 * LibraryActivityController.
 */
package fi.selbenix.common.playservices;

import androidx.fragment.app.Fragment;

import com.google.android.gms.appset.AppSetIdInfo;

import fi.selbenix.maggio.library.ui.LibraryActivityController;
import fi.selbenix.rxjava.SingleEmitter;

import kotlin.jvm.functions.Function1;

public final class AppSetIdProvider$$ExternalSyntheticLambda0 implements Function1 {
	public final int $r8$classId;
	public final Object f$0;

	public AppSetIdProvider$$ExternalSyntheticLambda0(Object target, int classId) {
		$r8$classId = classId;
		f$0 = target;
	}

	@Override
	public final Object invoke(Object argument) {
		int classId = $r8$classId;
		Object target = f$0;
		// The selector set at construction decides how both the captured object and the argument
		// are cast. A mismatched pair throws ClassCastException here.
		switch (classId) {
			case 0:
				return AppSetIdProvider.$r8$lambda$RDqXOpncMSUVwnFensAisfNyjpE((SingleEmitter) target, (AppSetIdInfo) argument);
			default:
				return LibraryActivityController.$r8$lambda$DtGcSfRcjshLRThjLsosEiGU8iU((LibraryActivityController) target,
						(Fragment) argument);
		}
	}
}
