/*
 * Holds one attachment record as display-ready strings and tells registered listeners when a
 * property changes. The map constructor takes the name-value pairs that AttachmentParser collects
 * from one attachment element. From them it turns the raw byte count into a localized size label,
 * picks a fallback file name and an icon through AttachmentUtil, and adds a scheme to URLs that
 * lack one. The setters fire change events through one shared PropertyChangeSupport, except
 * setFileIcon, which fires none.
 */
package oracle.apps.fnd.mobile.attachment.entity;

import java.util.HashMap;

import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.PropertyChangeSupport;
import oracle.adfmf.util.Utility;
import oracle.apps.fnd.mobile.attachment.util.AttachmentUtil;

public class Attachment {
    /**
     * Events carry the field name as the property name, for example "fileName", so listeners must
     * match on those exact strings.
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private String documentId;
    /**
     * Holds the formatted label from calcSize, not a number, once built from a map.
     */
    private String documentSize;
    private String title;
    private String description;
    private String datatypeInternalName;
    private String fileName;
    private String attachedByName;
    private String fileUrl;
    private String lastUpdateDate;
    /**
     * Resource path of the icon image that AttachmentUtil.getImage returns.
     */
    private String fileIcon;

    public Attachment() {
    }
    
    /**
     * Keys are upper-case column names, and a missing key leaves its field null. DOCUMENT_SIZE
     * must be present and a plain long: calcSize parses it, and a NumberFormatException ends
     * construction.
     */
    public Attachment(HashMap<String, String> nameVlaues) {
        this.documentId = nameVlaues.get("ATTACHED_DOCUMENT_ID");
        this.documentSize = calcSize(nameVlaues.get("DOCUMENT_SIZE"));
        this.title = nameVlaues.get("TITLE");
        this.description =nameVlaues.get("DESCRIPTION");
        this.datatypeInternalName =nameVlaues.get("DATATYPE_INTERNAL_NAME");
        this.fileName = nameVlaues.get("FILE_NAME");
        // A null or blank FILE_NAME falls back to DATATYPE_NAME.
        if (null == this.fileName || this.fileName.trim().length() == 0) {
            this.fileName = nameVlaues.get("DATATYPE_NAME");
        }
        // The icon is chosen before the title fallback below. A record with neither file name nor
        // datatype name therefore gets its icon from the datatype alone, or the generic one, and
        // never from the title.
        this.fileIcon = AttachmentUtil.getImage(this.fileName, this.datatypeInternalName);
        // A name that is still empty finally takes the raw title, which may itself be null.
        if(Utility.isEmpty(this.fileName))
          this.fileName =this.title;
        
        this.attachedByName = nameVlaues.get("ATTACHED_BY_NAME");
        this.fileUrl = nameVlaues.get("FILE_URL");
        if (this.fileUrl != null && !this.fileUrl.startsWith("http")) {
            this.fileUrl = "http://" + this.fileUrl;
        }
        this.lastUpdateDate = nameVlaues.get("LAST_UPDATE_DATE");
        
    }
    
    /**
     * Limits are inclusive and the division is integer division: 1024 stays in bytes, 2048 gives 2
     * with the KB key, 1048576 gives 1024 KB, and 3000000 gives 2 MB. The number shown is passed
     * as the message argument and only the formatted label is returned.
     */
    private String calcSize(String _documentSize) {
        
        long size = Long.parseLong(_documentSize);
        long calcSize = 0;
        String units = "";
        StringBuffer sb = new StringBuffer();
        
        if(size <= 1024) {
            calcSize =  size;           
            units = AttachmentUtil.getCommonLocaleValue("CC_ATCH_BYTES", size+"");  
        } 
        else if (size <= 1048576) {
            calcSize = size/1024;       
            units = AttachmentUtil.getCommonLocaleValue("CC_ATCH_KB", calcSize+"");  
        }
        else if (size > (1048576)) {
            calcSize =  size /1048576;
            units = AttachmentUtil.getCommonLocaleValue("CC_ATCH_MB", calcSize+"");  
        }
                
        return units;
    }

    public void setDatatypeInternalName(String value) {
        String oldValue = this.datatypeInternalName;
        this.datatypeInternalName = value;
        propertyChangeSupport.firePropertyChange("datatypeInternalName", oldValue, value);    
    }

    public String getDatatypeInternalName() {
        return datatypeInternalName;
    }

    public void setDocumentId(String value) {
        String oldValue = this.documentId;
        this.documentId = value;
        propertyChangeSupport.firePropertyChange("documentId", oldValue, value);    
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentSize(String value) {
        String oldValue = this.documentSize;
        this.documentSize = value;
        propertyChangeSupport.firePropertyChange("documentSize", oldValue, value);    
    }

    public String getDocumentSize() {
        return documentSize;
    }

    public void setTitle(String value) {
        String oldValue = this.title;
        this.title = value;
        propertyChangeSupport.firePropertyChange("title", oldValue, value);    
    }

    public String getTitle() {
        // Null or blank titles read as "-". The constructor copies the raw field, not this value,
        // into fileName.
        if (null == this.title || this.title.trim().length() == 0) {
            return "-";
        }
        return title;
    }

    public void setDescription(String value) {
        String oldValue = this.description;
        this.description = value;
        propertyChangeSupport.firePropertyChange("description", oldValue, value);    
    }

    public String getDescription() {
        return description;
    }

    public void setFileName(String value) {
        String oldValue = this.fileName;
        this.fileName = value;
        propertyChangeSupport.firePropertyChange("fileName", oldValue, value);    
    }

    public String getFileName() {
        return fileName;
    }

    public void setAttachedByName(String value) {
        String oldValue = this.attachedByName;
        this.attachedByName = value;
        propertyChangeSupport.firePropertyChange("attachedByName", oldValue, value);    
    }

    public String getAttachedByName() {
        return attachedByName;
    }

    public void setFileUrl(String value) {
        String oldValue = this.fileUrl;
        this.fileUrl = value;
        propertyChangeSupport.firePropertyChange("fileUrl", oldValue, value);    
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setLastUpdateDate(String value) {
        String oldValue = this.lastUpdateDate;
        this.lastUpdateDate = value;
        propertyChangeSupport.firePropertyChange("lastUpdateDate", oldValue, value);    
    }

    public String getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void addPropertyChangeListener(PropertyChangeListener
                                          l) {
        this.propertyChangeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener
                                             l) {
        this.propertyChangeSupport.removePropertyChangeListener(l);
    }

    /**
     * Unlike the other setters, this fires no change event, so listeners are not told of icon
     * changes.
     */
    public void setFileIcon(String fileIcon) {
        this.fileIcon = fileIcon;
    }

    public String getFileIcon() {
        return fileIcon;
    }
}
