package fi.selbenix.maggio.library.n3k;

import fi.selbenix.maggio.library.util.LocaleContextHolder;

import java.util.Locale;

/**
 * A function environment that keeps track of the current locale context
 */
public final class DynamicFunctionEnvironment implements FunctionEnvironment {
    public static final DynamicFunctionEnvironment INSTANCE = new DynamicFunctionEnvironment();

    private DynamicFunctionEnvironment() {}

    /**
     * The holder is read on every call, so a locale change takes effect without recreating this
     * singleton.
     */
    @Override
    public Locale getLocale() {
        return LocaleContextHolder.INSTANCE.getLocaleContext().getLocale();
    }
}
