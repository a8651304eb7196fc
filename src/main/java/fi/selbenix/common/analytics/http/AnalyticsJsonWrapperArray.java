/*
 * Wraps an iterable so it iterates exactly as before but prints as a Gson JSON array. Implementing
 * RawValue keeps AnalyticsJsonWrapper and JsonificatorContext from wrapping it a second time.
 */
package fi.selbenix.common.analytics.http;

import com.google.gson.Gson;

import java.util.Iterator;


public final class AnalyticsJsonWrapperArray<T> implements Iterable<T>, RawValue {
  private final Iterable<T> iterable;
  private final Gson gson = new Gson();

  public AnalyticsJsonWrapperArray(Iterable<? extends T> iterable) {
    this.iterable = (Iterable<T>) iterable;
  }

  public Iterator<T> iterator() {
    return this.iterable.iterator();
  }

  public String toString() {
    String json = this.gson.toJson(this.iterable);
    return json;
  }
}
