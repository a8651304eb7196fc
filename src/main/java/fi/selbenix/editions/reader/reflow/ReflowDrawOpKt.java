/*
 * Holds a single shared string constant, the suffix "/reflow".
 */
package fi.selbenix.editions.reader.reflow;

import org.jetbrains.annotations.NotNull;

public final class ReflowDrawOpKt {

    @NotNull
    public static final String REFLOW_STORE_SUFFIX = "/reflow";
}
