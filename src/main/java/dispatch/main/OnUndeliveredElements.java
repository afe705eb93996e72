package dispatch.main;

import kotlin.ExceptionsKt;
import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

/**
 * Helpers for running the handler of elements that were not delivered.
 */
public abstract class OnUndeliveredElements {
    /**
     * The returned function ignores the throwable it receives and only runs the handler for
     * element.
     */
    public static <E> Function1<Throwable, Unit> handlerWithContext(Function1<E, Unit> handler, E element, CoroutineContext context) {
        return cause -> {
            callUndeliveredHandler(handler, element, context);
            return Unit.INSTANCE;
        };
    }

    /**
     * Invokes the handler and reports a failure of it to the given context.
     */
    public static <E> void callUndeliveredHandler(Function1<E, Unit> handler, E element, CoroutineContext context) {
        // Starting from null, any handler failure becomes a new exception that goes to the
        // context's exception handling; a handler that returns normally reports nothing.
        UndeliveredElementException undeliveredException = callUndeliveredHandlerSafely(handler, element, null);
        if (undeliveredException != null) {
            CoroutineExceptionHandlerKt.handleCoroutineException(context, undeliveredException);
        }
    }

    /**
     * Invokes the handler and returns the exception to report, if any.
     *
     * @param handler Handler for the element.
     * @param element Element passed to the handler.
     * @param undeliveredException Previously thrown exception that was not handled yet.
     * @return {@code undeliveredException} if the handler succeeds or if it gets the handler's
     * failure added as suppressed; otherwise a new {@link UndeliveredElementException}.
     */
    public static <E> UndeliveredElementException callUndeliveredHandlerSafely(
            Function1<E, Unit> handler,
            E element,
            UndeliveredElementException undeliveredException) {
        // Passing an earlier result back in gathers several failures into one exception, with the
        // later ones added as suppressed.
        try {
            handler.invoke(element);
            return undeliveredException;
        } catch (Throwable e) {
            // If the handler rethrows the very throwable already held as the cause, a fresh
            // wrapper is built instead of listing it as suppressed on its own wrapper.
            if (undeliveredException != null && undeliveredException.getCause() != e) {
                ExceptionsKt.addSuppressed(undeliveredException, e);
                return undeliveredException;
            }
            // The message uses the element's toString.
            return new UndeliveredElementException("Exception in undelivered element handler for " + element, e);
        }
    }

    public static <E> UndeliveredElementException callUndeliveredHandlerSafely(Function1<E, Unit> handler, E element) {
        return callUndeliveredHandlerSafely(handler, element, null);
    }
}
