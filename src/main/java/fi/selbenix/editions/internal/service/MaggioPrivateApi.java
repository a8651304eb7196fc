package fi.selbenix.editions.internal.service;

import fi.selbenix.common.Log;
import fi.selbenix.maggio.reader.Maggio;
import fi.selbenix.editions.reader.bookmarks.BookmarksGateway;

import java.lang.reflect.Method;

import kotlin.ResultKt;

/**
 * Looks up Maggio methods by exact name and parameter types. A renamed method or changed signature
 * only shows up as a logged NoSuchMethodException.
 */
public final class MaggioPrivateApi {
  public static final Method getInvalidateInstanceMethod() throws Exception {
    Method declaredMethod = Maggio.class.getDeclaredMethod("invalidateInstance", new Class[0]);
    ResultKt.checkNotNullExpressionValue(declaredMethod, "getDeclaredMethod(...)");
    return declaredMethod;
  }

  public static final Method getSetBookmarksGatewayMethod() throws Exception {
    Method declaredMethod = Maggio.class.getDeclaredMethod("setBookmarksGateway", new Class[]{BookmarksGateway.class});
    ResultKt.checkNotNullExpressionValue(declaredMethod, "getDeclaredMethod(...)");
    return declaredMethod;
  }

  public static final Method getSetDisablePreplacedAds() throws Exception {
    // Boolean.TYPE matches a primitive boolean parameter; Boolean.class would not find it.
    Method declaredMethod = Maggio.class.getDeclaredMethod("setDisablePreplacedAds", new Class[]{Boolean.TYPE});
    ResultKt.checkNotNullExpressionValue(declaredMethod, "getDeclaredMethod(...)");
    return declaredMethod;
  }

  public static final Method getSetEnableCrosswords() throws Exception {
    Method declaredMethod = Maggio.class.getDeclaredMethod("setEnableCrosswords", new Class[]{Boolean.TYPE});
    ResultKt.checkNotNullExpressionValue(declaredMethod, "getDeclaredMethod(...)");
    return declaredMethod;
  }

  /**
   * Every failure is logged and swallowed, including an exception thrown by the target method, so
   * callers carry on as if the call succeeded.
   */
  public static final void injectBookmarksGateway(Maggio maggio, BookmarksGateway bookmarksGateway) {
    ResultKt.checkNotNullParameter(maggio, "maggio");
    try {
      Method setBookmarksGatewayMethod = getSetBookmarksGatewayMethod();
      // Needed because getDeclaredMethod also returns non-public methods, which invoke rejects
      // without this.
      setBookmarksGatewayMethod.setAccessible(true);
      setBookmarksGatewayMethod.invoke(maggio, bookmarksGateway);
    } catch (Exception e) {
      Log.error(e);
    }
  }

  public static final void injectEnableCrosswords(Maggio maggio, boolean z) {
    ResultKt.checkNotNullParameter(maggio, "maggio");
    try {
      Method setEnableCrosswords = getSetEnableCrosswords();
      setEnableCrosswords.setAccessible(true);
      setEnableCrosswords.invoke(maggio, Boolean.valueOf(z));
    } catch (Exception e) {
      Log.error(e);
    }
  }

  public static final void injectPreplacedAdsMode(Maggio maggio, boolean z) {
    ResultKt.checkNotNullParameter(maggio, "maggio");
    try {
      Method setDisablePreplacedAds = getSetDisablePreplacedAds();
      setDisablePreplacedAds.setAccessible(true);
      setDisablePreplacedAds.invoke(maggio, Boolean.valueOf(z));
    } catch (Exception e) {
      Log.error(e);
    }
  }

  public static final void invalidateInstance() {
    try {
      Method invalidateInstanceMethod = getInvalidateInstanceMethod();
      invalidateInstanceMethod.setAccessible(true);
      // The null receiver works only for a static method; otherwise the resulting exception is
      // logged.
      invalidateInstanceMethod.invoke(null, new Object[0]);
    } catch (Exception e) {
      Log.error(e);
    }
  }
}
