/*
 * Turns template definitions into macro objects and provides a lazily built namespace of text
 * alignment names. Each template's body type decides whether it becomes an ExpressionMacro or a
 * TextStyleMacro, and the template's parameters are carried over either way.
 */
package fi.selbenix.maggio.library.n3k;

import fi.selbenix.common.appconfig.n3k.Template;
import fi.selbenix.common.appconfig.n3k.TemplateBody;
import fi.selbenix.common.appconfig.n3k.TextAlignment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class TemplatesKt {
    private static final Macro makeMacro(Template template) {
        TemplateBody body = template.getBody();
        if (body instanceof TemplateBody.Expression) {
            return new ExpressionMacro(
                ((TemplateBody.Expression) body).getExpr(),
                template.getParameters()
            );
        } else if (body instanceof TemplateBody.TextStyle) {
            return new TextStyleMacro(
                ((TemplateBody.TextStyle) body).getTextStyleTemplate(),
                template.getParameters()
            );
        } else {
            // A body of any other subtype has no macro form and throws
            // NoWhenBranchMatchedException.
            throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Maps are processed in list order, so a name defined in a later map replaces the earlier
     * macro but keeps the position where it first appeared.
     */
    static final Map<String, Object> makeMacrosDict(List<? extends Map<String, Template>> templates) {
        Map<String, Object> macros = new LinkedHashMap<>();
        for (Map<String, Template> templateMap : templates) {
            for (Map.Entry<String, Template> entry : templateMap.entrySet()) {
                Macro macro = makeMacro(entry.getValue());
                macros.put(entry.getKey(), macro);
            }
        }
        return macros;
    }

    private static final MapNamespace createTextAlignmentsNamespace() {
        // Maps the four alignment words to their TextAlignment constants.
        Map<String, ?> entries = MapsKt.mapOf(
            new Pair("left", TextAlignment.LEFT),
            new Pair("right", TextAlignment.RIGHT),
            new Pair("center", TextAlignment.CENTER),
            new Pair("justified", TextAlignment.JUSTIFIED)
        );
        return new MapNamespace(entries);
    }

    /**
     * The namespace is built on first access and then reused; Kotlin's default lazy is
     * synchronized, so only one instance is created.
     */
    static final Lazy<MapNamespace> textAlignmentsNamespace = LazyKt.lazy(() ->
        createTextAlignmentsNamespace());
}
