/*
 * Backs the approvals settings screen. load reads the stored default page and grouping through
 * ApprovalsDB, falling back to "OPEN_NOTIFICATIONS_KEY" and "sentDate", and uses the favorites
 * list as the page choices. The default-page and grouping setters save to PreferenceStore under
 * "APPROVALS" before notifying listeners. goToFeature opens a feature whose id comes from
 * pageFlowScope.
 */
package oracle.apps.fnd.mobile.settings;

import java.util.ArrayList;

import oracle.adfmf.amx.event.ActionEvent;
import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.PropertyChangeSupport;
import oracle.adfmf.javax.faces.model.SelectItem;
import oracle.apps.fnd.mobile.approvals.util.ApprovalsDB;
import oracle.apps.fnd.mobile.approvals.util.ApprovalsUtil;
import oracle.apps.fnd.mobile.common.db.DAOConstants;
import oracle.apps.fnd.mobile.common.utils.AppLogger;
import oracle.apps.fnd.mobile.common.utils.AppsUtil;
import oracle.apps.fnd.mobile.common.utils.PreferenceStore;

public class SettingsBean {
    private String groupBy;
    private String defaultPage;
    private ArrayList<SelectItem> defaultPageList = new ArrayList<SelectItem>();
    private transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private String taskFlowId;

    public SettingsBean() {
    }


    /**
     * Fields are assigned directly, not through the setters, so loading writes nothing back and
     * fires no events for defaultPage or groupBy. If an exception occurs, it is only logged, and
     * any fields not yet assigned keep their earlier values.
     */
    public void load() {
        try {
            defaultPage = ApprovalsDB.getPreferenceValue("APPROVALS_DEFAULT_PAGE", "OPEN_NOTIFICATIONS_KEY");
            groupBy = ApprovalsDB.getPreferenceValue("APPROVALS_GROUP_BY", "sentDate");
            setDefaultPageList(ApprovalsDB.getFavorites());
        }catch (Exception e) {
            AppLogger.logError(SettingsBean.class, "load", AppsUtil.message(e));
        }
    }

    public void setDefaultPage(String defaultPage) {
        String oldDefaultPage = this.defaultPage;
        this.defaultPage = defaultPage;
        // Saves the preference, then records the page as the current user's default feature.
        // Listeners hear of the change only after both calls return.
        PreferenceStore.setPreference(null, "APPROVALS", "APPROVALS_DEFAULT_PAGE", this.defaultPage, DAOConstants.ENGLISH_LANGUAGE_CODE);
        PreferenceStore.setDefaultFeature(AppsUtil.getCurrentUserName(), this.defaultPage);

        propertyChangeSupport.firePropertyChange("defaultPage", oldDefaultPage, defaultPage);
    }

    public String getDefaultPage() {
        return defaultPage;
    }

    public void setDefaultPageList(ArrayList<SelectItem> defaultPageList) {
        ArrayList<SelectItem> oldDefaultPageList = this.defaultPageList;
        this.defaultPageList = defaultPageList;
        propertyChangeSupport.firePropertyChange("defaultPageList", oldDefaultPageList, defaultPageList);
    }

    public ArrayList<SelectItem> getDefaultPageList() {
        return defaultPageList;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }

    public void setGroupBy(String groupBy) {
        String oldGroupBy = this.groupBy;
        this.groupBy = groupBy;
        // A save failure is rethrown as an AdfException after the field has already changed, so
        // the application scope and listeners are left unupdated.
        try {
            PreferenceStore.setPreference(null, "APPROVALS", "APPROVALS_GROUP_BY", this.groupBy, DAOConstants.ENGLISH_LANGUAGE_CODE);
        }catch (Exception e) {
         throw new AdfException( "Error in saving GroupBy:"+e.getMessage(),"ERROR");   
        }
        // Copies the value into application scope so that EL reading #{applicationScope.groupBy}
        // sees it.
        ApprovalsUtil.setELString("#{applicationScope.groupBy}", this.groupBy);

        propertyChangeSupport.firePropertyChange("groupBy", oldGroupBy, groupBy);
    }

    public String getGroupBy() {
        return groupBy;
    }
    
    public void goToFeature(ActionEvent actionEvent){
        String goToFeature = ApprovalsUtil.getELString("#{pageFlowScope.goToFeature}");
        // Resetting before navigating shows the feature from its start rather than where it was
        // left.
        AdfmfContainerUtilities.resetFeature(goToFeature, false);
        AdfmfContainerUtilities.gotoFeature(goToFeature);
    }

    public void setTaskFlowId(String taskFlowId) {
        this.taskFlowId = taskFlowId;
    }

    /**
     * Ignores the field set by setTaskFlowId and returns the fixed server-details task flow path.
     */
    public String getTaskFlowId() {
        return "/EBSComponents/ebs-ServerDetails-task-flow.xml";
    }
}
