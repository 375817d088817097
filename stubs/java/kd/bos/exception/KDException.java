// Stand-in for the platform class kd.bos.exception.KDException: a platform exception with its message.
package kd.bos.exception;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KDException(String message) {
        super(message);
    }
}
