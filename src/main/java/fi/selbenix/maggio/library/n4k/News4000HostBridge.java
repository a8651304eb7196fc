package fi.selbenix.maggio.library.n4k;

/**
 * The host functions available to the News4000 JavaScript renderer.
 */
public interface News4000HostBridge {
    double[] assetImage(String name);

    double[] fontMetrics(String familyName, String units, double scale, double size);

    String formatDate(double epochSeconds, String format, boolean relative);

    /** The renderer's input as JSON. */
    String inputJson();

    /** Logs a message. */
    void log(String message);

    String makeAppDataUrl(String path);

    String makeCenteredImageUrl(String url, double width, double height);

    /**
     * The mode arrives as a string here, whereas News4000Host takes a News4000ImageMode.
     */
    String makeScaledImageUrl(String url, double width, double height, String mode);

    /**
     * maxLines is a double here, whereas News4000Host.measureTextHeight takes an int.
     */
    double[] measureTextHeight(String text, double width, double maxLines);

    double[] measureTextWidth(String text, double maxHeight);

    /** The shared state keys as a JSON array. */
    String sharedStateKeysJson();

    /** Today's date. */
    String today();
}
