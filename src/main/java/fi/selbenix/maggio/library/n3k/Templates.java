/*
 * Holds a layout specification together with the macros built from its template maps by
 * makeMacrosDict when the object is constructed. Both values are exposed through getters.
 */
package fi.selbenix.maggio.library.n3k;

import fi.selbenix.common.appconfig.n3k.LayoutSpecification;

import java.util.Map;

public final class Templates {
    private final LayoutSpecification spec;
    private final Map<String, Object> macros;

    public Templates(LayoutSpecification spec) {
        this.spec = spec;
        // Macros are built once here, so later reads of getMacros reuse the same map.
        this.macros = TemplatesKt.makeMacrosDict(spec.getTemplates());
    }

    public final Map<String, Object> getMacros() {
        return macros;
    }

    public final LayoutSpecification getSpec() {
        return spec;
    }
}
