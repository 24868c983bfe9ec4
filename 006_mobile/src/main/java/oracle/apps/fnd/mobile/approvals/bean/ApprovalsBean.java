package oracle.apps.fnd.mobile.approvals.bean;

import java.util.ArrayList;
import java.util.List;

import oracle.adfmf.amx.event.ActionEvent;
import oracle.adfmf.amx.event.ValueChangeEvent;
import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.PropertyChangeSupport;
import oracle.adfmf.util.Utility;
import oracle.apps.fnd.mobile.approvals.util.ApprovalsUtil;
import oracle.apps.fnd.mobile.common.util.MessageHelper;
import oracle.apps.fnd.mobile.common.utils.AppLogger;
import oracle.apps.fnd.mobile.common.utils.AppsUtil;

/**
 * Cotext parameter : #{applicationScope.PUSH_FEATURE} needs to be set when this class is used on the push notifications feature
 */

public class ApprovalsBean {

    //Supporting Adding and Removing PropertyChangeListeners
    private transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }

    /**
     * Resets messages, then calls ApprovalsDC.search with no arguments. One empty list serves as
     * names, values and types. Failures are only logged.
     */
    public void search(ValueChangeEvent valueChangeEvent) {
        List lst = new ArrayList();
        try {
            MessageHelper ms = new MessageHelper();
            ms.reset();

            AdfmfJavaUtilities.invokeDataControlMethod("ApprovalsDC", null, "search",
                                                       lst, lst, lst);
        } catch (Exception e) {
            AppLogger.logError(ApprovalsBean.class, "search", AppsUtil.message(e));
        }
    }

    /**
     * Returns "push" only when a push value is pending and its details load, otherwise
     * "notifications", including after any failure, which is only logged.
     */
    public String initApprovalsTF() {
        List lst = new ArrayList();

        try {
            //The Push Notification is fed into this variable.
            
            String pushFeature = AppsUtil.getELString("#{applicationScope.PUSH_FEATURE}");
            // A non-empty PUSH_FEATURE takes priority over the approval-type list. The type names
            // are required only when no push is pending.
            if (!Utility.isEmpty(pushFeature)) {
                
                //Clear the push feature
                AppsUtil.setELString("#{applicationScope.PUSH_FEATURE}", "");
                
                //Make the call to the DC to get the notification details for this push and set up a binding to the detailed view.
                List<String> lstEmpty = new ArrayList<String>();
                // PUSH_FEATURE is cleared before this call, so a failed lookup still won't handle
                // the same push on the next entry. The failure returns "notifications".
                AdfmfJavaUtilities.invokeDataControlMethod("NotficationDC", null, "notificaitonDetailsFromPush",
                                                           lstEmpty, lstEmpty, lstEmpty);

                return "push";
            } 
            else {
                String listKey = AppsUtil.getELString("#{applicationScope.ApprovalTypeInternalName}");
                String listName = AppsUtil.getELString("#{applicationScope.ApprovalTypeName}");

                //if either the internal name or the type name is empty, throw an exception
                if (Utility.isEmpty(listKey) || Utility.isEmpty(listName)) {
                    // Caught below and only logged, so the flow still returns "notifications", but
                    // the list is never cleared or loaded.
                    throw new AdfException("Please set proper applicationScope.ApprovalTypeInternalName and applicationScope.ApprovalTypeName",
                                           "ERROR");
                }
            }
            
            // Clear runs before setSearchString and getNotifications so rows from a previously
            // opened type are not mixed into the new list.
            List<String> lstEmpty = new ArrayList<String>();
            //always clear the DC and start fresh for a new list
            AdfmfJavaUtilities.invokeDataControlMethod("ApprovalsDC", null, "clear",
                                                       lstEmpty, lstEmpty, lstEmpty);

            List<String> pnames = new ArrayList<String>();
            List<String> params = new ArrayList<String>();
            List<Class> ptypes = new ArrayList<Class>();

            //set the searchString
            pnames.add("searchString");
            ptypes.add(String.class);
            // The search string is read once and then blanked, so it filters only this load.
            // pnames, params and ptypes must stay aligned by index.
            params.add(AppsUtil.getELString("#{applicationScope.searchString}"));
            AppsUtil.setELString("#{applicationScope.searchString}", "");



            //set the parameters to the Data Control Method
            AdfmfJavaUtilities.invokeDataControlMethod("ApprovalsDC", null, "setSearchString", pnames,
                                                       params, ptypes);


            //Get the Notifications of this Type from the DC
            AdfmfJavaUtilities.invokeDataControlMethod("ApprovalsDC", null, "getNotifications", lst, lst,
                                                       lst);

        } catch (Exception e) {
            AppLogger.logError(ApprovalsBean.class, "initApprovalsTF", AppsUtil.message(e));
            return "notifications";
        }


        return "notifications";
    }

    /*
     * Returns the outcome held in viewScope.navigateTo. Participants are loaded before navigating to moreInfo.
     * */
    public String navigateTo() {
        String navigateTo = AppsUtil.getELString("#{viewScope.navigateTo}");

        // Participants load only for the moreInfo outcome. A failed load is logged and navigation
        // still goes ahead.
        if ("moreInfo".equals(navigateTo)) {
            List lst = new ArrayList();
            try {
                //load participants while moving to moreInfo page
                AdfmfJavaUtilities.invokeDataControlMethod("ApprovalsDC", null, "loadParticipants",
                                                           lst, lst, lst);
            } catch (Exception e) {
                AppLogger.logError(ApprovalsBean.class, "navigateTo", AppsUtil.message(e));
            }
        }

        // The outcome is read again from viewScope after the participant load rather than reusing
        // the local value.
        return AppsUtil.getELString("#{viewScope.navigateTo}");
    }

    //Clears the search string
    public void clear(ActionEvent ae) {
        ApprovalsUtil.setELString("#{applicationScope.searchString}", "");
    }

    /*
     * Navigates back to the caller feature stored in applicationScope.pageFrom and clears the stored value.
     * */
    public String goToCallerFeature() {

        // The caller is read before being blanked, so a later visit won't return to a stale
        // feature.
        String parentFeature = AppsUtil.getELString("#{applicationScope.pageFrom}");
        AppsUtil.setELString("#{applicationScope.pageFrom}", "");
        pageFrom = "";
        AdfmfContainerUtilities.gotoFeature(parentFeature);

        // An empty outcome adds no AMX navigation. The gotoFeature call does the switch.
        return "";
    }


    public void setPageFrom(String pageFrom) {
        this.pageFrom = pageFrom;
    }

    /*
     * Returns the caller feature stored in applicationScope.pageFrom, or a placeholder when none is set.
     * */
    private String pageFrom;
    public String getPageFrom() {
        // Each read refreshes the field from applicationScope, so a value passed to setPageFrom
        // lasts only until the next get.
        pageFrom = AppsUtil.getELString("#{applicationScope.pageFrom}");
        AppLogger.logInfo(ApprovalsBean.class, "pageFrom", pageFrom);
        // An empty or missing caller maps to P_PAGE_FROM_INITIAL_VALUE, so bindings always receive
        // a non-empty string.
        return Utility.isEmpty(pageFrom) ? P_PAGE_FROM_INITIAL_VALUE : pageFrom;
    }

    static final String P_PAGE_FROM_INITIAL_VALUE = "@##@";
}
