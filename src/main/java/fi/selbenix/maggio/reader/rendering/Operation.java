/*
 * Defines a cancellable unit of rendering work for one page of an issue in one orientation, run as
 * a Runnable. Subclasses supply the identifying getters and the work in doOperation. run calls
 * that work, turns any throw into an error result and reports success or failure to the listener.
 * Cancellation is a flag checked before and after the work, so the work itself is not interrupted.
 */
package fi.selbenix.maggio.reader.rendering;

import fi.selbenix.common.Log;
import fi.selbenix.common.Orientation;
import fi.selbenix.maggio.reader.model.Issue;
import fi.selbenix.maggio.reader.model.Page;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Operation implements Runnable {
    public interface Listener {
        void operationDidFinish(final @NotNull Operation operation, final @NotNull Object result);

        void operationDidFailWithError(final @NotNull Operation operation, final @NotNull Exception error);
    }

    @NotNull
    public abstract String getIssueID();

    @Nullable
    public abstract Issue getIssue();

    @Nullable
    public abstract Page getPage();

    public abstract int getPageIndex();

    @NotNull
    public abstract Orientation getOrientation();

    public abstract int getIntraPagePriority();

    /**
     * An opaque value for callers; this class only stores and returns it.
     */
    private Object mUserInfo;

    private Listener mListener;

    private boolean mIsRequired;

    /**
     * Volatile so that a cancel() from another thread is seen by the thread running run().
     */
    private volatile boolean mIsCancelled;

    public Operation(boolean pIsRequired)
    {
        mIsRequired = pIsRequired;
    }
    public void cancel() { this.mIsCancelled = true; }

    public abstract @NotNull OperationResults doOperation();

    public Object getUserInfo()
    {
        return mUserInfo;
    }
    public boolean isCancelled()
    {
        return mIsCancelled;
    }
    public boolean isRequired()
    {
        return mIsRequired;
    }
    public void setListener(Listener pListener)
    {
        mListener = pListener;
    }
    /**
     * Each constructor sets just one field; run treats a non-null error as failure and otherwise
     * passes result on.
     */
    public static class OperationResults {
        public @Nullable Object result;
        public @Nullable Exception error;

        public OperationResults(@NotNull Object result) {
            this.result = result;
        }

        public OperationResults(@NotNull Exception error) {
            this.error = error;
        }
    }

    @Override
    public void run() {
        if(isCancelled())
        {
            return;
        }
        @Nullable OperationResults opResults;
        try
        {
            opResults = doOperation();
        }
        catch (Throwable e)
        {
            opResults = new OperationResults(new Exception(e));
        }
        // Checked again because cancel may arrive while doOperation runs; a cancelled operation
        // reports neither success nor failure.
        if(!isCancelled())
        {
            if (opResults.error == null)
            {
                // mListener is called without a null check, so setListener must be called before
                // run.
                mListener.operationDidFinish(this, opResults.result);
            }
            else
            {
                Log.error("Operation '" + this + "' failed.", opResults.error);
                mListener.operationDidFailWithError(this, opResults.error);
            }
        }

    }

    public void setUserInfo(Object pUserInfo)
    {
        mUserInfo = pUserInfo;
    }

    @Override
    @NotNull
    public String toString() {
        String orientation;

        // Any orientation other than portrait or landscape prints as "<invalid>".
        if (getOrientation() == Orientation.PORTRAIT) {
            orientation = "Portrait";
        } else if (getOrientation() == Orientation.LANDSCAPE) {
            orientation = "Landscape";
        } else {
            orientation = "<invalid>";
        }

        return super.toString() + "{ issueID=" + getIssueID() +
                ", pageIndex=" + getPageIndex() +
                ", orientation=" + orientation +
                ", isCancelled=" + mIsCancelled +
                " }";
    }
}
