package oracle.apps.fnd.mobile.common.message;

import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.PropertyChangeSupport;

/**
 * Message bean for the screen. Every setter fires a change event with the old and new value, so
 * bound views pick up each field on its own.
 */
public class MessageAppDC {
    private transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private String msgType;
    private String msgText;
    /**
     * Kept as the text "false", not a boolean. reset() puts it back to the same value.
     */
    private String msgRendered = "false";
    /**
     * Starts empty, while msgType and msgText start null until first set.
     */
    private String msgStack = "";
    
    public MessageAppDC() {
    }

    public void setMsgStack(String msgStack) {
        String oldMsgStack = this.msgStack;
        this.msgStack = msgStack;
        propertyChangeSupport.firePropertyChange("msgStack", oldMsgStack, msgStack);
    }

    public String getMsgStack() {
        return msgStack;
    }
    
    public void setMsgType(String msgType) {
        String oldMsgType = this.msgType;
        this.msgType = msgType;
        propertyChangeSupport.firePropertyChange("msgType", oldMsgType, msgType);
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgText(String msgText) {
        String oldMsgText = this.msgText;
        this.msgText = msgText;
        propertyChangeSupport.firePropertyChange("msgText", oldMsgText, msgText);
    }

    public String getMsgText() {
        return msgText;
    }

    public void setMsgRendered(String msgRendered) {
        String oldMsgRendered = this.msgRendered;
        this.msgRendered = msgRendered;
        propertyChangeSupport.firePropertyChange("msgRendered", oldMsgRendered, msgRendered);
    }

    public String getMsgRendered() {
        return msgRendered;
    }
    
    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }
    
    //This MUST be used, this will update message stack to show new messages,
    //this will reset old messages
    public void setMessageDetails(String msgType, String msgText, String msgRendered, String msgStack){
        // Four separate events fire in this order, so a listener on msgStack sees type, text and
        // rendered already updated.
        setMsgType(msgType);
        setMsgText(msgText);
        setMsgRendered(msgRendered);
        setMsgStack(msgStack);
    }

    //DON't USE this, only for reference. Use setMessageDetails()
    //This will reset the message, and caller will be responsible to set message, 
    //but caller needs to be very careful, as message stack may not be shown on the screen
    public void reset() {
        // Type and text become "" here, not null as on a new instance.
        setMsgType("");
        setMsgText("");
        setMsgRendered("false");
        setMsgStack("");
    }

    //DON't USE this, only for reference. Use setMessageDetails()
    //This will reset the message, and caller will be responsible to set message, 
    //but caller needs to be very careful, as message stack may not be shown on the screen
    public void reset1() {
        setMsgType("");
        setMsgText("");
        setMsgRendered("false");
        setMsgStack("");
    }
}
