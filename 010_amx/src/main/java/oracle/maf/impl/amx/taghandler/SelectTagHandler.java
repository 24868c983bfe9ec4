/*
 * Builds the required-field validation message for a select by prefixing the localized message
 * with the node's label.
 */
package oracle.maf.impl.amx.taghandler;

import oracle.adfmf.util.Utility;
import oracle.maf.api.amx.Node;

public class SelectTagHandler extends InputTagHandler {
    @Override
    protected String getRequiredValidationMessage(Node node) {
        String label = (String) node.getAttribute("label");
        String message = Utility.getResourceString("oracle.adfmf.resource.AMXInfoBundle", "ADF-MF-40030");
        if (label == null) {
            return message;
        } else {
            // Example: label "Country" gives "Country: " followed by the message; the capacity
            // covers the label, the two-character separator and the message.
            return new StringBuilder(label.length() + 2 + message.length()).append(label)
                                                                           .append(": ")
                                                                           .append(message).toString();
        }
    }
}
