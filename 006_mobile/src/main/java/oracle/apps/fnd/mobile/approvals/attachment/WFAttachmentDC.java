/*
 * Supplies the workflow attachments of the notification whose ID sits in application scope, and
 * opens one on request. getAttachments posts a "list" request to the attachment service and parses
 * the XML reply with WFAttachmentParser. It caches the result keyed on the request map, and
 * getNoOfAtchs reuses that cache. showDocument hands "fnd" attachments to the general attachment
 * data control. It downloads any other kind through a "view" request and asks the container to
 * display the file.
 */
package oracle.apps.fnd.mobile.approvals.attachment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.java.beans.PropertyChangeSupport;
import oracle.apps.fnd.mobile.approvals.util.ApprovalsUtil;
import oracle.apps.fnd.mobile.attachment.util.AttachmentUtil;
import oracle.apps.fnd.mobile.common.utils.AppLogger;
import oracle.apps.fnd.mobile.common.utils.AppsUtil;

public class WFAttachmentDC {
    /**
     * Null until getAttachments first runs.
     */
    private List<WFAttachment> attachments = null;
    /**
     * Request map of the last list call, compared with a freshly built map to decide whether to
     * call the service again.
     */
    private Map<String, String> mapIn = new HashMap<String, String>();
    /**
     * Only set by setNoOfAtchs; getNoOfAtchs counts the cached list instead.
     */
    private int noOfAtchs = 0;
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public WFAttachmentDC() {
    }
    
    /**
     * The list is cached per notification ID, and the service is called only when the ID differs
     * from the previous request or that request failed. After the first call the list is never null, because a parse
     * failure yields an empty list.
     */
    public WFAttachment[] getAttachments() {
        Map<String, String> mapNewIn = new HashMap<String, String>();
        mapNewIn.put("notification_id",
                     AttachmentUtil.getELString("#{applicationScope.notificationID}"));

        // HashMap equality compares entries, so asking for notification "1234" twice in a row
        // skips the second service call.
        if (!mapNewIn.equals(mapIn)) {
            mapIn = mapNewIn;
            String postData = AttachmentUtil.createPostData("list", mapIn);
            String response =
                AttachmentUtil.invokeRestService("POST", "/OA_HTML/RF.jsp?function_id=WF_WL_ATTACHMENT",
                                                 postData);
            attachments = parseData(response);
        }
        return attachments.toArray(new WFAttachment[attachments.size()]);
    }

    /**
     * Failure also empties mapIn, and an empty map never equals one holding notification_id. That
     * is what makes the next getAttachments call repeat the request.
     */
    private List<WFAttachment> parseData(String response) {
        WFAttachmentParser attachmentParser = null;
        List<WFAttachment> attachmentList = new ArrayList<WFAttachment>();
        try {
            attachmentParser = new WFAttachmentParser(response);
            attachmentList = attachmentParser.getAttachmentList();
        } catch (Exception e) {
            AppLogger.logError(WFAttachmentDC.class, "parseData",
                               AppsUtil.message(e));
            mapIn = new HashMap<String, String>();
        }
        return attachmentList;
    }

    /**
     * Workflow attachments are downloaded by posting the notification ID and the page-flow
     * document ID as a "view" request. The resulting file URL is passed to the container function
     * secureDisplayFileFromJavaBean. Download or display failures are logged and rethrown as an
     * AdfException. On that path the method returns null.
     */
    public String showDocument() {
        String attachmentType =
            AppsUtil.getELString("#{pageFlowScope.attachmentType}");
        String documentId =
            AppsUtil.getELString("#{pageFlowScope.documentId}");
        String notificationId = AppsUtil.getELString("#{applicationScope.notificationID}");
        if ("fnd".equals(attachmentType)) {
            oracle.apps.fnd.mobile.attachment.AttachmentDC dc =
                new oracle.apps.fnd.mobile.attachment.AttachmentDC();
             return  dc.showDocument();
        } else {
            try {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("notification_id", notificationId);
                    map.put("doc_attribute", documentId);
                    String postData = ApprovalsUtil.createPostData("view", map);
                    String fileURL = AttachmentUtil.downloadFile("POST", "/OA_HTML/RF.jsp?function_id=WF_WL_ATTACHMENT", postData);
                    // The file URL goes through the error logger, so it is logged at error level.
                    AppLogger.logError(WFAttachmentDC.class,
                                       "showDocument()",
                                       "Attachment File URL: " + fileURL);
                    AdfmfContainerUtilities.invokeContainerJavaScriptFunction(AdfmfJavaUtilities.getFeatureId(),
                                                                              "secureDisplayFileFromJavaBean",
                                                                              new Object[] { fileURL});
                } catch (Exception e) {
                    AppLogger.logError(WFAttachmentDC.class, "showDocument",
                                       AppsUtil.message(e));
                    throw new AdfException("Error occured while downloading file.",
                                           "ERROR");
                }
        }
        return null;
    }

    public void setNoOfAtchs(int noOfAtchs) {
        this.noOfAtchs = noOfAtchs;
    }

    /**
     * Triggers the first list load when nothing is cached, then returns the list size. A failed
     * first load gives zero.
     */
    public int getNoOfAtchs() {
        if (this.attachments == null) {
            getAttachments();
        }
        return this.attachments.size();
    }
}
