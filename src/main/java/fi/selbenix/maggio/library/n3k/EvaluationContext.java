package fi.selbenix.maggio.library.n3k;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Intrinsics;

/**
 * A context for evaluating expressions in e.g. N3K layouts.
 */
public interface EvaluationContext {
    EvaluationNamespace getNamespace();
    TypefaceMetrics getTypefaceMetrics();
    AssetAccess getAssetAccess();
    DateFormatters getDateFormatters();
    Fonts getFonts();
    ValueScaler getScaler();

    /**
     * Returns an evaluation context that still uses the same underlying data but
     * accepts another scope that, when queried, takes precedence over the scope in the
     * original context.
     */
    default EvaluationContext withOverlayNamespace(@NonNull EvaluationNamespace names) {
        return DefaultImpls.withOverlayNamespace(this, names);
    }

    final class DefaultImpls {

        public static EvaluationContext withOverlayNamespace(EvaluationContext context, @NonNull EvaluationNamespace names) {
            Intrinsics.checkNotNullParameter(names, "names");
            // The new names go in as the overlay, which the interface contract says takes
            // precedence over the original namespace.
            ReadOnlySplitNamespace namespace = new ReadOnlySplitNamespace(context.getNamespace(), names);
            // Every other capability is carried over from the original context, so only name
            // lookup differs.
            return new DefaultContext(context.getAssetAccess(), context.getDateFormatters(), context.getFonts(), context.getScaler(), namespace, context.getTypefaceMetrics());
        }
    }
}
