/*
 * Builds the flat name-to-value map that layout expressions resolve against. It holds standard
 * functions, screen bindings, template macros, spec colors, buildable text styles, spec date
 * formats, an optional section background color and a text size multiplier. Colors are collected
 * before the text styles, so the styles can be built inside a DefaultContext that sees the first
 * three groups plus the colors. Later putAll calls replace earlier entries with the same name, so
 * the order of steps sets precedence. For example, a color named like a macro replaces that macro
 * in the returned map.
 */
package fi.selbenix.maggio.library.n3k;

import fi.selbenix.common.appconfig.n3k.LayoutColor;
import fi.selbenix.common.appconfig.n3k.LayoutSpecification;
import fi.selbenix.common.appconfig.n3k.TextStyle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class StandardNamesKt {
    public static final Map<String, Object> makeStandardNames(
        AssetAccess assetAccess,
        DateFormatters dateFormatters,
        Fonts fonts,
        FunctionEnvironment functionEnvironment,
        StylingLog stylingLog,
        LayoutSpecification spec,
        ValueScaler valueScaler,
        ScreenLayouter screenLayouter,
        TypefaceMetrics typefaceMetrics,
        DisplayColorVariants sectionBgColor
    ) {
        // A LinkedHashMap keeps insertion order, and a replaced key keeps its first position while
        // taking the new value.
        Map<String, Object> dict = new LinkedHashMap<>();
        dict.putAll(FunctionKt.makeStandardFunctionsMap(functionEnvironment));
        dict.putAll(screenLayouter.getBindings().getValues());
        dict.putAll(new Templates(spec).getMacros());
        Iterable<LayoutColor> colors = spec.getColors();
        // The list is presized to the color count when colors is a Collection, and to 10
        // otherwise.
        Collection<Pair> colorPairs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(colors, 10));
        for (LayoutColor color : colors) {
            colorPairs.add(new Pair<>(
                color.getName(),
                DisplayColorVariants.Companion.specColors(color.getVariants())
            ));
        }
        Map<String, Object> namespace = EvaluationNamespaceKt.makeNamespaceMapWithStringListToAny(
            MapsKt.mapOf(colorPairs.toArray(new Pair[0])));
        // Names in this context resolve through a SplitNamespace made of the map built so far and
        // the color namespace.
        DefaultContext context = new DefaultContext(
            assetAccess,
            dateFormatters,
            fonts,
            valueScaler,
            new SplitNamespace(
                new MapNamespace(dict),
                namespace
            ),
            typefaceMetrics
        );

        // Text styles that cannot be built are left out
        Map<String, TextStyle> textStyles = spec.getTextStyles();
        Collection<Pair> stylePairs = new ArrayList<>();
        for (Map.Entry<String, TextStyle> textStyle : textStyles.entrySet()) {
            DisplayTextStyle textStyleObj = DisplayTextStyle.Companion.make(
                textStyle.getValue(), stylingLog, typefaceMetrics, context
            );
            if (textStyleObj != null) {
                stylePairs.add(new Pair<>(
                    textStyle.getKey(),
                    new EvaluationNamespaceTextStyleWrapper(textStyleObj)
                ));
            }
        }
        // Styles that built successfully become a map of name to wrapper, to be merged after the
        // colors.
        Map sheets = MapsKt.mapOf(stylePairs.toArray(new Pair[0]));

        // The key is added only when a background color was given, so a null leaves any earlier
        // entry of that name as it was.
        if (sectionBgColor != null) {
            dict.putAll(Collections.singletonMap("sectionBackgroundColor", sectionBgColor));
        }
        dict.putAll(namespace);
        dict.putAll(sheets);
        dict.putAll(dateFormatters.getSpecDateFormats());
        // Put last, so it replaces any earlier entry named textSizeMultiplier.
        dict.put("textSizeMultiplier", valueScaler.getScreenScale());
        return dict;
    }
}
