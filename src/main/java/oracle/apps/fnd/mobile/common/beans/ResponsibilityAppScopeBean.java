package oracle.apps.fnd.mobile.common.beans;

/**
 * Application-scope bean holding the responsibility in use and the name the pages show for it.
 */
public class ResponsibilityAppScopeBean {
    private static ResponsibilityBean currentResponsibilityBean;
    private String respDisplayName = "";

    public ResponsibilityAppScopeBean() {
        super();
    }

    /**
     * Null clears the responsibility in use.
     */
    public static void setCurrentResponsibilityBean(ResponsibilityBean responsibilityBean) {
        currentResponsibilityBean = responsibilityBean;
    }

    public void setRespDisplayName(String respDisplayName) {
        this.respDisplayName = respDisplayName;
    }

    public String getRespDisplayName() {
        return respDisplayName;
    }
}
