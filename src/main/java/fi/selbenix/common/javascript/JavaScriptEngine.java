/*
 * Forwards evaluation, compilation, bytecode execution, global setting and stack-size calls to a
 * QuickJs engine created with the object. After close() the reference is null, so later calls do
 * nothing and return null.
 */
package fi.selbenix.common.javascript;

import fi.selbenix.quickjs.QuickJs;

import kotlin.Unit;

public final class JavaScriptEngine {
	/**
	 * Each method copies this to a local before the null check and uses only that copy.
	 */
	private QuickJs engine = QuickJs.create();

	public final Object evaluate(String script) {
		QuickJs obj = engine;
		if (obj != null) {
			return obj.evaluate(script);
		}
		return null;
	}

	public final void close() {
		QuickJs obj = engine;
		if (obj != null) {
			obj.close();
		}
		// Cleared even when already null, so close() may be called more than once.
		engine = null;
	}

	public final byte[] compile(String fileName, String script) {
		QuickJs obj = engine;
		if (obj != null) {
			return obj.compile(fileName, script);
		}
		return null;
	}

	public final Object evaluate(String fileName, String script) {
		QuickJs obj = engine;
		if (obj != null) {
			return obj.evaluate(fileName, script);
		}
		return null;
	}

	public final Object execute(byte[] bytecode) {
		QuickJs obj = engine;
		if (obj != null) {
			return obj.execute(bytecode);
		}
		return null;
	}

	public final <T> Unit set(
		String name,
		Class<T> type,
		T value
	) {
		QuickJs obj = engine;
		if (obj != null) {
			obj.set(name, type, value);
			// Unit means the value was set. A null return means the engine was already closed.
			return Unit.INSTANCE;
		}
		return null;
	}

	public final void setMaxStackSize(long size) {
		QuickJs obj = engine;
		if (obj != null) {
			obj.setMaxStackSize(size);
		}
	}
}
