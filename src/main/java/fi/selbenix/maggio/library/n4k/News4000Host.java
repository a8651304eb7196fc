/*
 * Declares the host services a caller relies on: asset image sizes, font metrics, date formatting,
 * building image URLs, and measuring text height for a width and line limit or width for a height.
 */
package fi.selbenix.maggio.library.n4k;

public interface News4000Host {
    News4000Size assetImageSize(String name);

    News4000FontMetrics fontMetrics(String familyName, double scale);

    String formatDate(double epochMillis, String template, boolean relative);

    String makeAppDataUrl(String path);

    String makeCenteredImageUrl(String imageUrl, double maxWidth, double maxHeight);

    String makeScaledImageUrl(String imageUrl, double width, double height, News4000ImageMode mode);

    News4000TextMeasurement measureTextHeight(News4000Text text, double width, int maxLines);

    News4000Size measureTextWidth(News4000Text text, double maxHeight);
}
