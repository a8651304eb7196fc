package fi.selbenix.common;

import kotlin.jvm.functions.Function0;

@SuppressWarnings("WeakerAccess")
public final class RAssert {
    public static final RAssert INSTANCE = new RAssert();

    /**
     * This flag is static, so one setting applies to every caller. When true, failures go through
     * the failure helper instead of being logged.
     */
    private static boolean hardAssertionsEnabled = false;

    public final boolean getHardAssertionsEnabled() {
        return hardAssertionsEnabled;
    }

    public final void setHardAssertionsEnabled(boolean enabled) {
        hardAssertionsEnabled = enabled;
    }

    private RAssert() {
    }

    public final boolean assert_(boolean expression) {
        if (!expression) {
            if (getHardAssertionsEnabled()) {
                throw new IllegalStateException("Assertion failure!");
            }
            Log.error("Assertion failure!");
            DebugUtils.printStackTrace(2);
        }
        return expression;
    }

    public final boolean assert_(boolean expression, Function0 message) {
        if (!expression) {
            fail(message);
        }
        return expression;
    }

    /**
     * The message callback is invoked first. In soft mode the failure is logged with its text and
     * the stack trace is printed; hard mode throws with that text.
     */
    public final void fail(Function0 message) {
        String text = "Assertion failure! " + String.valueOf(message.invoke());
        if (getHardAssertionsEnabled()) {
            throw new IllegalStateException(text);
        }
        Log.error(text);
        DebugUtils.printStackTrace(2);
    }
}
