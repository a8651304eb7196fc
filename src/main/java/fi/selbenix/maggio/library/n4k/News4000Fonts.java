/*
 * Resolves a font name to a Typeface through typeface, which checks a concurrent cache and calls
 * load on a miss. load sends system and default names to systemTypeface and looks up other names
 * as font files in the asset pack. Two threads that miss on the same name can both load it;
 * putIfAbsent keeps whichever was stored first, and both callers return that one.
 */
package fi.selbenix.maggio.library.n4k;

import android.graphics.Typeface;

import fi.selbenix.common.Log;
import fi.selbenix.maggio.library.n3k.AssetAccess;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Resolves font names to typefaces, caching them.
 *
 * "system" and "default", optionally followed by "-bold", "-light", "-thin" or
 * "-monospaced-digits", name system typefaces; any other name is a font file in the asset
 * pack.
 */
public final class News4000Fonts {
    private final AssetAccess assetAccess;
    private final ConcurrentHashMap<String, Typeface> typefaces;

    public News4000Fonts(AssetAccess assetAccess) {
        assetAccess.getClass();

        this.assetAccess = assetAccess;

        this.typefaces = new ConcurrentHashMap<>();
    }

    private final Typeface load(String name) {
        String variant;
        // Matching is case-sensitive and needs the hyphen: "system" gives an empty suffix and
        // "default-light" gives "light", while "System" or "systembold" are looked up as files.
        if (!Intrinsics.areEqual(name, "system") && !Intrinsics.areEqual(name, "default")) {
            if (StringsKt.startsWith(name, "system-", false)) {
                variant = StringsKt.removePrefix(name, "system-");
            }
            else if (StringsKt.startsWith(name, "default-", false)) {
                variant = StringsKt.removePrefix(name, "default-");
            }
            else {
                variant = null;
            }
        }
        else {
            variant = "";
        }

        if (variant != null) {
            return systemTypeface(variant);
        }

        File file = this.assetAccess.font(name);

        // typeface caches this fallback under the name, so later calls reuse it without looking
        // for the file again.
        if (file == null) {
            Log.warn("N4K: no font file named " + name + " in the asset pack");

            return Typeface.DEFAULT;
        }

        Typeface fromFile = Typeface.createFromFile(file);

        fromFile.getClass();

        return fromFile;
    }

    private final Typeface systemTypeface(String suffix) {
        // An unknown suffix, such as "italic" from "system-italic", is logged and gets the default
        // typeface, which is then cached like any other result.
        switch (suffix) {
            case "":
                Typeface defaultTypeface = Typeface.DEFAULT;

                defaultTypeface.getClass();

                return defaultTypeface;
            case "bold":
                Typeface boldTypeface = Typeface.DEFAULT_BOLD;

                boldTypeface.getClass();

                return boldTypeface;
            case "light":
                Typeface lightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);

                lightTypeface.getClass();

                return lightTypeface;
            case "thin":
                Typeface thinTypeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);

                thinTypeface.getClass();

                return thinTypeface;
            case "monospaced-digits":

                /* Closest the platform provides. */
                return Typeface.DEFAULT;

            default:

                Log.warn("N4K: unknown system font variant ".concat(suffix));

                Typeface fallback = Typeface.DEFAULT;

                fallback.getClass();

                return fallback;
        }
    }

    public final Typeface typeface(String name) {
        name.getClass();

        ConcurrentHashMap<String, Typeface> cache = this.typefaces;

        // The plain get keeps a cache hit away from loading; loading itself runs outside any lock.
        Typeface candidate = cache.get(name);

        if (candidate == null) {
            candidate = load(name);

            Typeface prior =
                cache.putIfAbsent(name, candidate);

            if (prior != null) {
                candidate = prior;
            }
        }

        candidate.getClass();

        return candidate;
    }
}
