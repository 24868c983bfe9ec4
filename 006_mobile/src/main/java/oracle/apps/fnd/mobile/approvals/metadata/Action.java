/*
 * Mutable holder for one response option on a notification: its response code and type, the
 * attribute used as its label, display settings (style, three image paths, cell width) and a
 * navigation target in to. Notification.readValidActions and getMoreActions fill in the display
 * settings and the target on instances they receive or build.
 */
package oracle.apps.fnd.mobile.approvals.metadata;

public class Action {
    
    public Action() {
    }
    
    private String resultAttribute;
    private String responseType;
    private String responseCode;
    private String style;
    private String image;
    private String imageInline;
    private String imageMoreActions;
    /**
     * Percent width string shared by the footer actions in one row, such as "50%" when two of them
     * are present, set by Notification.readValidActions.
     */
    private String cellWidth;
    /**
     * Navigation outcome such as respond, reassign or moreInfo, as Notification assigns it.
     */
    private String to;
    
    public void setCellWidth(String cellWidth) {
        this.cellWidth = cellWidth;
    }
    public String getCellWidth() {
        return cellWidth;
    }
    public void setImageMoreActions(String imageMoreActions) {
        this.imageMoreActions = imageMoreActions;
    }
    public String getImageMoreActions() {
        return imageMoreActions;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTo() {
        return to;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getStyle() {
        return style;
    }
    /**
     * Sets only the three response fields, so every display field stays null until set;
     * Notification builds its Request Information action this way with a localized label as
     * resultAttribute.
     */
    public Action(String responsCode,
                  String responsType,
                  String resultAttribute) {
        this.responseCode = responsCode;
        this.responseType = responsType;
        this.resultAttribute = resultAttribute;
    }
    public void setResultAttribute(String resultAttribute) {
        this.resultAttribute = resultAttribute;
    }
    public String getResultAttribute() {
        return resultAttribute;
    }
    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }
    public String getResponseType() {
        return responseType;
    }
    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }
    public String getResponseCode() {
        return responseCode;
    }

    public void setImageInline(String imageInline) {
        this.imageInline = imageInline;
    }

    public String getImageInline() {
        return imageInline;
    }
}
