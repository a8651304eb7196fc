/*
 * Reaches non-public members of EditionsReader through reflection. Four getters look up declared
 * methods by name and parameter types. Four helpers make the found method accessible and invoke
 * it. Each helper catches every exception, logs it and returns normally, so a missing method or a
 * failed call never reaches the caller and leaves the reader unchanged.
 */
package fi.selbenix.editions.internal.service;

import fi.selbenix.common.Log;
import fi.selbenix.editions.reader.EditionsReader;
import fi.selbenix.editions.reader.bookmarks.BookmarksGateway;

import java.lang.reflect.Method;

import kotlin.jvm.internal.Intrinsics;

public final class MaggioPrivateApi {
  /**
   * getDeclaredMethod searches only members declared on EditionsReader itself, not inherited ones.
   * It throws NoSuchMethodException when the name or parameter types do not match.
   */
  public static final Method getInvalidateInstanceMethod() throws Exception {
    Method declaredMethod = EditionsReader.class.getDeclaredMethod("invalidateInstance", new Class[0]);
    Intrinsics.checkNotNullExpressionValue(declaredMethod, "getDeclaredMethod(...)");
    return declaredMethod;
  }

  public static final Method getSetBookmarksGatewayMethod() throws Exception {
    Method declaredMethod = EditionsReader.class.getDeclaredMethod("setBookmarksGateway", new Class[]{BookmarksGateway.class});
    Intrinsics.checkNotNullExpressionValue(declaredMethod, "getDeclaredMethod(...)");
    return declaredMethod;
  }

  public static final Method getSetDisablePreplacedAds() throws Exception {
    // Boolean.TYPE is the primitive boolean class, so this matches a setter taking boolean, not
    // Boolean.
    Method declaredMethod = EditionsReader.class.getDeclaredMethod("setDisablePreplacedAds", new Class[]{Boolean.TYPE});
    Intrinsics.checkNotNullExpressionValue(declaredMethod, "getDeclaredMethod(...)");
    return declaredMethod;
  }

  public static final Method getSetEnableCrosswords() throws Exception {
    Method declaredMethod = EditionsReader.class.getDeclaredMethod("setEnableCrosswords", new Class[]{Boolean.TYPE});
    Intrinsics.checkNotNullExpressionValue(declaredMethod, "getDeclaredMethod(...)");
    return declaredMethod;
  }

  public static final void injectBookmarksGateway(EditionsReader maggio, BookmarksGateway bookmarksGateway) {
    Intrinsics.checkNotNullParameter(maggio, "maggio");
    try {
      Method setBookmarksGatewayMethod = getSetBookmarksGatewayMethod();
      // setAccessible(true) lets invoke reach the method even when it is not public.
      setBookmarksGatewayMethod.setAccessible(true);
      // bookmarksGateway is not null-checked, so a null is passed straight to the setter.
      setBookmarksGatewayMethod.invoke(maggio, bookmarksGateway);
    } catch (Exception e) {
      Log.error(e);
    }
  }

  public static final void injectEnableCrosswords(EditionsReader maggio, boolean enableCrosswords) {
    Intrinsics.checkNotNullParameter(maggio, "maggio");
    try {
      Method setEnableCrosswords = getSetEnableCrosswords();
      setEnableCrosswords.setAccessible(true);
      // The flag is boxed for invoke, which unboxes it again for the primitive parameter.
      setEnableCrosswords.invoke(maggio, Boolean.valueOf(enableCrosswords));
    } catch (Exception e) {
      Log.error(e);
    }
  }

  public static final void injectPreplacedAdsMode(EditionsReader maggio, boolean disablePreplacedAds) {
    Intrinsics.checkNotNullParameter(maggio, "maggio");
    try {
      Method setDisablePreplacedAds = getSetDisablePreplacedAds();
      setDisablePreplacedAds.setAccessible(true);
      setDisablePreplacedAds.invoke(maggio, Boolean.valueOf(disablePreplacedAds));
    } catch (Exception e) {
      Log.error(e);
    }
  }

  public static final void invalidateInstance() {
    try {
      Method invalidateInstanceMethod = getInvalidateInstanceMethod();
      invalidateInstanceMethod.setAccessible(true);
      // A null receiver is accepted by Method.invoke only for a static method. For an instance
      // method the call throws, and the catch below logs that.
      invalidateInstanceMethod.invoke(null, new Object[0]);
    } catch (Exception e) {
      Log.error(e);
    }
  }
}
