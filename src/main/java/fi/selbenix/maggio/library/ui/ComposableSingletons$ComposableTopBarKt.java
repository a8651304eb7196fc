/*
 * Keeps one shared lambda object, held as an hs4, for the top bar's back icon. The static
 * initializer wraps a j52 in a g52 with key 1766514420. The getter hands out that single instance,
 * and a routes straight to the private body.
 */
package fi.selbenix.maggio.library.ui;

import fi.selbenix.maggio.library.standalone.R;

import unnamed.ao8;
import unnamed.c95;
import unnamed.g52;
import unnamed.hs4;
import unnamed.j52;
import unnamed.kzb;
import unnamed.mtc;
import unnamed.q82;
import unnamed.tu4;

public final class ComposableSingletons$ComposableTopBarKt {
    public static final ComposableSingletons$ComposableTopBarKt INSTANCE =
            new ComposableSingletons$ComposableTopBarKt();
    private static hs4 lambda$1766514420;

    static {
        j52 content = new j52();
        lambda$1766514420 = new g52(1766514420, false, content);
    }

    public static mtc a(q82 composer, int changed) {
        return lambda_1766514420$lambda$0(composer, changed);
    }

    // Back navigation icon of the top bar.
    private static final mtc lambda_1766514420$lambda$0(q82 composer, int changed) {
        // The flag is false only when the low two bits of changed equal 2: changed 2 gives false,
        // while 0, 1 or 3 give true.
        boolean shouldCompose = (changed & 3) != 2;
        tu4 composerImpl = (tu4) composer;
        // O receives bit 0 of changed together with that flag; when it returns false nothing is
        // drawn and R is called instead.
        if (composerImpl.O(changed & 1, shouldCompose)) {
            // The label comes from a string resource, so it follows the device language.
            c95.b(ao8.c(composerImpl, R.drawable.ic_top_bar_back), kzb.b(R.string.ui_back_button, composerImpl), null, 0L, composerImpl, 8, 12);
        } else {
            composerImpl.R();
        }
        return mtc.a;
    }

    public final hs4 getLambda$1766514420$standalone_app() {
        return lambda$1766514420;
    }
}
