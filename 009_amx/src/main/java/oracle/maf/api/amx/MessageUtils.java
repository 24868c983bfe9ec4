package oracle.maf.api.amx;

import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;

/**
 * Utility class for the maf taghandler API.
 */
public class MessageUtils {

    /**
     * Hidden constructor
     */
    private MessageUtils() {
        super();
    }

    /**
     * Maps ADF Severity levels to a kind of Severity as
     * it is expected from the JavaScript implementation
     * for message handling.
     */
    public enum Severity {
        INFO("info"),
        WARNING("warning"),
        SEVERE("severe");

        private final String _jsSeverity;

        Severity(String jsSeverity) {
            this._jsSeverity = jsSeverity;
        }

        /**
         * Returns the severity information in the way how the JavaScript
         * implementation expects it.
         *
         * @return The JavaScript Severity
         */
        public String jsSeverity() {
            return _jsSeverity;
        }

        /**
         * This method maps either a JavaScript severity or one of the codes
         * ERROR, FATAL and WARNING to the Severity constants.
         *
         * @param value The Severity string
         * @return The interpreted Severity value, INFO if unknown or null
         */
        public static Severity getSeverity(final String value) {
            // The null check has to come before the switch, because a switch on a null String
            // throws NullPointerException. The loop below would only return false for null.
            if (value == null) {
                return INFO;
            }
            // The lower-case JavaScript names are matched first, case-sensitively, so a value from
            // jsSeverity() maps back to its own constant. Other spellings, such as "Warning",
            // reach the switch and fall back to INFO.
            for (final Severity severity : values()) {
                if (severity.jsSeverity().equals(value)) {
                    return severity;
                }
            }
            switch (value) {
                case "ERROR":
                case "FATAL":
                    return SEVERE;
                case "WARNING":
                    return WARNING;
                default:
                    return INFO;
            }
        }
    }

    /**
     * This method makes sure the message will be displayed on the client
     * UI of the current feature.
     *
     * @param severity The severity of the message
     * @param message  The message to be displayed
     */
    public static void sendMessage(final Severity severity, final String message) {
        // The severity must not be null, since jsSeverity() is called on it. The JavaScript
        // function receives the severity string first and the message second, in the current
        // feature's container.
        AdfmfContainerUtilities.invokeContainerJavaScriptFunction(AdfmfJavaUtilities.getFeatureId(), "adf.mf.api.amx.addMessage", new Object[]{severity.jsSeverity(), message});
    }

}
