package oracle.adfmf.beans;

/**
 * A bean class could not be analysed.
 */
public class IntrospectionException extends Exception {
    private static final long serialVersionUID = 1L;

    public IntrospectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
