/*
 * A runtime exception that carries a handler's failure as its cause, together with a message from
 * the caller.
 */
package dispatch.main;

/**
 * Wraps a failure of an undelivered element handler.
 */
public final class UndeliveredElementException extends RuntimeException {
    public UndeliveredElementException(String message, Throwable cause) {
        super(message, cause);
    }
}
