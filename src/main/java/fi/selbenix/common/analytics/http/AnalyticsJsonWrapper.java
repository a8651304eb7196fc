/*
 * Renders an arbitrary value as JSON text for analytics output. The value is stored as given and
 * only converted when toString is called, using a Gson instance owned by the wrapper. Strings come
 * out escaped but without their surrounding quotes, so they can be placed inside an already quoted
 * string.
 */
package fi.selbenix.common.analytics.http;

import com.google.gson.Gson;

import kotlin.text.StringsKt;

public final class AnalyticsJsonWrapper {
  private final Object obj;
  private final Gson gson = new Gson();

  public AnalyticsJsonWrapper(Object obj) {
    this.obj = obj;
  }

  private final Object toJson(Object value) {
    if (value == null) {
      return null;
    } else {
      // RawValue objects already produce their own JSON in toString, so they are passed through
      // untouched.
      if (value instanceof RawValue) {
        return value;
      } else {
        if (value instanceof String) {
          // Serialize to get JSON escaping, then strip the surrounding quotes.
          String quoted = gson.toJson(value);
          return StringsKt.removeSuffix(StringsKt.removePrefix(quoted, "\""), "\"");
        } else {
          if (value.getClass().isPrimitive()) {
            return value;
          } else {
            String json = gson.toJson(value);
            return json;
          }
        }
      }
    }
  }

  public String toString() {
    // String.valueOf turns a null value into the text "null".
    return String.valueOf(this.toJson(obj));
  }
}
