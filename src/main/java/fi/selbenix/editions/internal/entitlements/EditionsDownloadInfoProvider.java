package fi.selbenix.editions.internal.entitlements;

import unnamed.khb;

/**
 * Supplies download information for the edition identified by the uuid string.
 */
public interface EditionsDownloadInfoProvider {
    khb downloadInfo(String uuid, boolean allowCache);
}
