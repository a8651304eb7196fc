/*
 * Holds the navigation bar's fixed sizes in one shared instance: a height of 48 and a content top
 * offset of 60, which is 12 more than the height.
 */
package fi.selbenix.editions.reader.editions.compose;

public final class EditionsReaderNavigationBarDefaults {
    public static final int $stable = 0;
    public static final EditionsReaderNavigationBarDefaults INSTANCE = new EditionsReaderNavigationBarDefaults();
    private static final float height = 48.0F;
    private static final float contentTopOffset = 60.0F;

    private EditionsReaderNavigationBarDefaults() {
    }

    public final float getContentTopOffset_D9Ej5fM() {
        return contentTopOffset;
    }

    public final float getHeight_D9Ej5fM() {
        return height;
    }
}
