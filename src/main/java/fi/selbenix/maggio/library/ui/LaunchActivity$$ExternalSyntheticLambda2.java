/*
 * Single-argument function routed by classId. With 0, the argument is cast to a Boolean login
 * result and passed with the captured LaunchActivity to onExternalLoginResult. With any other
 * value, it is cast to a SectionFrontUrl and passed with the captured NavigationSource to a
 * LibraryActivity handler.
 */
package fi.selbenix.maggio.library.ui;

import fi.selbenix.maggio.library.util.UniversalLinkParserResult;

import kotlin.jvm.functions.Function1;

public final /* synthetic */ class LaunchActivity$$ExternalSyntheticLambda2 implements Function1 {
    public final /* synthetic */ int classId;
    public final /* synthetic */ Object captured;

    public /* synthetic */ LaunchActivity$$ExternalSyntheticLambda2(int classId, Object captured) {
        this.classId = classId;
        this.captured = captured;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.classId) {
            case 0:
                return LaunchActivity.onExternalLoginResult((LaunchActivity) this.captured, (Boolean) obj);
            default:
                return LibraryActivity.$r8$lambda$soMc3t1C9LV0XcqbcZfyGrw9C7I((NavigationSource) this.captured, (UniversalLinkParserResult.SectionFrontUrl) obj);
        }
    }
}
