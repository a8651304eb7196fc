/*
 * Ties the native common bitmap and palette managers of one issue to that issue's rendering
 * context. loadedCommonBitmapManagerInfoForIssue must run first: it stores the issue and the
 * absolute path of its contents directory, which becomes the string key for every native call. A
 * later begin event reads the issue's common bitmap store into memory and creates both managers
 * under that key, and an end event invalidates them. The mManagersCreated flag pairs each begin
 * with at most one end. A counter shared by all instances tracks how many issues hold managers and
 * is reported in breadcrumbs.
 */
package fi.selbenix.editions.reader.rendering;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.common.Log;
import fi.selbenix.common.utils.RichieErrorReporting;
import fi.selbenix.editions.reader.loading.CommonBitmapManagerInfoLoadListener;
import fi.selbenix.editions.reader.model.Issue;
import fi.selbenix.editions.reader.model.IssueFileSource;
import fi.selbenix.editions.reader.util.StreamUtilsKt;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class IssueRenderingLifecycle implements CommonBitmapManagerInfoLoadListener, IssueRenderingLifecycleListener {

    /**
     * Shared by every instance and atomic, so increments and decrements from different issues are
     * never lost; it only changes together with mManagersCreated, so it stays balanced.
     */
    private static final AtomicInteger sActiveIssueCount = new AtomicInteger(0);

    private @NonNull   String mIssueID;
    /**
     * Stays null when the issue has no file source, and then the begin handler logs and stops.
     */
    private @Nullable  String mCommonManagersFileIdentifier;
    private @Nullable  Issue  mIssue;
    private            boolean mCommonBitmapStoreInfoLoaded;
    private            boolean mManagersCreated;

    private IssueRenderingLifecycle(@NonNull final String issueID) {
        mIssueID = issueID;
    }

    @Nullable
    public static IssueRenderingLifecycle create(@NonNull final String issueID) {
        // Callers must handle null, which means the native library could not be loaded and no
        // lifecycle exists.
        return loadNativeLibraries() ? new IssueRenderingLifecycle(issueID) : null;
    }

    public static boolean loadNativeLibraries() {
        // Loading an already loaded library again is a no-op, so this can be called on every
        // create.
        try {
            System.loadLibrary("maggio_native");
            return true;
        } catch (UnsatisfiedLinkError e) {
            Log.error(e);
            return false;
        }
    }

    @Override
    public void loadedCommonBitmapManagerInfoForIssue(@NonNull Issue issue) {
        // Info events for other issues are ignored, so one listener instance only ever tracks its
        // own issue ID.
        if (!issue.getID().equals(mIssueID)) {
            return;
        }
        // Set even if the file source is missing; the begin handler then stops at its null
        // identifier check.
        mCommonBitmapStoreInfoLoaded = true;
        mIssue = issue;
        if (mIssue.getIssueFileSource() != null) {
            mCommonManagersFileIdentifier = mIssue.getIssueFileSource().getIssueContentsDir().getAbsolutePath();
        } else {
            Log.error("issue file source is null");
        }
    }

    @Override
    public void issueRenderingContextDidBeginForIssue(@NonNull final String issueID) {
        if (!issueID.equals(mIssueID)) {
            return;
        }
        // A begin event that arrives before the info event does nothing; a later begin may still
        // succeed once the info is loaded.
        if (!mCommonBitmapStoreInfoLoaded) {
            return;
        }
        if (mManagersCreated) {
            return;
        }
        if (mCommonManagersFileIdentifier == null) {
            Log.error("Common managers id can't be null for issueID:" + issueID);
            return;
        }
        if (mIssue == null) {
            Log.error("Issue can't be null for issueID:" + issueID);
            return;
        }
        final IssueFileSource issueFileSource = mIssue.getIssueFileSource();
        if (issueFileSource == null) {
            Log.error("Issue file source can't be null for issueID:" + issueID);
            return;
        }
        final String bitmapStorePath = mIssue.getCommonBitmapStorePath();
        if (bitmapStorePath == null) {
            Log.error("Common bitmap store path can't be null for issueID:" + issueID);
            return;
        }
        final InputStream stream = issueFileSource.fileStream(bitmapStorePath);
        if (stream == null) {
            Log.error("Issue file stream can't be null for issueID:" + issueID);
            return;
        }
        // The whole common bitmap store is held in one byte array before it goes to the native
        // loader.
        byte[] bytes = StreamUtilsKt.richie_readAllBytes(stream);
        loadCommonBitmapManager(mCommonManagersFileIdentifier, bytes);
        createCommonPaletteManager(mCommonManagersFileIdentifier);

        // Counted only after both native managers have been set up.
        final int activeIssueCount = sActiveIssueCount.incrementAndGet();
        RichieErrorReporting.INSTANCE.addBreadcrumb("Loaded common managers for issue: " + issueID + ", file id: '" + mCommonManagersFileIdentifier + "', active issues: " + activeIssueCount);
        // Set last, so any early return above leaves it false and a later begin call tries again.
        mManagersCreated = true;
    }

    @Override
    public void issueRenderingContextDidEndForIssue(@NonNull final String issueID) {
        if (!issueID.equals(mIssueID)) {
            return;
        }
        if (!mCommonBitmapStoreInfoLoaded) {
            return;
        }
        // An end without a matching successful begin is a no-op, keeping the shared counter from
        // going below its true value.
        if (!mManagersCreated) {
            return;
        }
        if (mCommonManagersFileIdentifier != null) {
            invalidateCommonBitmapManager(mCommonManagersFileIdentifier);
            invalidateCommonPaletteManager(mCommonManagersFileIdentifier);

            final int activeIssueCount = sActiveIssueCount.decrementAndGet();
            RichieErrorReporting.INSTANCE.addBreadcrumb("Invalidated common managers for issue: " + issueID + ", file id: '" + mCommonManagersFileIdentifier + "', active issues: " + activeIssueCount);
            mManagersCreated = false;
        } else {
            Log.error("Common managers id can't be null for issueID:" + issueID);
        }
    }

    /**
     * All four native calls take the contents directory path as the key of the managers they act
     * on.
     */
    public static native void loadCommonBitmapManager(@Nullable final String commonManagersFileIdentifier, @NonNull byte[] verticalBandsWithAttributes);

    public static native void invalidateCommonBitmapManager(@Nullable final String commonManagersFileIdentifier);

    public static native void createCommonPaletteManager(@Nullable final String commonManagersFileIdentifier);

    public static native void invalidateCommonPaletteManager(@Nullable final String commonManagersFileIdentifier);

}
