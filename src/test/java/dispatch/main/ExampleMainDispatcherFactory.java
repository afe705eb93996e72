/*
 * Supplies the main dispatcher that the loader picks up in tests. createDispatcher ignores the
 * other factories and returns a ThreadDispatcher that queues every block on one daemon thread
 * named "example-main". The dispatcher's toString is that name, which the tests read to tell which
 * factory won.
 */
package dispatch.main;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.MainCoroutineDispatcher;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A caller's factory, as the README shows it: its dispatcher runs blocks on one "main" thread.
 */
public class ExampleMainDispatcherFactory implements MainDispatcherFactory {

    static class ThreadDispatcher extends MainCoroutineDispatcher {
        final String name;
        private final ExecutorService thread;

        ThreadDispatcher(String name) {
            this.name = name;
            this.thread = Executors.newSingleThreadExecutor(task -> {
                Thread main = new Thread(task, name);
                // A daemon thread does not keep the JVM alive once the tests finish.
                main.setDaemon(true);
                return main;
            });
        }

        @Override
        public MainCoroutineDispatcher getImmediate() {
            // There is no separate immediate path: immediate dispatch also goes through the
            // executor.
            return this;
        }

        @Override
        public void dispatch(CoroutineContext context, Runnable block) {
            thread.execute(block);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    @Override
    public MainCoroutineDispatcher createDispatcher(List<MainDispatcherFactory> allFactories) {
        return new ThreadDispatcher("example-main");
    }

    @Override
    public String hintOnError() {
        return null;
    }

    @Override
    public int loadPriority() {
        return 0;
    }
}
