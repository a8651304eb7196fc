package fi.selbenix.editions.reader.rendering;

import androidx.annotation.NonNull;

/**
 * Told when the reader starts and stops rendering the pages of an issue.
 */
public interface IssueRenderingLifecycleListener {
    void issueRenderingContextDidBeginForIssue(@NonNull String issueID);

    void issueRenderingContextDidEndForIssue(@NonNull String issueID);
}
