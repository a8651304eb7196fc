package fi.selbenix.quickjs;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * Stand-in for the QuickJS engine binding that the app repackages under this name (not served by
 * any registry): the members that the app calls, run by Mozilla Rhino, a JVM JavaScript engine.
 * Results come back as Java values (String, Double, Boolean, List, Map, null). Rhino has no
 * bytecode format that outlives the engine, so compile checks the script and returns its source,
 * which execute runs.
 */
public final class QuickJs implements Closeable {
    private static final ContextFactory FACTORY = new ContextFactory();

    private ScriptableObject scope;
    private int maxStackDepth = -1;

    private QuickJs() {
        Context context = enter();
        try {
            scope = context.initStandardObjects();
        } finally {
            Context.exit();
        }
    }

    public static QuickJs create() {
        return new QuickJs();
    }

    public Object evaluate(String script) {
        return evaluate(script, "?");
    }

    public Object evaluate(String script, String fileName) {
        Context context = enter();
        try {
            return toJava(context.evaluateString(scope(), script, fileName, 1, null));
        } catch (RhinoException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            Context.exit();
        }
    }

    public byte[] compile(String script, String fileName) {
        Context context = enter();
        try {
            context.compileString(script, fileName, 1, null);
        } catch (RhinoException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            Context.exit();
        }
        return (fileName + "\n" + script).getBytes(StandardCharsets.UTF_8);
    }

    public Object execute(byte[] bytecode) {
        String compiled = new String(bytecode, StandardCharsets.UTF_8);
        int newline = compiled.indexOf('\n');
        return evaluate(compiled.substring(newline + 1), compiled.substring(0, newline));
    }

    /** Makes value a global named name, with the members of type. */
    public <T> void set(String name, Class<T> type, T value) {
        ScriptableObject.putProperty(scope(), name, new NativeJavaObject(scope(), value, type));
    }

    /** Rhino limits call depth, not bytes: each interpreter frame is counted as 1 KiB. */
    public void setMaxStackSize(long size) {
        maxStackDepth = (int) Math.max(1, Math.min(Integer.MAX_VALUE, size / 1024));
    }

    @Override
    public void close() {
        scope = null;
    }

    private ScriptableObject scope() {
        if (scope == null) {
            throw new IllegalStateException("QuickJs is closed");
        }
        return scope;
    }

    private Context enter() {
        Context context = FACTORY.enterContext();
        context.setLanguageVersion(Context.VERSION_ES6);
        context.setOptimizationLevel(-1);
        if (maxStackDepth > 0) {
            context.setMaximumInterpreterStackDepth(maxStackDepth);
        }
        return context;
    }

    private static Object toJava(Object value) {
        if (value == null || value instanceof Undefined) {
            return null;
        }
        if (value instanceof Wrapper) {
            return ((Wrapper) value).unwrap();
        }
        if (value instanceof ConsString) {
            return value.toString();
        }
        if (value instanceof NativeArray) {
            NativeArray array = (NativeArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.getLength(); i++) {
                list.add(toJava(array.get(i, array)));
            }
            return list;
        }
        if (value instanceof NativeObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Object id : ((NativeObject) value).getIds()) {
                map.put(String.valueOf(id), toJava(((NativeObject) value).get(String.valueOf(id), (NativeObject) value)));
            }
            return map;
        }
        return value;
    }
}
