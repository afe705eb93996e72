package dispatch.main;

import kotlinx.coroutines.MainCoroutineDispatcher;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Factory for the main dispatcher, loaded through {@link java.util.ServiceLoader}.
 */
public interface MainDispatcherFactory {
    /**
     * Creates the main dispatcher.
     *
     * @param allFactories All factories that were loaded.
     * @return Instance of the main dispatcher
     */
    MainCoroutineDispatcher createDispatcher(List<MainDispatcherFactory> allFactories)
            throws IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException;

    /**
     * Hint passed along when creating the dispatcher fails.
     */
    String hintOnError();

    /**
     * Priority used to choose among the loaded factories; the highest one is used.
     */
    int loadPriority();
}
