/*
 * Mutable record of how far an issue has got in loading: its State, its metadata and archive
 * versions, byte counts, download speed, and flags for download, extraction and processing being
 * done. Each field has only a plain getter and setter, with no checks between fields, so callers
 * must keep the fields consistent. clone gives an independent copy to hand out, and toString
 * prints the fields for logging.
 */
package fi.selbenix.editions.reader;

public class LoadState {
    /**
     * Archive and metadata sizes are kept apart; nothing here sums them into mExpectedTotalBytes.
     */
    private long mArchiveDownloadSize;
    private int mArchiveVersion;
    private boolean mAreMandatoryPagesProcessed;
    /**
     * Stored as given; nothing here adds it to or subtracts it from mTotalBytesDownloaded.
     */
    private long mBytesDownloadedBeforeResume;
    /**
     * A float with no unit fixed here; the code that sets it decides how speed is measured.
     */
    private float mCurrentDownloadSpeed;
    private long mExpectedTotalBytes;
    /**
     * Set separately from mIsDoneDownloading; no setter ties the two flags together.
     */
    private boolean mHasDownloadBegun;
    private boolean mHasUnprocessedAdPages;
    private boolean mIsDoneDownloading;
    private boolean mIsDoneExtracting;
    private boolean mIsDoneProcessing;
    private long mMetadataDownloadSize;
    private int mMetadataVersion;
    /**
     * No range is enforced; the value is kept exactly as set.
     */
    private float mProcessingProgress;
    /**
     * Null on a new instance until setState is called; INVALID is not the default.
     */
    private State mState;
    /**
     * Like every byte count here, it starts at 0 on a new instance.
     */
    private long mTotalBytesDownloaded;

    public boolean areMandatoryPagesProcessed() {
        return this.mAreMandatoryPagesProcessed;
    }

    /**
     * Built without Object.clone, so the class needs no Cloneable and this never throws
     * CloneNotSupportedException.
     */
    @Override
    public Object clone() {
        // All sixteen fields are copied into a fresh instance, so setters on the copy leave this
        // one untouched. A field added to the class must be copied here too, or the copy keeps
        // that field's default.
        LoadState loadState = new LoadState();
        // Sharing the State reference is enough, since the enum constants here carry no fields.
        loadState.mState = this.mState;
        loadState.mMetadataVersion = this.mMetadataVersion;
        loadState.mArchiveVersion = this.mArchiveVersion;
        loadState.mIsDoneDownloading = this.mIsDoneDownloading;
        loadState.mIsDoneExtracting = this.mIsDoneExtracting;
        loadState.mIsDoneProcessing = this.mIsDoneProcessing;
        loadState.mProcessingProgress = this.mProcessingProgress;
        loadState.mHasDownloadBegun = this.mHasDownloadBegun;
        loadState.mBytesDownloadedBeforeResume = this.mBytesDownloadedBeforeResume;
        loadState.mTotalBytesDownloaded = this.mTotalBytesDownloaded;
        loadState.mExpectedTotalBytes = this.mExpectedTotalBytes;
        loadState.mArchiveDownloadSize = this.mArchiveDownloadSize;
        loadState.mMetadataDownloadSize = this.mMetadataDownloadSize;
        loadState.mAreMandatoryPagesProcessed = this.mAreMandatoryPagesProcessed;
        loadState.mCurrentDownloadSpeed = this.mCurrentDownloadSpeed;
        loadState.mHasUnprocessedAdPages = this.mHasUnprocessedAdPages;
        return loadState;
    }

    public long getArchiveDownloadSize() {
        return this.mArchiveDownloadSize;
    }

    public int getArchiveVersion() {
        return this.mArchiveVersion;
    }

    public long getBytesDownloadedBeforeResume() {
        return this.mBytesDownloadedBeforeResume;
    }

    public float getCurrentDownloadSpeed() {
        return this.mCurrentDownloadSpeed;
    }

    public long getExpectedTotalBytes() {
        return this.mExpectedTotalBytes;
    }

    public long getMetadataDownloadSize() {
        return this.mMetadataDownloadSize;
    }

    public int getMetadataVersion() {
        return this.mMetadataVersion;
    }

    public float getProcessingProgress() {
        return this.mProcessingProgress;
    }

    public State getState() {
        return this.mState;
    }

    public long getTotalBytesDownloaded() {
        return this.mTotalBytesDownloaded;
    }

    public boolean hasDownloadBegun() {
        return this.mHasDownloadBegun;
    }

    public boolean isDoneDownloading() {
        return this.mIsDoneDownloading;
    }

    public boolean isDoneExtracting() {
        return this.mIsDoneExtracting;
    }

    public boolean isDoneProcessing() {
        return this.mIsDoneProcessing;
    }

    public void setArchiveDownloadSize(long archiveDownloadSize) {
        this.mArchiveDownloadSize = archiveDownloadSize;
    }

    public void setArchiveVersion(int archiveVersion) {
        this.mArchiveVersion = archiveVersion;
    }

    public void setBytesDownloadedBeforeResume(long bytesDownloadedBeforeResume) {
        this.mBytesDownloadedBeforeResume = bytesDownloadedBeforeResume;
    }

    public void setCurrentDownloadSpeed(float currentDownloadSpeed) {
        this.mCurrentDownloadSpeed = currentDownloadSpeed;
    }

    public void setDoneDownloading(boolean isDoneDownloading) {
        this.mIsDoneDownloading = isDoneDownloading;
    }

    public void setDoneExtracting(boolean isDoneExtracting) {
        this.mIsDoneExtracting = isDoneExtracting;
    }

    public void setDoneProcessing(boolean isDoneProcessing) {
        this.mIsDoneProcessing = isDoneProcessing;
    }

    public void setExpectedTotalBytes(long expectedTotalBytes) {
        this.mExpectedTotalBytes = expectedTotalBytes;
    }

    public void setHasDownloadBegun(boolean hasDownloadBegun) {
        this.mHasDownloadBegun = hasDownloadBegun;
    }

    /** True when the processed issue still has ad pages whose ads did not load. */
    public boolean hasUnprocessedAdPages() {
        return this.mHasUnprocessedAdPages;
    }

    public void setHasUnprocessedAdPages(boolean hasUnprocessedAdPages) {
        this.mHasUnprocessedAdPages = hasUnprocessedAdPages;
    }

    public void setMandatoryPagesProcessed(boolean areMandatoryPagesProcessed) {
        this.mAreMandatoryPagesProcessed = areMandatoryPagesProcessed;
    }

    public void setMetadataDownloadSize(long metadataDownloadSize) {
        this.mMetadataDownloadSize = metadataDownloadSize;
    }

    public void setMetadataVersion(int metadataVersion) {
        this.mMetadataVersion = metadataVersion;
    }

    public void setProcessingProgress(float processingProgress) {
        this.mProcessingProgress = processingProgress;
    }

    public void setState(State state) {
        this.mState = state;
    }

    public void setTotalBytesDownloaded(long totalBytesDownloaded) {
        this.mTotalBytesDownloaded = totalBytesDownloaded;
    }

    public String toString() {
        // Prints fifteen of the sixteen fields; mHasUnprocessedAdPages is not included.
        return "LoadState{mState=" + this.mState + ", mMetadataVersion=" + this.mMetadataVersion + ", mArchiveVersion=" + this.mArchiveVersion + ", mIsDoneDownloading=" + this.mIsDoneDownloading + ", mIsDoneExtracting=" + this.mIsDoneExtracting + ", mIsDoneProcessing=" + this.mIsDoneProcessing + ", mProcessingProgress=" + this.mProcessingProgress + ", mHasDownloadBegun=" + this.mHasDownloadBegun + ", mBytesDownloadedBeforeResume=" + this.mBytesDownloadedBeforeResume + ", mTotalBytesDownloaded=" + this.mTotalBytesDownloaded + ", mExpectedTotalBytes=" + this.mExpectedTotalBytes + ", mArchiveDownloadSize=" + this.mArchiveDownloadSize + ", mMetadataDownloadSize=" + this.mMetadataDownloadSize + ", mAreMandatoryPagesProcessed=" + this.mAreMandatoryPagesProcessed + ", mCurrentDownloadSpeed=" + this.mCurrentDownloadSpeed + '}';
    }

    /**
     * Protected, so only this package and subclasses can name it, though getState and setState are
     * public.
     */
    protected enum State {
        INVALID,
        INITIALIZED,
        DOWNLOADING,
        PROCESSING,
        PROCESSED
    }
}
