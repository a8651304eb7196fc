/*
 * Exposes a shared key store to expressions as two callable names, "isSet" and "setOnTap", and
 * records each key that either one touches. isSet reports at once whether the store holds a value
 * for a key. setOnTap returns a TapAction that writes an empty byte array under the key. The
 * recorded set is concurrent and only grows, and getAccessedKeys returns that set itself rather
 * than a copy.
 */
package fi.selbenix.maggio.library.n3k;

import fi.selbenix.common.sharedstate.SharedStateStorage;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.internal.Reflection;

public final class SharedState implements EvaluationNamespace {
    private final SharedStateStorage sharedStateStorage;
    /**
     * A key is recorded when it is read or when a lazy write is created, whether or not that write
     * ever runs.
     */
    private final Set<String> _accessedKeys;

    public SharedState(SharedStateStorage sharedStateStorage) {
        this.sharedStateStorage = sharedStateStorage;
        // A concurrent key set lets reads and write creations record keys from different threads
        // without external locking.
        this._accessedKeys = ConcurrentHashMap.newKeySet();
    }

    private final boolean read(String key) {
        _accessedKeys.add(key);
        // Only presence is tested and the stored bytes are never read, so any non-null value
        // counts as set, including the empty array that setOnTap writes.
        return this.sharedStateStorage.get(key) != null;
    }

    // The write happens only when the returned action is tapped
    private final TapAction writeLazy(String key) {
        // The key is recorded here, when the action is built, not later when it runs.
        _accessedKeys.add(key);
        return new TapAction(() -> {
            this.sharedStateStorage.set(key, new byte[0]);
            return Unit.INSTANCE;
        });
    }

    @Override
    public Object get(String name) {
        switch (name) {
            case "isSet":
                return new AnyFunc() {
                    @Override
                    public Object run(List<?> arguments) throws RunError.BadNumberOfArguments, RunError.ParameterConversionFailure {
                        if (arguments.size() != 1) {
                            throw new RunError.BadNumberOfArguments(1, arguments.size());
                        }
                        Object argument0 = arguments.get(0);
                        // A null argument short-circuits to a null result instead of an error.
                        if (argument0 == null) return null;
                        Object nonNullArg0 = arguments.get(0);
                        // A non-String argument, such as a number, becomes null here and raises
                        // ParameterConversionFailure for index 0, naming String as the expected
                        // type.
                        String param0 = nonNullArg0 instanceof String ? (String) nonNullArg0 : null;
                        if (param0 == null) {
                            throw new RunError.ParameterConversionFailure(
                                0, arguments.get(0), Reflection.getOrCreateKotlinClass(String.class).toString());
                        }
                        return SharedState.this.read(param0);
                    }
                };
            case "setOnTap":
                return new AnyFunc() {
                    @Override
                    public Object run(List<?> arguments) throws RunError.BadNumberOfArguments, RunError.ParameterConversionFailure {
                        if (arguments.size() != 1) {
                            throw new RunError.BadNumberOfArguments(1, arguments.size());
                        }
                        Object argument0 = arguments.get(0);
                        // The arity, null and String checks match isSet; only the returned value
                        // differs.
                        if (argument0 == null) return null;
                        Object nonNullArg0 = arguments.get(0);
                        String param0 = nonNullArg0 instanceof String ? (String) nonNullArg0 : null;
                        if (param0 == null) {
                            throw new RunError.ParameterConversionFailure(
                                0, arguments.get(0), Reflection.getOrCreateKotlinClass(String.class).toString());
                        }
                        return SharedState.this.writeLazy(param0);
                    }
                };
            default:
                // An unknown name resolves to null rather than throwing.
                return null;
        }
    }

    public final Set<String> getAccessedKeys() {
        return _accessedKeys;
    }

    @Override
    public Object value(List<String> names) throws EvaluationError.EmptyName {
        return EvaluationNamespace.super.value(names);
    }
}
