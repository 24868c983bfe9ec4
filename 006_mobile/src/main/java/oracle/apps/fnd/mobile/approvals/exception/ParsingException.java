/*
 * Checked exception with no state of its own; each constructor passes its arguments unchanged to
 * the matching Exception constructor, including the one that sets suppression and a writable stack
 * trace.
 */
package oracle.apps.fnd.mobile.approvals.exception;

public class ParsingException extends Exception{
    public ParsingException(String string,
                            Throwable throwable,
                            boolean b,
                            boolean b1) {
        super(string, throwable, b, b1);
    }
    public ParsingException(Throwable throwable) {
        super(throwable);
    }
    public ParsingException(String string, Throwable throwable) {
        super(string, throwable);
    }
    public ParsingException(String string) {
        super(string);
    }
    public ParsingException() {
        super();
    }
}
