package fi.selbenix.editions.reader.reflow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable value holder. Only the ornament may be null; every other field is required.
 */
public final class ReflowBlock {
    public static final int $stable = 8;

    @NotNull
    private final ReflowAsset asset;

    @NotNull
    private final String id;

    @NotNull
    private final String kind;

    @Nullable
    private final ReflowOrnament ornament;

    @NotNull
    private final ReflowTreatment treatment;

    /**
     * The argument order is id, kind, treatment, asset, ornament. Swapping the two strings
     * compiles without error.
     */
    public ReflowBlock(@NotNull String id, @NotNull String kind,
                       @NotNull ReflowTreatment treatment, @NotNull ReflowAsset asset,
                       @Nullable ReflowOrnament reflowOrnament) {
        this.id = id;
        this.kind = kind;
        this.treatment = treatment;
        this.asset = asset;
        this.ornament = reflowOrnament;
    }

    @NotNull
    public final ReflowAsset getAsset() {
        return this.asset;
    }

    @NotNull
    public final String getId() {
        return this.id;
    }

    @NotNull
    public final String getKind() {
        return this.kind;
    }

    @Nullable
    public final ReflowOrnament getOrnament() {
        return this.ornament;
    }

    @NotNull
    public final ReflowTreatment getTreatment() {
        return this.treatment;
    }
}
