/*
 * Serializes a streak status into a JSON object string with type "streak" and its lengths, counts,
 * requirements and completion flag. Required counts that are null become JSON null values, so
 * their keys are always present. A JSONException is rethrown unchecked, so callers need no try
 * block.
 */
package fi.selbenix.maggio.library.n4k;

import fi.selbenix.maggio.library.streak.StreakServiceStreakStatus;

import org.json.JSONException;
import org.json.JSONObject;

public final class News4000StreakBadgeInput {
    public static final News4000StreakBadgeInput INSTANCE = new News4000StreakBadgeInput();
    public static final int $stable = 0;

    private News4000StreakBadgeInput() {
    }

    public final String json(StreakServiceStreakStatus streakServiceStreakStatus) {
        try {
            JSONObject streakJson = new JSONObject().put("type", "streak");
            int streakLength = streakServiceStreakStatus.getStreakLength();
            int viewCount = streakServiceStreakStatus.getViewCount();
            Object requiredViewCount = streakServiceStreakStatus.getRequiredViewCount();
            // org.json's put removes a key when given a Java null, so JSONObject.NULL keeps the
            // key with a JSON null value.
            if (requiredViewCount == null) {
                requiredViewCount = JSONObject.NULL;
            }
            Object requiredShareCount = streakServiceStreakStatus.getRequiredShareCount();
            return streakJson.put("streak_length", streakLength).put("view_count", viewCount).put("required_view_count", requiredViewCount).put("share_count", streakServiceStreakStatus.getShareCount()).put("required_share_count", requiredShareCount != null ? requiredShareCount : JSONObject.NULL).put("is_today_complete", streakServiceStreakStatus.isTodayComplete()).toString();
        } catch (JSONException e) {
            // sneakyThrow never returns normally; the throw keyword only lets this path end
            // without returning a value.
            throw sneakyThrow(e);
        }
    }

    // Rethrows the checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is unchecked, so the original JSONException propagates as-is, without
        // being wrapped.
        throw (T) throwable;
    }
}
