/*
 * Pair of a message type and text shown as a comment on a notification; Notification uses info,
 * warning and error as the types.
 */
package oracle.apps.fnd.mobile.approvals.metadata;

public class Comment {
    
    private String msgType;
    private String msgText;
    
    public Comment(String msgType,
                   String msgText) {
        this.msgType = msgType;
        this.msgText = msgText;
    }
    
    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }
    
    public String getMsgType() {
        return msgType;
    }
    
    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }   
    
    
    public String getMsgText() {
        return msgText;
    }
}
