/*
 * Exposes a source map to lookups that resolve dotted keys through nested maps, and wraps each
 * value found so that its toString is JSON. The lookups get, containsKey and getOrDefault read the
 * source map. In contrast, entrySet, keySet and values return the inherited HashMap storage, while
 * size and isEmpty come from the source. The Object-typed overrides send String keys to the String
 * overloads and treat any other key as absent.
 */
package fi.selbenix.common.analytics.http;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class JsonificatorContext extends HashMap<String, Object> {
  /**
   * The reference passed to the constructor is kept, not a copy, and every lookup reads through
   * it.
   */
  private final Map<String, Object> sourceContext;
  /**
   * Captured once in the constructor, so later additions to or removals from the source map do not
   * change size().
   */
  private final int size;

  /**
   * Relies on the dotted-aware containsKey, so "a.b" returns the wrapped nested value rather than
   * the default.
   */
  public Object getOrDefault(String key, Object defaultValue) {
    return this.containsKey(key) ? this.get(key) : defaultValue;
  }

  public Object remove(String key) {
    return super.remove(key);
  }

  @Override
  public final boolean remove(Object key, Object value) {
    if (key instanceof String) {
      return this.remove((String)key, value);
    } else {
      return false;
    }
  }

  public boolean remove(String key, Object value) {
    return super.remove(key, value);
  }

  @Override
  public final Object get(Object key) {
    return key instanceof String ? this.get((String)key) : null;
  }

  @Override
  public final boolean containsKey(Object key) {
    return key instanceof String ? this.containsKey((String)key) : false;
  }

  public JsonificatorContext(Map<String, ? extends Object> sourceContext) {
    super();
    this.sourceContext = (Map<String, Object>)sourceContext;
    this.size = sourceContext.size();
  }

  /**
   * Null stays null, and RawValue and Boolean values pass through unchanged. Any other Iterable
   * becomes an AnalyticsJsonWrapperArray. Everything else, including strings, numbers and maps,
   * becomes an AnalyticsJsonWrapper.
   */
  private final Object wrapValue(Object value) {
    if (value == null) {
      return null;
    } else if (value instanceof RawValue) {
      return value;
    } else if (value instanceof Boolean) {
      return value;
    } else if (value instanceof Iterable) {
      return new AnalyticsJsonWrapperArray<>((Iterable)value);
    } else {
      return new AnalyticsJsonWrapper(value);
    }
  }

  // Dotted keys such as "a.b" are resolved through nested maps.
  public boolean containsKey(String key) {
    // A literal key in the source wins. Only otherwise is the key split on "." (no limit),
    // so "a.b" matches when map "a" holds key "b".
    if (!this.sourceContext.containsKey(key)) {
      List<String> components = StringsKt.split(key, new String[]{"."}, false, 0);
      Map current = this.sourceContext;
      for (int i = 0; i < components.size(); i++) {
        String component = components.get(i);
        if (!current.containsKey(component)) {
          return false;
        }
        // The last component only has to exist; its value does not need to be a map.
        if (i == components.size() - 1) {
          continue;
        }
        Object nextValue = current.get(component);
        // A non-map value partway along the path ends the walk, so "a.b.c" is false when "a" maps
        // to {"b": 5}.
        if (!(nextValue instanceof Map)) {
          return false;
        }
        current = (Map)nextValue;
      }
    }

    return true;
  }

  @Override
  public boolean containsValue(Object value) {
    // Compares against the raw source values, not the wrapped objects that get returns.
    return this.sourceContext.containsValue(value);
  }

  @Override
  public final Set<Map.Entry<String, Object>> entrySet() {
    return this.getEntries();
  }

  public Object get(String key) {
    // A literal key with a non-null value wins. A literal key mapped to null falls through to the
    // dotted walk.
    Object value = this.sourceContext.get(key);
    if (value != null) {
      return this.wrapValue(value);
    }

    List<String> components = StringsKt.split(key, new String[]{"."}, false, 0);
    Map current = this.sourceContext;
    Object nextValue = null;
    // For {"a": {"b": 1}} and the key "a.b", the first step finds the inner map and the second
    // finds 1, which is then wrapped. Once a step yields a non-map, current becomes null and every
    // later component leaves nextValue null, so "a.b.c" gives null.
    for (String component : components) {
      if (current == null) {
        nextValue = null;
        continue;
      }
      nextValue = current.get(component);
      current = nextValue instanceof Map ? (Map)nextValue : null;
    }
    return this.wrapValue(nextValue);
  }

  public Set<Map.Entry<String, Object>> getEntries() {
    return super.entrySet();
  }

  public Set<String> getKeys() {
    return super.keySet();
  }

  @Override
  public final Object getOrDefault(Object key, Object defaultValue) {
    return key instanceof String ? this.getOrDefault((String)key, defaultValue) : defaultValue;
  }

  public int getSize() {
    return this.size;
  }

  public Collection<Object> getValues() {
    return super.values();
  }

  @Override
  public boolean isEmpty() {
    // Emptiness reflects the source map, not the inherited storage.
    return this.sourceContext.isEmpty();
  }

  @Override
  public final Set<String> keySet() {
    return this.getKeys();
  }

  @Override
  public final Object remove(Object key) {
    return key instanceof String ? this.remove((String)key) : null;
  }

  @Override
  public final int size() {
    return this.getSize();
  }

  @Override
  public final Collection<Object> values() {
    return this.getValues();
  }
}
