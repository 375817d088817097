// Stand-in for the platform class kd.bos.exception.KDBizException: a business error the platform shows to the person.
package kd.bos.exception;

public class KDBizException extends KDException {
    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(message);
    }
}
