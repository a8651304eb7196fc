/*
 * Exposes analytics to the expression evaluator as a namespace with a single member, sendOnTap.
 * That member is a callable that turns an event name into a deferred tap action. Evaluating it
 * writes nothing; the event goes through the injected EventWriter only when the returned
 * TapAction's function runs, once per run.
 */
package fi.selbenix.maggio.library.n3k;

import fi.selbenix.common.analytics.Event;
import fi.selbenix.common.analytics.EventWriter;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.internal.Reflection;

public final class Analytics implements EvaluationNamespace {
    private final EventWriter eventWriter;

    public Analytics(EventWriter eventWriter) {
        this.eventWriter = eventWriter;
    }

    @Override
    public Object get(String memberName) {
        if (memberName.equals("sendOnTap")) {
            final Analytics receiver = this;
            return new AnyFunc() {
                @Override
                public final Object run(List<? extends Object> parameters) throws RunError.BadNumberOfArguments, RunError.ParameterConversionFailure {
                    // Exactly one argument is required; for example, two arguments throw
                    // BadNumberOfArguments with expected 1 and actual 2.
                    if (parameters.size() != 1) {
                        throw new RunError.BadNumberOfArguments(1, parameters.size());
                    } else {
                        // A null name yields null rather than an action or an error.
                        if (parameters.get(0) == null) {
                            return null;
                        }
                        Object param = parameters.get(0);
                        String name = param instanceof String ? (String) param : null;
                        if (name == null) {
                            // A non-String argument, such as a number, fails conversion at
                            // parameter index 0 and is reported against the Kotlin String class.
                            throw new RunError.ParameterConversionFailure(0, parameters.get(0), Reflection.getOrCreateKotlinClass(String.class).toString());
                        } else {
                            return receiver.sendLazy(name);
                        }
                    }
                }
            };
        } else {
            // Every other member name resolves to null.
            return null;
        }
    }

    private TapAction sendLazy(final String name) {
        return new TapAction(() -> {
            this.eventWriter.write(Event.Companion.create(name));
            return Unit.INSTANCE;
        });
    }

    @Override
    public Object value(List<String> members) throws EvaluationError.EmptyName {
        return EvaluationNamespace.super.value(members);
    }
}
