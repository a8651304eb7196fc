package fi.selbenix.booklibraryui.books.pipeline;

/**
 * What is known of a source file that may still be downloading: its total size, once known (0 until
 * then). The object is also the monitor that the pipeline's read stage waits on for more bytes; the
 * writer of the file notifies it as bytes arrive.
 */
public class FileStatus {
    public volatile long totalFileSize;
}
