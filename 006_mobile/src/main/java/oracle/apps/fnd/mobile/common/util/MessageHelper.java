/*
 * Sets or clears the message overlay by invoking methods of the MessageAppDC data control by name,
 * passing arguments as three parallel lists of names, values and types. Any AdfInvocationException
 * is caught and dropped, so callers get no sign that the call did not run.
 */
package oracle.apps.fnd.mobile.common.util;

import java.util.ArrayList;
import java.util.List;

import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.exception.AdfInvocationException;

public class MessageHelper {
    /**
     * Passes the message fields to the MessageAppDC data control
     * so that the message is rendered
     * @param messageType
     * @param messageText
     * @param details
     */
    public void displayMessage(String messageType, String messageText, String details) {

        // Entry i of each list describes one argument, and the order must follow
        // setMessageDetails(msgType, msgText, msgRendered, msgStack).
        List pnames = new ArrayList();
        List params = new ArrayList();
        List ptypes = new ArrayList();
      
        pnames.add("msgType");
        ptypes.add(String.class);
        params.add(messageType);
        
        pnames.add("msgText");
        ptypes.add(String.class);
        params.add(messageText);

        pnames.add("msgRendered");
        ptypes.add(String.class);
        // Always the String "true", matching the String-typed msgRendered, so the overlay is
        // shown.
        params.add("true");
        
        pnames.add("msgStack");
        ptypes.add(String.class);
        params.add(details);

        try {

            AdfmfJavaUtilities.invokeDataControlMethod("MessageAppDC", null,
                                                       "setMessageDetails",
                                                       pnames, params,
                                                       ptypes);


        } catch (AdfInvocationException e) {
        }


    }

    public void reset() {

        try {
            List pnames = new ArrayList();
            List params = new ArrayList();
            List ptypes = new ArrayList();

            // The lists stay empty because reset takes no arguments.
            AdfmfJavaUtilities.invokeDataControlMethod("MessageAppDC", null,
                                                       "reset",
                                                       pnames, params,
                                                       ptypes);


        } catch (AdfInvocationException e) {
        }


    }
}
