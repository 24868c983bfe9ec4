/*
 * Backs the attachment screens. It lists the attachments of the record whose entity name and key
 * values sit in application scope, fetches text or URL content for the selected document, and
 * hands file documents to a container JavaScript function for display. getAttachments caches the
 * parsed list and calls the server again only when the six lookup values differ from the last ones
 * used, kept in mapIn. A parse failure clears mapIn so the next call retries. Page-flow values
 * such as documentId, datatypeInternalName and fileName must be set before the document methods
 * run.
 */
package oracle.apps.fnd.mobile.attachment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.PropertyChangeSupport;
import oracle.adfmf.util.Utility;
import oracle.apps.fnd.mobile.approvals.util.ApprovalsUtil;
import oracle.apps.fnd.mobile.attachment.entity.Attachment;
import oracle.apps.fnd.mobile.attachment.util.AttachmentParser;
import oracle.apps.fnd.mobile.attachment.util.AttachmentUtil;
import oracle.apps.fnd.mobile.common.utils.AppLogger;
import oracle.apps.fnd.mobile.common.utils.AppsUtil;

public class AttachmentDC {

    /**
     * Null until getAttachments first runs; afterwards holds the most recently parsed list.
     */
    private List<Attachment> attachments = null;
    /**
     * Lookup values behind the cached list, compared by map equality.
     */
    private Map<String, String> mapIn = new HashMap<String, String>();
    private int noOfAtchs = 0;
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public String getAttachmentText() {
        String documentId = AttachmentUtil.getELString("#{pageFlowScope.documentId}");
        String dataTypeName = AttachmentUtil.getELString("#{pageFlowScope.datatypeInternalName}");
        String content = null;
        String response = AttachmentUtil.getTextContent(documentId);

        if ("SHORT_TEXT".equals(dataTypeName) || "LONG_TEXT".equals(dataTypeName)) {
            content = parseText(response, "text");
        } else if ("WEB_PAGE".equals(dataTypeName)) {
            content = parseText(response, "url");
            if (content != null && !content.startsWith("http")) {
                content = "http://" + content;
            }
        }
        return content;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }

    public void setNoOfAtchs(int noOfAtchs) {
        this.noOfAtchs = noOfAtchs;
    }

    /**
     * The count comes from the loaded list and triggers a fetch on first use.
     */
    public int getNoOfAtchs() {
        if (attachments == null)
            getAttachments();
        return attachments.size();
    }

    public Attachment[] getAttachments() {
        Map<String, String> mapNewIn = new HashMap<String, String>();
        mapNewIn.put("entity_name",
                         AttachmentUtil.getELString("#{applicationScope.entityName}"));
        mapNewIn.put("pk1_value",
                     AttachmentUtil.getELString("#{applicationScope.pk1value}"));
        mapNewIn.put("pk2_value",
                     AttachmentUtil.getELString("#{applicationScope.pk2value}"));
        mapNewIn.put("pk3_value",
                     AttachmentUtil.getELString("#{applicationScope.pk3_value}"));
        mapNewIn.put("pk4_value",
                     AttachmentUtil.getELString("#{applicationScope.pk4_value}"));
        mapNewIn.put("pk5_value",
                     AttachmentUtil.getELString("#{applicationScope.pk5_value}"));

        // Equality compares all six entries, including null values. A change to any one key value,
        // for example pk1_value, starts a new listAttachments call and reparse.
        if (!mapNewIn.equals(mapIn)) {
            mapIn = mapNewIn;
            String response = AttachmentUtil.listAttachments(mapNewIn);
            attachments = parseData(response);
        }

        return attachments.toArray(new Attachment[attachments.size()]);
    }

    /**
     * Any parsing failure is logged and yields an empty list, which is refetched on the next call.
     */
    private List<Attachment> parseData(String response) {
        AttachmentParser attachmentParser = null;
        List<Attachment> attachmentList = new ArrayList<Attachment>();

        try {
            attachmentParser = new AttachmentParser(response);
            attachmentList = attachmentParser.getAttachmentList();
        } catch (Exception e) {
            AppLogger.logError(AttachmentDC.class, "parseData",
                               AppsUtil.message(e));
            mapIn = new HashMap<String, String>();
        }

        return attachmentList;
    }

    private String parseText(String response,
                             String tag) {
        AttachmentParser attachmentParser = null;
        String attachmentText = null;

        try {
            attachmentParser = new AttachmentParser(response);
            attachmentText = attachmentParser.getAttachmentText(tag);
        } catch (Exception e) {
            AppLogger.logError(AttachmentDC.class, "parseText",
                               AppsUtil.message(e));
        }

        return attachmentText;
    }

    /**
     * Downloads the page-flow file for documentId, logs the local URL, and passes it to the
     * container function secureDisplayFileFromJavaBean. Any failure is logged and rethrown as an
     * AdfException carrying the localized GENERIC_ERROR text.
     */
    private void showNonTextDocument() {
        try {

            String fileName = AttachmentUtil.getELString("#{pageFlowScope.fileName}");
            String fileURL =
                 AttachmentUtil.downloadFile(AttachmentUtil.getELString("#{pageFlowScope.documentId}"),
                                             fileName);
            AppLogger.logError(AttachmentDC.class, "showNonTextDocument()",
                               "Attachment File URL: " + fileURL);
            AdfmfContainerUtilities.invokeContainerJavaScriptFunction(AdfmfJavaUtilities.getFeatureId(),
                                                                      "secureDisplayFileFromJavaBean",
                                                                      new Object[] { fileURL });
        } catch (Exception e) {
            AppLogger.logError(AttachmentDC.class, "showNonTextDocument",
                               AppsUtil.message(e));
            throw new AdfException(ApprovalsUtil.getLocaleValue("GENERIC_ERROR"),
                                   "ERROR");
        }
    }

    /**
     * FILE documents are displayed through the container and return an empty outcome. Every other
     * type returns the outcome "text".
     */
    public String showDocument() {
        String dataTypeName = AttachmentUtil.getELString("#{pageFlowScope.datatypeInternalName}");
        if ("FILE".equals(dataTypeName)) {
            showNonTextDocument();
        } else {
            return "text";
        }
        return "";
    }

    /**
     * Returns "Y" when the application-scope txnTitle is null or empty, and "N" otherwise.
     */
    public String getTitleEmpty() {
        return (Utility.isEmpty(AttachmentUtil.getELString("#{applicationScope.txnTitle}")) ?
                "Y" : "N");
    }

    /**
     * Opens the page-flow url in the in-app browser for the current feature.
     */
    public void openURL() {
        AppsUtil.openURLInAppBrowser(AdfmfJavaUtilities.getFeatureId(),
                                     AttachmentUtil.getELString("#{pageFlowScope.url}"));
    }

    /**
     * Removes the "attachments" folder through AppsUtil.deleteFolder.
     */
    public void deleteAttachmentsFolder() {
        AppsUtil.deleteFolder("attachments");
    }
}
