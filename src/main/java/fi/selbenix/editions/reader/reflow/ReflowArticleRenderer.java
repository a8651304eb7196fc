/*
 * Declares the JNI entry points of the reflow renderer, whose bodies live in the maggio_native
 * library that the static initializer loads when the class is first used. Native state is
 * addressed by string IDs. A common store is loaded from bytes and released by storeId. A reflow
 * context is prepared from per-page stores, fed glyph and rectangle records as buffers with byte
 * counts, rendered as tiles or sprites, and disposed by contextId.
 */
package fi.selbenix.editions.reader.reflow;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReflowArticleRenderer {
    public static final int $stable = 0;

    @NotNull
    public static final ReflowArticleRenderer INSTANCE = new ReflowArticleRenderer();

    private ReflowArticleRenderer() {
    }

    public static final native void disposeReflowContext(@NotNull String contextId);

    public static final native boolean loadCommonStore(@NotNull String storeId,
                                                       @NotNull byte[] bytes);

    public static final native boolean prepareReflowContext(@NotNull String contextId,
                                                            @NotNull byte[][] pageStores, @NotNull String commonStoreId,
                                                            int background);

    public static final native void releaseCommonStore(@NotNull String storeId);

    /**
     * May return null, so callers must check the result before using the bitmaps.
     */
    @Nullable
    public static final native Bitmap[] renderReflowSprites(@NotNull String contextId,
                                                            @NotNull int[] rects, int width, int height);

    @Nullable
    public static final native Bitmap renderReflowTile(@NotNull String contextId, int i10, int i11, int i12,
                                                       int i13, int i14, int i15);

    public static final native boolean updateReflowOps(@NotNull String contextId,
                                                       @NotNull ByteBuffer glyphRecords, int glyphRecordsBytes, @NotNull ByteBuffer rectRecords, int rectRecordsBytes,
                                                       double width);

    static {
        System.loadLibrary("maggio_native");
    }
}
