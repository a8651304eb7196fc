package fi.selbenix.editions.reader.reflow;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * JNI entry points into maggio_native. Each call takes a string as its first argument.
 */
public final class ReflowArticleRenderer {
    public static final int $stable = 0;

    @NotNull
    public static final ReflowArticleRenderer INSTANCE = new ReflowArticleRenderer();

    private ReflowArticleRenderer() {
    }

    public static final native void disposeReflowContext(@NotNull String str);

    public static final native boolean loadCommonStore(@NotNull String str,
                                                       @NotNull byte[] bArr);

    public static final native boolean prepareReflowContext(@NotNull String str,
                                                            @NotNull byte[][] bArr, @NotNull String str2,
                                                            int i10);

    public static final native void releaseCommonStore(@NotNull String str);

    /**
     * May return null; callers must check before drawing.
     */
    @Nullable
    public static final native Bitmap[] renderReflowSprites(@NotNull String str,
                                                            @NotNull int[] iArr, int i10, int i11);

    /**
     * May return null; callers must check before drawing.
     */
    @Nullable
    public static final native Bitmap renderReflowTile(@NotNull String str, int i10, int i11, int i12,
                                                       int i13, int i14, int i15);

    public static final native boolean updateReflowOps(@NotNull String str,
                                                       @NotNull ByteBuffer byteBuffer, int i10, @NotNull ByteBuffer byteBuffer2, int i11,
                                                       double d10);

    static {
        // Runs on class initialisation, so the library is loaded before any native method binds.
        // If it is missing, an UnsatisfiedLinkError is thrown.
        System.loadLibrary("maggio_native");
    }
}
