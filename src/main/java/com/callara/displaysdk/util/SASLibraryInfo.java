package com.callara.displaysdk.util;

import androidx.annotation.NonNull;

/**
 * Information about the Callara Display SDK library.
 */
public final class SASLibraryInfo {

    /**
     * Unique instance of the {@link SASLibraryInfo}.
     */
    @NonNull
    public static final SASLibraryInfo INSTANCE = new SASLibraryInfo();

}
