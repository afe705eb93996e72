/*
 * Creates the main dispatcher from a chosen factory and handles the case where none can be made.
 * Every createMissingDispatcher overload ends by throwing: either the given cause, rethrown as is,
 * or the IllegalStateException from missingMainDispatcherError. isMissing tells a placeholder from
 * a real dispatcher by checking whether its immediate form is a MissingMainCoroutineDispatcher.
 */
package dispatch.main;

import kotlin.KotlinNothingValueException;
import kotlinx.coroutines.MainCoroutineDispatcher;

import java.util.List;

/**
 * Helpers for creating the main dispatcher and reporting a missing one.
 */
public abstract class MainDispatchers {
    static MissingMainCoroutineDispatcher createMissingDispatcher(Throwable cause, String hintOnError) {
        if (cause != null) {
            // sneakyThrow is typed to RuntimeException here, so a checked cause can be thrown
            // without a throws clause. The original object is thrown, not a wrapper around it.
            throw MainDispatchers.<RuntimeException>sneakyThrow(cause);
        }
        missingMainDispatcherError();
        // missingMainDispatcherError always throws, so this line only satisfies the compiler's
        // need for a throw or return.
        throw new KotlinNothingValueException();
    }

    static MissingMainCoroutineDispatcher createMissingDispatcher(Throwable cause) {
        return createMissingDispatcher(cause, null);
    }

    static MissingMainCoroutineDispatcher createMissingDispatcher() {
        return createMissingDispatcher(null, null);
    }

    public static final boolean isMissing(MainCoroutineDispatcher dispatcher) {
        return dispatcher.getImmediate() instanceof MissingMainCoroutineDispatcher;
    }

    public static final Void missingMainDispatcherError() {
        throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
    }

    public static final MainCoroutineDispatcher tryCreateDispatcher(MainDispatcherFactory factory, List<MainDispatcherFactory> allFactories) {
        try {
            return factory.createDispatcher(allFactories);
        } catch (Throwable e) {
            // e is never null here, so createMissingDispatcher rethrows it. A failing factory's
            // exception therefore reaches the caller unchanged.
            return createMissingDispatcher(e, factory.hintOnError());
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, so it never fails, and the throwable propagates
        // as its real type.
        throw (T) thrown;
    }
}
