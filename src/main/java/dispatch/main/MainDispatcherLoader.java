/*
 * Resolves the main coroutine dispatcher once, when this class is initialized: the static block
 * creates the singleton and stores the result of loadMainDispatcher in dispatcher. Factories are
 * found with ServiceLoader, and the one with the highest loadPriority is asked through
 * MainDispatchers to create the dispatcher. Every failure path ends in
 * MainDispatchers.createMissingDispatcher, which throws.
 */
package dispatch.main;

import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.MainCoroutineDispatcher;

import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Loads the main dispatcher from the factory with the highest priority.
 */
public final class MainDispatcherLoader {
    public static final MainDispatcherLoader INSTANCE = new MainDispatcherLoader();
    public static final MainCoroutineDispatcher dispatcher;

    static {
        // The flag is read but not used by this loader.
        SystemProps.systemProp("kotlinx.coroutines.fast.service.loader", true);
        // INSTANCE is already assigned here because static initializers run in textual order. An
        // exception that escapes loading leaves the static initializer, which the JVM reports as
        // ExceptionInInitializerError.
        dispatcher = INSTANCE.loadMainDispatcher();
    }

    private MainDispatcherLoader() {}

    private MainCoroutineDispatcher loadMainDispatcher() {
        try {
            // The interface's own class loader is passed, so the lookup does not depend on the
            // thread's context class loader. The list is materialized because the chosen factory
            // also receives every loaded factory.
            List<MainDispatcherFactory> factories = SequencesKt.toList(SequencesKt.asSequence(
                    ServiceLoader.load(MainDispatcherFactory.class, MainDispatcherFactory.class.getClassLoader()).iterator()));
            Iterator<MainDispatcherFactory> iterator = factories.iterator();
            MainDispatcherFactory best;
            if (!iterator.hasNext()) {
                best = null;
            } else {
                best = iterator.next();
                if (iterator.hasNext()) {
                    int bestPriority = best.loadPriority();
                    do {
                        MainDispatcherFactory candidate = iterator.next();
                        int priority = candidate.loadPriority();
                        // Strict comparison keeps the earlier factory on a tie: with priorities 1,
                        // 5, 5 the second factory is chosen.
                        if (bestPriority < priority) {
                            best = candidate;
                            bestPriority = priority;
                        }
                    } while (iterator.hasNext());
                }
            }
            if (best != null) {
                MainCoroutineDispatcher created = MainDispatchers.tryCreateDispatcher(best, factories);
                if (created != null) {
                    return created;
                }
            }
            // Reached when no factory was found or the factory returned null. This call throws
            // IllegalStateException, which the catch below receives and rethrows unchanged, so the
            // exception leaves this method.
            MainDispatchers.createMissingDispatcher();
            return null;
        } catch (Throwable e) {
            MainDispatchers.createMissingDispatcher(e);
            return null;
        }
    }
}
