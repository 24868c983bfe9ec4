package oracle.apps.fnd.mobile.common.beans;

/**
 * One responsibility of the user as listed by the responsibility picker. securityGroupId holds the
 * security group key the server returns.
 */
public class ResponsibilityBean {
    private String displayName;
    private String responsibilityId;
    private String applicationId;
    private String securityGroupId;
    private String showImg = "false";

    public ResponsibilityBean() {
        super();
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setResponsibilityId(String responsibilityId) {
        this.responsibilityId = responsibilityId;
    }

    public String getResponsibilityId() {
        return responsibilityId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setSecurityGroupId(String securityGroupId) {
        this.securityGroupId = securityGroupId;
    }

    public String getSecurityGroupId() {
        return securityGroupId;
    }

    /**
     * "true" when the picker shows the check mark on this row.
     */
    public void setShowImg(String showImg) {
        this.showImg = showImg;
    }

    public String getShowImg() {
        return showImg;
    }
}
