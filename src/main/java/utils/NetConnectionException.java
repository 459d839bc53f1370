package utils;

/**
 * Thrown when a request cannot be sent or answered: connection or I/O failure, or an HTTP status
 * outside 2xx.
 */
public class NetConnectionException extends Exception {

    public NetConnectionException(String message) {
        super(message);
    }

    public NetConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
