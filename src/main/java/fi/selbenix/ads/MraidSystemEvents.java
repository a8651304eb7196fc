package fi.selbenix.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import fi.selbenix.common.CommonIntentLauncher;

/** The system actions that an ad asks for: playing a video and opening a link. */
final class MraidSystemEvents {

    private MraidSystemEvents() {}

    /** Hands the video to the device's video player. */
    static void playVideo(String videoURI, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(videoURI), "video/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** A "browser" target opens the link in the external browser, any other in the in-app browser. */
    static void openUrl(String url, String target, Context context) {
        if ("browser".equals(target)) {
            CommonIntentLauncher.openUrlInExternalBrowser(url, context);
        } else {
            CommonIntentLauncher.openUrl(url, context);
        }
    }
}
