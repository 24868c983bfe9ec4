package oracle.apps.fnd.mobile.common.message;

import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.PropertyChangeSupport;
import oracle.adfmf.util.Utility;
import oracle.apps.fnd.mobile.common.utils.AppsUtil;

/**
 * Backing object for the message overlay. Each setter fires a change event carrying the old and
 * new values. The event names must match the property names, or bound UI will not refresh.
 */
public class MessageAppDC {
    private transient PropertyChangeSupport propertyChangeSupport =
        new PropertyChangeSupport(this);
    private String msgType;
    private String msgText;
    /**
     * Kept as the string "true"/"false" rather than a boolean; MessageHelper passes the string
     * "true".
     */
    private String msgRendered = "false";
    private String msgStack = "";

    public void setMsgStack(String msgStack) {
        String oldMsgStack = this.msgStack;
        this.msgStack = msgStack;
        propertyChangeSupport.firePropertyChange("msgStack", oldMsgStack, msgStack);
    }

    public String getMsgStack() {
        // A null or empty stack reads as "-" so the details field is never blank. Change events
        // still carry the raw stored value.
        return Utility.isEmpty(msgStack) ? "-" : msgStack;
    }

    /**
     *  Message Type: the type of the message
     */
    public void setMsgType(String msgType) {
        String oldMsgType = this.msgType;
        this.msgType = msgType;
        propertyChangeSupport.firePropertyChange("msgType", oldMsgType, msgType);
    }

    public String getMsgType() {
        return msgType;
    }

    /**
     *  Message Text: This will contain the Message Body 
     */
    public void setMsgText(String msgText) {
        String oldMsgText = this.msgText;
        this.msgText = msgText;
        propertyChangeSupport.firePropertyChange("msgText", oldMsgText, msgText);
    }

    public String getMsgText() {
        return msgText;
    }

    /**
     *  This field is to decide whether to display the Message overlay
     */
    public void setMsgRendered(String msgRendered) {
        String oldMsgRendered = this.msgRendered;
        this.msgRendered = msgRendered;
        propertyChangeSupport.firePropertyChange("msgRendered", oldMsgRendered,
                                                 msgRendered);

    }

    public String getMsgRendered() {
        return msgRendered;
    }

    public MessageAppDC() {
        super();
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        this.propertyChangeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        this.propertyChangeSupport.removePropertyChangeListener(l);
    }

    /**
     *  @param msgType - as the type of the message which it is going to invoke
     *  @param msgText - as the content of the message which needs to be displayed in the message overlay
     *  @param msgRendered - as whether the overlay needs to be rendered
     *  @param msgStack - as the message details
     */
    public void setMessageDetails(String msgType, String msgText,
                                  String msgRendered, String msgStack) {
        // Type and text are set before msgRendered, so listeners reacting to the overlay becoming
        // visible already see the new content.
        setMsgType(msgType);
        setMsgText(msgText);
        setMsgRendered(msgRendered);
        setMsgStack(msgStack);
        

    }

    public void reset() {
        setMsgType("");
        setMsgText("");
        setMsgRendered("false");
        setMsgStack("");
    }
    
    public void reset1() {
        setMsgType("");
        setMsgText("");
        setMsgRendered("false");
        setMsgStack("");
    }
    public void resetReassignPage() {
        setMsgType("");
        setMsgText("");
        setMsgRendered("false");
        setMsgStack("");
        // Also clears the reassign page's page-flow values and turns read_only back to "false".
        AppsUtil.setELString("#{pageFlowScope.displayName}", "");
        AppsUtil.setELString("#{pageFlowScope.userName}", "");
        AppsUtil.setELString("#{pageFlowScope.read_only}", "false");
    }
    
}
