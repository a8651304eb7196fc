/*
 * Picks which pair of ids to use for push registration: the legacy pair when asked, otherwise the
 * current pair. It returns null when either id of the chosen pair is missing, and never falls back
 * to the other pair.
 */
package fi.selbenix.maggio.library.notifications;

public final class PushNotificationRegistererKt {
    static final PushRegistrationIdentity createPushRegistrationIdentity(boolean shouldUseLegacyPublisherId, String legacySecondaryId, String legacyPrimaryId, String primaryId, String secondaryId) {
        if (shouldUseLegacyPublisherId) {
            if (legacySecondaryId == null || legacyPrimaryId == null) {
                return null;
            }
            return new PushRegistrationIdentity(legacyPrimaryId, legacySecondaryId);
        } else if (primaryId == null || secondaryId == null) {
            return null;
        } else {
            return new PushRegistrationIdentity(primaryId, secondaryId);
        }
    }
}
