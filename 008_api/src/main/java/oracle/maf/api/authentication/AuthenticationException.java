/*
 * Carries an authentication failure as a major/minor code pair with a wrapped cause; toString
 * reports the class name and both codes but not the message.
 */
package oracle.maf.api.authentication;

public class AuthenticationException extends Exception {
    public static final int AUTHENTICATION_ERROR = 0;
    public static final int UNKNOWN_ERROR = AUTHENTICATION_ERROR;
    public static final int INVALID_USERNAME_PASSWORD = 1;

    private static final long serialVersionUID = -6137171100297189812L;

    private final int _major;
    private final int _minor;

    public AuthenticationException(int major, int minor, Throwable t) {
        super(t);
        _major = major;
        _minor = minor;
    }

    public AuthenticationException(int major, int minor, String msg) {
        // The text becomes a plain Throwable cause, so getMessage returns that cause's toString,
        // prefixed by "java.lang.Throwable: ".
        this(major, minor, new Throwable(msg));
    }

    public int getMajor() {
        return _major;
    }

    public int getMinor() {
        return _minor;
    }

    @Override
    public String toString() {
        return new StringBuilder(getClass().getName()).append("[").append(_major).append(",").append(_minor).append("]").toString();
    }
};
