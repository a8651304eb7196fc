/*
 * Gives outside callers a way to install a BookmarksGateway on a Maggio instance through
 * reflection, using Maggio's declared setBookmarksGateway method.
 */
package fi.selbenix.maggio.library.util;

import fi.selbenix.common.Log;
import fi.selbenix.maggio.reader.Maggio;
import fi.selbenix.editions.reader.bookmarks.BookmarksGateway;

import java.lang.reflect.Method;

public final class MaggioPrivateApi {
    public static Method getSetBookmarksGatewayMethod() throws Exception {
        return Maggio.class.getDeclaredMethod("setBookmarksGateway", BookmarksGateway.class);
    }

    public static void injectBookmarksGateway(Maggio maggio, BookmarksGateway gateway) {
        try {
            Method setBookmarksGatewayMethod = getSetBookmarksGatewayMethod();
            // setAccessible lets invoke succeed whatever access modifier the declared method has.
            setBookmarksGatewayMethod.setAccessible(true);
            setBookmarksGatewayMethod.invoke(maggio, gateway);
        } catch (Exception e) {
            // A failed lookup or call is only logged, so the gateway stays as it was and the
            // caller gets no signal.
            Log.error(e);
        }
    }
}
