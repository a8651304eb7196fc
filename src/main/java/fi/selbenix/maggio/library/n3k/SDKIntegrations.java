/*
 * Exposes the stored SDK integration object to expressions under one recognised member name; every
 * other name resolves to null.
 */
package fi.selbenix.maggio.library.n3k;

import java.util.List;

public final class SDKIntegrations implements EvaluationNamespace {
    private final SdkBlueConic sdkBlueConic;

    public final SdkBlueConic getSdkBlueConic() {
        return this.sdkBlueConic;
    }

    @Override
    public Object get(String memberName) {
        return memberName.equals("blueConic") ? this.sdkBlueConic : null;
    }

    @Override
    public Object value(List<String> members) throws EvaluationError.EmptyName {
        return EvaluationNamespace.super.value(members);
    }

    public SDKIntegrations(SdkBlueConic sdkBlueConic) {
        this.sdkBlueConic = sdkBlueConic;
    }
}
