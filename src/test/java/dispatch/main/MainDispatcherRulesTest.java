/*
 * Checks how MainDispatcherLoader chooses a factory. Each test loads it afresh in a private class
 * loader whose service registration lists only the factories the test names. It then reads the
 * static dispatcher's name, or the failure its initializer threw. The factory classes differ only
 * in priority and in the name they give their ThreadDispatcher, so the name shows which one won
 * and how many factories it was handed. The last test covers how OnUndeliveredElements keeps one
 * wrapper across several handler failures.
 */
package dispatch.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.MainCoroutineDispatcher;

import org.junit.Test;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The loader's choice among factories, its errors, and the gathering of undelivered failures.
 */
public class MainDispatcherRulesTest {

    /**
     * These are public and static with a default constructor, as ServiceLoader needs in order to
     * create them from the registration file.
     */
    public static class Low extends ExampleMainDispatcherFactory {
        @Override
        public MainCoroutineDispatcher createDispatcher(List<MainDispatcherFactory> all) {
            return new ThreadDispatcher("low of " + all.size());
        }

        @Override
        public int loadPriority() {
            return 1;
        }
    }

    public static class HighFirst extends Low {
        @Override
        public MainCoroutineDispatcher createDispatcher(List<MainDispatcherFactory> all) {
            return new ThreadDispatcher("high-first of " + all.size());
        }

        @Override
        public int loadPriority() {
            return 3;
        }
    }

    /**
     * This has the same priority as HighFirst by inheritance; because it is listed after
     * HighFirst, it must lose the tie.
     */
    public static class HighSecond extends HighFirst {
        @Override
        public MainCoroutineDispatcher createDispatcher(List<MainDispatcherFactory> all) {
            return new ThreadDispatcher("high-second");
        }
    }

    public static class Failing implements MainDispatcherFactory {
        @Override
        public MainCoroutineDispatcher createDispatcher(List<MainDispatcherFactory> all) throws IllegalAccessException {
            // A checked exception, so the test can tell that it was rethrown unwrapped rather than
            // turned into another type.
            throw new IllegalAccessException("no main thread here");
        }

        @Override
        public String hintOnError() {
            return "a hint";
        }

        @Override
        public int loadPriority() {
            return 0;
        }
    }

    /**
     * Stubs every abstract member of MissingMainCoroutineDispatcher so that an instance of the
     * type alone can be handed to isMissing.
     */
    static class Missing extends MissingMainCoroutineDispatcher {
        @Override
        public MainCoroutineDispatcher getImmediate() {
            return this;
        }

        @Override
        public void dispatch(CoroutineContext context, Runnable block) {
        }

        @Override
        public Object delay(long time, Continuation<? super Unit> continuation) {
            return null;
        }

        @Override
        public void scheduleResumeAfterDelay(long time, CancellableContinuation<? super Unit> continuation) {
        }

        @Override
        public DisposableHandle invokeOnTimeout(long time, Runnable block, CoroutineContext context) {
            return null;
        }
    }

    private static URL location(Class<?> type) {
        return type.getProtectionDomain().getCodeSource().getLocation();
    }

    /**
     * Loads the dispatcher in a class loader of its own, in which only the given factories are
     * registered; returns its name, or throws the cause of the loader's failure.
     */
    private static String loadWith(String... factories) throws Throwable {
        Path services = Files.createTempDirectory("services");
        // This is the standard ServiceLoader registration path, holding one provider class name
        // per line.
        Path registration = services.resolve("META-INF/services/" + MainDispatcherFactory.class.getName());
        Files.createDirectories(registration.getParent());
        Files.write(registration, List.of(factories));
        // The temporary directory comes first, so findResource meets its registration before any
        // other copy on the path.
        URL[] path = {services.toUri().toURL(), location(MainDispatcherLoader.class), location(MainDispatcherRulesTest.class),
                location(Unit.class), location(MainCoroutineDispatcher.class)};
        // Using the platform class loader as parent hides the application class path.
        // MainDispatcherLoader and the factories are therefore defined again here, and its static
        // initializer runs once per call.
        try (URLClassLoader loader = new URLClassLoader(path, ClassLoader.getPlatformClassLoader()) {
            // The registration above, not the one the test resources hold.
            @Override
            public Enumeration<URL> getResources(String name) {
                URL first = findResource(name);
                return Collections.enumeration(first == null ? List.of() : List.of(first));
            }
        }) {
            // Initializing the class runs the loader's choice. The field is read by reflection
            // because the class defined here is not the one the test itself sees.
            return Class.forName(MainDispatcherLoader.class.getName(), true, loader).getField("dispatcher").get(null).toString();
        } catch (ExceptionInInitializerError error) {
            // A failing static initializer surfaces as ExceptionInInitializerError, and its cause
            // is what the tests match.
            throw error.getCause();
        }
    }

    @Test
    public void theHighestPriorityWinsAndTheFirstOfEqualOnes() throws Throwable {
        // Three factories are listed and the winner reports "of 3", so it received all of them,
        // not just itself.
        assertEquals("high-first of 3", loadWith(Low.class.getName(), HighFirst.class.getName(), HighSecond.class.getName()));
        assertEquals("low of 1", loadWith(Low.class.getName()));
    }

    @Test
    public void withNoFactoryTheDispatcherIsMissing() throws Throwable {
        try {
            loadWith();
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().startsWith("Module with the Main dispatcher is missing"));
        }
        assertTrue(MainDispatchers.isMissing(new Missing()));
        // The dispatcher seen from the test's own class loader comes from the test resources'
        // registration, so it is not the missing one.
        assertFalse(MainDispatchers.isMissing(MainDispatcherLoader.dispatcher));
    }

    @Test
    public void aFactoryFailureIsRethrownAsItIs() throws Throwable {
        try {
            loadWith(Failing.class.getName());
            fail();
        } catch (IllegalAccessException expected) {
            assertEquals("no main thread here", expected.getMessage());
        }
    }

    @Test
    public void laterHandlerFailuresAreSuppressedOnTheFirst() {
        RuntimeException first = new RuntimeException("first");
        UndeliveredElementException held = OnUndeliveredElements.callUndeliveredHandlerSafely(element -> {
            throw first;
        }, 1);
        assertSame(first, held.getCause());
        RuntimeException second = new RuntimeException("second");
        // Once a wrapper exists, a new failure is added to it as suppressed and the same wrapper
        // is returned; a handler that succeeds also returns it unchanged.
        assertSame(held, OnUndeliveredElements.callUndeliveredHandlerSafely(element -> {
            throw second;
        }, 2, held));
        assertSame(held, OnUndeliveredElements.callUndeliveredHandlerSafely(element -> Unit.INSTANCE, 3, held));
        assertEquals(List.of(second), List.of(held.getSuppressed()));

        // The very throwable already held as the cause gets a fresh wrapper.
        UndeliveredElementException fresh = OnUndeliveredElements.callUndeliveredHandlerSafely(element -> {
            throw first;
        }, 4, held);
        assertNotSame(held, fresh);
        assertSame(first, fresh.getCause());
    }
}
