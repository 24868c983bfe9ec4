package oracle.apps.fnd.mobile.approvals.attachment;

import java.util.HashMap;

/**
 * One attachment of a workflow notification: an FND attachment ("fnd") read from the upper-case
 * element names of a fnd_attachment, or a workflow document attribute ("wf") read from a
 * wf_attachment. Values are trimmed.
 */
public class WFAttachment {
    private String attachmentType;
    private String documentId;
    private String title;
    private String description;
    private String datatypeInternalName;
    private String fileName;
    private String fileUrl;

    public WFAttachment(HashMap<String, String> map) {
        this.attachmentType = "fnd";
        this.documentId = value(map, "DOCUMENT_ID");
        this.title = value(map, "TITLE");
        this.description = value(map, "DESCRIPTION");
        this.datatypeInternalName = value(map, "DATATYPE_INTERNAL_NAME");
        this.fileName = value(map, "FILE_NAME");
        this.fileUrl = value(map, "FILE_URL");
    }

    /**
     * A document attribute: its internal NAME identifies it on download, DISPLAY_NAME is its title.
     */
    public WFAttachment(HashMap<String, String> map, String attachmentType) {
        this.attachmentType = attachmentType;
        this.documentId = value(map, "NAME");
        this.title = value(map, "DISPLAY_NAME");
        this.fileName = this.title;
    }

    private static String value(HashMap<String, String> map, String key) {
        String value = map.get(key);
        return value == null ? "" : value.trim();
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDatatypeInternalName() {
        return datatypeInternalName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
