/*
 * Supplies download info for an edition UUID as a Single, optionally from cache.
 */
package fi.selbenix.editions.internal.entitlements;

import fi.selbenix.rxjava.Single;

public interface EditionsDownloadInfoProvider {
    Single<DownloadInfo> downloadInfo(String uuid, boolean allowCache);
}
