/*
 * Turns the outcome of a download-info request into either a parsed DownloadInfo or a failure
 * wrapped by ResultKt.createFailure, returned as a plain Object in the shape of a Kotlin Result.
 */
package fi.selbenix.editions.internal.entitlements;

import fi.selbenix.editions.DownloadInfoException;

import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;

public final class DownloadInfoProviderKt {
    public static final Object downloadInfoResult(boolean cached, int statusCode, boolean hasToken, String responseBody) {
        Object downloadInfo;
        // Any 2xx code counts: 204 / 100 is 2 under integer division, while 0 / 100 is 0, so a
        // status of 0 is never a success.
        boolean isSuccess = statusCode / 100 == 2;
        // Checked first: a status of 0 without a cached response is a network failure, while a
        // cached status of 0 falls through to Unknown.
        if (!cached && statusCode == 0) {
            return ResultKt.createFailure(DownloadInfoException.Network.INSTANCE);
        }
        if (isSuccess) {
            Object downloadTokenParsed = DownloadInfoParser.INSTANCE.parse(responseBody);
            if (downloadTokenParsed instanceof DownloadInfoParser.Result.Ok) {
                downloadInfo = ((DownloadInfoParser.Result.Ok) downloadTokenParsed).getDownloadInfo();
            } else if (downloadTokenParsed instanceof DownloadInfoParser.Result.ParsingFailed) {
                downloadInfo = ResultKt.createFailure(DownloadInfoException.Unknown.INSTANCE);
            } else {
                if (!(downloadTokenParsed instanceof DownloadInfoParser.Result.InvalidEntitlement)) {
                    // Reached only if the parser returns a Result subtype not handled above.
                    throw new NoWhenBranchMatchedException();
                }
                downloadInfo = ResultKt.createFailure(DownloadInfoException.InvalidEntitlements.INSTANCE);
            }
        } else if (statusCode == 401) {
            downloadInfo = ResultKt.createFailure(DownloadInfoException.EntitlementsExpired.INSTANCE);
        } else if (statusCode == 403) {
            downloadInfo = ResultKt.createFailure(DownloadInfoException.NoEntitlements.INSTANCE);
        } else if (statusCode == 400 && !hasToken) {
            downloadInfo = ResultKt.createFailure(DownloadInfoException.NoToken.INSTANCE);
        } else {
            downloadInfo = ResultKt.createFailure(DownloadInfoException.Unknown.INSTANCE);
        }
        return downloadInfo;
    }
}
