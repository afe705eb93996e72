/*
 * Exercises two parts of dispatch.main from the caller's side. The first is MainDispatcherLoader's
 * static dispatcher, which here runs blocks on the "example-main" thread of
 * ExampleMainDispatcherFactory. The second is OnUndeliveredElements, which routes a failing
 * handler's exception to the context's CoroutineExceptionHandler. Recorder is that handler, and
 * because it is a context element it is passed directly as the context.
 */
package dispatch.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import kotlin.Unit;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.MainCoroutineDispatcher;

import org.junit.Test;

import java.util.concurrent.CompletableFuture;

/**
 * The README's dispatch.main examples: a caller's main dispatcher, and an undelivered element.
 */
public class DispatchExampleTest {

    /** Collects what reaches a coroutine context's exception handler. */
    static class Recorder extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
        Throwable handled;

        Recorder() {
            // Registering under CoroutineExceptionHandler.Key is what lets the code under test
            // find this element in the context.
            super(CoroutineExceptionHandler.Key);
        }

        @Override
        public void handleException(CoroutineContext context, Throwable exception) {
            handled = exception;
        }
    }

    @Test
    public void loaderHoldsTheDispatcherOfTheRegisteredFactory() throws Exception {
        MainCoroutineDispatcher main = MainDispatcherLoader.dispatcher;
        CompletableFuture<String> ranOn = new CompletableFuture<>();
        // The block runs on the dispatcher's thread and get waits for it, so the name compared
        // below is that thread's name.
        main.dispatch(EmptyCoroutineContext.INSTANCE, () -> ranOn.complete(Thread.currentThread().getName()));
        System.out.println("Main dispatcher " + main + " ran a block on thread " + ranOn.get());
        assertEquals("example-main", ranOn.get());
        assertFalse(MainDispatchers.isMissing(main));
    }

    @Test
    public void aFailingUndeliveredHandlerIsReportedToTheContext() {
        Recorder recorder = new Recorder();
        OnUndeliveredElements.callUndeliveredHandler(element -> {
            // The handler's own exception becomes the cause, and the recorder receives a wrapper
            // that names the element.
            throw new IllegalStateException("cannot release " + element);
        }, "order-7", recorder);
        System.out.println("Reported: " + recorder.handled + ", caused by " + recorder.handled.getCause());
        assertEquals(UndeliveredElementException.class, recorder.handled.getClass());
        assertEquals("Exception in undelivered element handler for order-7", recorder.handled.getMessage());

        // This is cleared first, so the final assertNull proves that the second handler reported
        // nothing.
        recorder.handled = null;
        StringBuilder released = new StringBuilder();
        // Invoking the returned function runs the handler on "order-8"; the RuntimeException
        // passed in is not reported to the context.
        OnUndeliveredElements.handlerWithContext((String element) -> {
            released.append(element);
            return Unit.INSTANCE;
        }, "order-8", recorder).invoke(new RuntimeException("ignored"));
        assertEquals("order-8", released.toString());
        assertNull(recorder.handled);
    }
}
