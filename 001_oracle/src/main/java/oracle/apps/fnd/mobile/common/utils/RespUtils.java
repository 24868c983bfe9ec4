/*
 * Drives the responsibility picker page. It fetches and caches the list in RespPicker's static
 * list, tracks the current and previous choice in RespPicker.selectedIndex and oldIndex, and marks
 * the chosen entry with setShowImg("true"). It then stores the choice in the CC_LOGIN preferences
 * and sends it to the server through mInit. Each flow compares applicationScope.pageFrom with the
 * settings feature id: a match means the user came from settings and may go back, while any other
 * value is the login flow, where back signs out. The page is expected to call getResponsibility
 * first, then init on each selection change, then initialize to apply the entry at oldIndex.
 */
package oracle.apps.fnd.mobile.common.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.el.ValueExpression;

import oracle.adfmf.amx.event.ActionEvent;
import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.PropertyChangeSupport;
import oracle.adfmf.java.beans.ProviderChangeListener;
import oracle.adfmf.java.beans.ProviderChangeSupport;
import oracle.adfmf.util.Utility;
import oracle.apps.fnd.mobile.common.beans.ResponsibilityAppScopeBean;
import oracle.apps.fnd.mobile.common.beans.ResponsibilityBean;
import oracle.apps.fnd.mobile.common.login.LoginBackEndActivities;
import oracle.apps.fnd.mobile.common.resppicker.RespPicker;
import oracle.apps.fnd.mobile.common.resppicker.Responsibility;
import oracle.apps.fnd.mobile.common.state.AppStateTracker;

/**
 * Represents the Responsibility Picker controller.
 * Contains utility methods to interact with the Responsibility Code.
 * */
public class RespUtils {

    /**
     * Created in the constructor; init and resetIndex fire a "responsibility" refresh through it
     * so bound lists re-read the changed showImg flags.
     */
    private transient ProviderChangeSupport providerChangeSupport;
    /**
     * Holds the listeners registered through addPropertyChangeListener and
     * removePropertyChangeListener.
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Hides the springboard before logging out, so the logout runs with the springboard already
     * closed.
     */
    public void signout() {
        AdfmfContainerUtilities.hideSpringboard();
        AdfmfJavaUtilities.logout();
    }

    /**
     * Returns the entries for the picker; depending on the flow it may navigate away, refetch from
     * the server, or auto-select a lone entry as a side effect.
     */
    public ResponsibilityBean[] getResponsibility() {

        AppLogger.logInfo(this.getClass(), "getResponsibility", "inside Resputils");
        // Capture the feature id from which the flow is originated
        String parentFeature =
            AppsUtil.getELString("#{applicationScope.pageFrom}");
        // The settings feature id is compared case-insensitively with pageFrom to tell the
        // settings flow from the login flow.
        String settingsFeatureId = PropertiesUtil.getSettingsFeatureId();

        String pageReset = AppsUtil.getELString("#{applicationScope.respPageReset}");
        AppLogger.logInfo(this.getClass(), "getResponsibility", "Value of #{applicationScope.respPageReset} is "+pageReset);
        
        ResponsibilityBean[] rb = null;
        /*
         * If the flow is the switch responsibility flow and applicationScope.respPageReset is Y,
         * the page is reset and the responsibilities are fetched again. Otherwise the
         * responsibility list is taken from RespPicker.getRespList.
        */
            
        if (!settingsFeatureId.equalsIgnoreCase(parentFeature)) {
            // Login flow: may jump straight to the app when a responsibility is already stored, or
            // clear the cached list so the empty-list branch below refetches it.
            this.navigateIfNecessary();
        }else if("Y".equals(pageReset)){ //reset is set as respPageReset is Y
            
            // Settings flow with respPageReset "Y": refetches and marks the stored choice,
            // returning early so the cached list and the single-entry auto-select are skipped.
            rb = resetPageAndGetNewResp();
            return rb; 
            
        }
        
        // In the settings flow without a reset this is the cached list; after navigateIfNecessary
        // it may be empty.
        rb =
            RespPicker.getRespList().toArray(new ResponsibilityBean[RespPicker.getRespList().size()]);

        // Empty cache: Responsibility.getResponsibility is run and RespPicker's list is read
        // again, so the array reflects whatever that fetch stored.
        if (rb.length == 0) {
            Responsibility responsibility = new Responsibility();
            responsibility.getResponsibility();
            List<ResponsibilityBean> responsibilityList =
                RespPicker.getRespList();
            int respSize = responsibilityList.size();
            rb = new ResponsibilityBean[respSize];
            rb = responsibilityList.toArray(rb);
            // With exactly one entry there is nothing to pick: index 0 becomes both old and
            // selected, its name and bean are published to application scope, and the page is
            // advanced.
            if (respSize == 1) {
                RespPicker.oldIndex = 0;
                RespPicker.selectedIndex = 0;
                AppsUtil.setELString("#{applicationScope.ResponsibilityAppScopeBean.respDisplayName}",rb[0].getDisplayName());
                ResponsibilityAppScopeBean.setCurrentResponsibilityBean(rb[0]);
                this.displayRespPickerPageWithOneResp();
            }
        }
        AppLogger.logInfo(this.getClass(), "getResponsibility", "fetched "+rb.length+ " responsibilities");
        return rb;
    }

    /**
     * Handles a tap in the picker by moving the check mark from the old entry to the new one; with
     * zero or one entries there is nothing to switch, so it returns at once.
     */
    public void init() {
        if (RespPicker.getRespList().size() <= 1) {
            return;
        }

        // getIndex supplies only the value logged as the default; the index actually used is read
        // from pageFlowScope.selectedIndex below.
        int index = RespPicker.getIndex();
        AppLogger.logInfo(this.getClass(), " init", "### default index is :: " +
                          index);

        ValueExpression ve =
            AdfmfJavaUtilities.getValueExpression("#{pageFlowScope.selectedIndex}",
                                                  String.class);
        String value =
            String.valueOf(ve.getValue(AdfmfJavaUtilities.getELContext()));
        // pageFlowScope.selectedIndex must hold a decimal integer within the list bounds; a
        // missing value becomes the string "null" here and parseInt throws NumberFormatException.
        index = Integer.parseInt(value, 10);

        AppLogger.logInfo(this.getClass(), " init", "### selected responsibility Index is :: "+value);
        //Do not continue if the same option is selected again, i.e. the old index
        //and the new index are the same.
        if (RespPicker.oldIndex == index) {
            return;
        }

        ResponsibilityBean rb =
            (ResponsibilityBean)RespPicker.getRespList().get(index);
        rb.setShowImg("true");
        
        // Sets pageFlowScope.renderDone to "true" once the user has made a selection.
        ve =
                AdfmfJavaUtilities.getValueExpression("#{pageFlowScope.renderDone}",
                                                      String.class);
        ve.setValue(AdfmfJavaUtilities.getELContext(),"true");
        
        AppLogger.logInfo(this.getClass(), " init", "### old index is :: "+RespPicker.oldIndex);
        // oldIndex -1 means nothing was selected before, so there is no previous check mark to
        // clear.
        if (RespPicker.oldIndex != -1) {
            rb = (ResponsibilityBean)RespPicker.getRespList().get(RespPicker.oldIndex);

            rb.setShowImg("false");

        }
        
        // Both indexes move together so initialize, which reads oldIndex, applies the entry just
        // tapped.
        RespPicker.oldIndex = index;
        RespPicker.selectedIndex = index;
        providerChangeSupport.fireProviderRefresh("responsibility");
    }

    /**
     * Applies the entry at RespPicker.oldIndex and then resets a feature; oldIndex must be a valid
     * list index, because -1 makes get throw IndexOutOfBoundsException.
     */
    public void initialize() {
        AppLogger.logInfo(this.getClass(),"initialize","old index is "+RespPicker.oldIndex);
        ResponsibilityBean rb =
            (ResponsibilityBean)RespPicker.getRespList().get(RespPicker.oldIndex);
        // When set, the choice is written to preferences and sent to the server; otherwise it is
        // only set as the current bean in application scope.
        boolean initializeResp = PropertiesUtil.isInitializeResp();
        AppsUtil.setELString("#{applicationScope.ResponsibilityAppScopeBean.respDisplayName}",rb.getDisplayName());
        if (initializeResp) {

            String responsibilityId = rb.getResponsibilityId();
            String applicaitonId = rb.getApplicationId();
            String respDisplayName = rb.getDisplayName();            
            String secGroupId =rb.getSecurityGroupId();
            // Lowercasing with Locale.US keeps the preference user key independent of the device
            // locale, e.g. "I" does not become a dotless i under Turkish rules.
            String username = AppsUtil.getCurrentUserName();
            if(username != null){
            username = username.toLowerCase(Locale.US);    
            }
            
            
            Map<String, String> responsibilityPrefsMap =
                new HashMap<String, String>();            
            responsibilityPrefsMap.put("RESP_ID", responsibilityId);
            responsibilityPrefsMap.put("RESP_APP_ID", applicaitonId);
            responsibilityPrefsMap.put("RESP_SEC_GROUP_ID",
                                              secGroupId);
            responsibilityPrefsMap.put("RESP_DISPLAY_NAME", respDisplayName);

            try {
                // Org id is passed as null, so mInit sends an empty org id. A failure is logged
                // and swallowed, and the navigation below still runs.
                initializeContext(username,
                         rb.getResponsibilityId(),
                         rb.getApplicationId(),
                         null,
                         rb.getSecurityGroupId(),
                          rb.getDisplayName());               
                
            } catch (Exception e) {
               AppLogger.logException(this.getClass(),"initialize", e );
            }
        } else {
            AppLogger.logInfo(this.getClass(),"initialize","initializeResp is "+initializeResp);
            AppLogger.logInfo(this.getClass(),"initialize","responsibility bean display name is "+rb.getDisplayName());
            AppLogger.logInfo(this.getClass(),"initialize","responsibility bean resp Id is "+rb.getResponsibilityId());
            ResponsibilityAppScopeBean.setCurrentResponsibilityBean(rb);
        }


        String featureId = AppsUtil.getELString("#{applicationScope.pageFrom}");
        String settingsFeatureId = PropertiesUtil.getSettingsFeatureId();
        AppLogger.logInfo(this.getClass(),"initialize","#{applicationScope.pageFrom} is "+featureId);
        // Came from settings: pageFrom is marked as the picker, and either the configured init
        // feature or the originating feature is reset.
        if (settingsFeatureId.equals(featureId)) {
            AppsUtil.setELString("#{applicationScope.pageFrom}","oracle.apps.fnd.mobile.login.ResponsibilityPicker");
            AppLogger.logInfo(this.getClass(),"initialize","navigating to "+featureId);
           if(PropertiesUtil.isInitFeatureUsed()){
            AdfmfContainerUtilities.resetFeature(PropertiesUtil.getDefaultInitFeature(),
                                                 true);   
           }else {
               AdfmfContainerUtilities.resetFeature(featureId,
                                                 true);
           }
        } else {
            
            // Login flow: the name of the entry at RespPicker.getIndex is put in
            // pageFlowScope.selectedResp, pageFrom is cleared, and the default feature is reset.
            ValueExpression ve =  AdfmfJavaUtilities.getValueExpression("#{pageFlowScope.selectedResp}",
                                                      String.class); 
            ve.setValue(AdfmfJavaUtilities.getELContext(),((ResponsibilityBean)RespPicker.getRespList().get(RespPicker.getIndex())).getDisplayName());
            AppsUtil.setELString("#{applicationScope.pageFrom}",""); //empty the page from 
            AppLogger.logInfo(this.getClass(),"initialize","navigating to "+Responsibility.DEFAULT_FEATURE_ID);
            AdfmfContainerUtilities.resetFeature(Responsibility.DEFAULT_FEATURE_ID,
                                                 true);
        }

    }

    /**
     * Writes the five RESP_* values as the user's default responsibility before calling mInit, so
     * the preferences are updated even if the server call throws.
     */
    public static void initializeContext(String username, String respId,
                                         String applId, String orgId,
                                         String securityGroupId,
                                         String respDisplayName) throws Exception {
        
        Map<String, String> responsibilityMap =
        new HashMap<String,String>();
        responsibilityMap.put("RESP_ID", respId);
        responsibilityMap.put("RESP_APP_ID", applId);
        responsibilityMap.put("RESP_SEC_GROUP_ID", securityGroupId);
        responsibilityMap.put("RESP_DISPLAY_NAME", respDisplayName);
        responsibilityMap.put("RESP_ORG_ID", orgId);
        PrefUtil.updateDefaultResp(username,
            responsibilityMap);
        
        // Exceptions from mInit propagate to the caller after nothing but the attempt; success
        // only logs the response.
        try {
            String response = mInit(respId, applId, orgId, securityGroupId);
            AppLogger.logInfo(RespUtils.class,
                              "initializeContext", "response is : "+response);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Resends the responsibility stored in the current user's CC_LOGIN preferences to the server;
     * a failure is logged and then rethrown.
     */
    public static void reInitializeContext() throws Exception {
        String userName = AppsUtil.getCurrentUserName();

        String respId;
        String applId;
        String orgId;
        String secGroupId;
        respId =
                PreferenceStore.getPreference(userName, "CC_LOGIN", "RESP_ID");
        applId =
                PreferenceStore.getPreference(userName, "CC_LOGIN", "RESP_APP_ID");
        orgId =
                PreferenceStore.getPreference(userName, "CC_LOGIN", "RESP_ORG_ID");
        secGroupId =
                PreferenceStore.getPreference(userName, "CC_LOGIN", "RESP_SEC_GROUP_ID");
        try {
            mInit(respId, applId, orgId, secGroupId);
        } catch (Exception e) {
            AppLogger.logException(RespUtils.class,
                                   "reInitialize", e);
            throw e;
        }
    }

    /**
     * Ignores all four arguments and resends the stored preferences through the no-argument form.
     */
    @Deprecated
    public static void reInitializeContext(String respId, String applId,
                                           String orgId, String securityGroupId) throws Exception{
        reInitializeContext();        
    }


    /**
     * Posts the responsibility to the "EBSRestConn" connection and returns the raw response; on
     * success it marks the context initialized and may start post-login threads.
     */
    private static String mInit(String respId, String applId, String orgId,
                                String securityGroupId) throws Exception {
        String response = "";
        // A null or empty org id becomes "", giving an empty org id element; the other arguments
        // are concatenated as they are, so a null would appear as the text "null".
        orgId = orgId != null && !orgId.isEmpty() ? orgId : "";
        RestUtil rest = new RestUtil();
        rest.setConnection("EBSRestConn");
        rest.setRequestURL("/OA_HTML/RF.jsp?function_id=mInit");
        // securityGroupId is placed in the key element of securityGroup, while respId, applId and
        // orgId fill id elements.
        String input = "<data> <resp>   <id>" + respId + "</id>   <key></key>   <applId>" +
            applId + "</applId>   <applKey></applKey> </resp> <securityGroup>   <id></id>   <key>" +
            securityGroupId + "</key> </securityGroup> <org>   <id>" + orgId +
            "</id>   <key></key> </org></data>";
        rest.setRequestXML(input);
        try {
            response = rest.processRequest();     
                // The flag is set only after processRequest returns without throwing.
                AppStateTracker.setContextIntialized(true);
                // Post-login threads start only while metrics have not yet been invoked.
                if(!AppStateTracker.isMetricsInvoked()){
                    LoginBackEndActivities.startThreadsAfterLogin();
                }
            AppLogger.logInfo(RespUtils.class,"mInit","response is : "+response);
            return response;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Lets bound components receive the "responsibility" provider refresh fired by init and
     * resetIndex.
     */
    public void addProviderChangeListener(ProviderChangeListener providerChangeListener) {
         providerChangeSupport.addProviderChangeListener(providerChangeListener);
     }

    public void removeProviderChangeListener(ProviderChangeListener providerChangeListener) {
        providerChangeSupport.removeProviderChangeListener(providerChangeListener);
        }

    /**
     * The provider support is built here rather than at the field so the transient field is bound
     * to this instance.
     */
    public RespUtils() {
        providerChangeSupport = new ProviderChangeSupport(this);
    }

    /**
     * Runs a fresh Responsibility.getResponsibility fetch.
     */
    public void interruptThread() {
        AppLogger.logInfo(this.getClass(),"interruptThread","Resp Utils interrupt thread invoked");
        new Responsibility().getResponsibility();
    }

    /**
     * resetIndex runs first so the check mark and indexes return to the stored responsibility,
     * discarding an unsaved tap, before returning to the feature in pageFrom.
     */
    public void goToPrevFeature() {

        this.resetIndex();
        String parentFeature = AppsUtil.getELString("#{applicationScope.pageFrom}");
        AppLogger.logInfo(this.getClass(), "goToPrevFeature", " Navigating to " + parentFeature);
        AdfmfContainerUtilities.gotoFeature(parentFeature);
    }

    /**
     * Decides, in the login flow, whether to skip the picker or to clear the cached list for a
     * refetch.
     */
    private void navigateIfNecessary() {
        String settingsFeatureId = PropertiesUtil.getSettingsFeatureId();
        // Unlike the other checks, this uses the current feature id rather than
        // applicationScope.pageFrom.
        boolean isSettingsFlow =
            settingsFeatureId.equalsIgnoreCase(AdfmfJavaUtilities.getFeatureId());
        String userName = AppsUtil.getCurrentUserName();
        String chosenResponsibility;
        chosenResponsibility =
                PreferenceStore.getPreference(userName, "CC_LOGIN", "RESP_ID");
        AppLogger.logInfo(this.getClass(), "navigateIfNecessary",
                          "chosen responsibility is " +
                          chosenResponsibility + " and the flow is " +
                          (isSettingsFlow ? "settings flow" : "initial flow"));
        // A stored, non-empty RESP_ID outside settings means the user already chose, so the app
        // goes straight to its default feature.
        if (null != chosenResponsibility && !chosenResponsibility.isEmpty() &&
            !isSettingsFlow) {
            String defaultFeatureId =
                PropertiesUtil.getDefaultAppFeature();
            AppLogger.logInfo(this.getClass(), "navigateIfNecessary",
                              "navigating to default feature " +
                              defaultFeatureId +
                              " as the user already has a responsibility ");
            
            AppsUtil.setELString("#{applicationScope.pageFrom}","oracle.apps.fnd.mobile.login.ResponsibilityPicker");
            
            // A non-empty PUSH_FEATURE in application scope replaces the default feature as the
            // destination.
            String pushFeature =AppsUtil.getELString("#{applicationScope.PUSH_FEATURE}");
            if(!Utility.isEmpty(pushFeature)){
                AppLogger.logInfo(RespUtils.class, "navigateIfNecessary", "pushFeature => " + pushFeature);
                defaultFeatureId = pushFeature;
            }
            
            AdfmfContainerUtilities.gotoFeature(defaultFeatureId);
        } else if (null == chosenResponsibility ||
                   chosenResponsibility.isEmpty()) {
            // No stored responsibility: a leftover cached list is dropped, but only if no
            // selection is in progress, so getResponsibility's empty-list branch refetches it.
            AppLogger.logInfo(this.getClass(), "navigateIfNecessary",
                              "resetting the RespList");
            ResponsibilityBean[] rb =
                RespPicker.getRespList().toArray(new ResponsibilityBean[RespPicker.getRespList().size()]);
            
            ValueExpression ve1 =
                    AdfmfJavaUtilities.getValueExpression("#{pageFlowScope.selectedIndex}",
                                                          String.class);
            Object selectedIndexValue = ve1.getValue(AdfmfJavaUtilities.getELContext());
            String value =
                selectedIndexValue == null ? null : String.valueOf(selectedIndexValue);
            AppLogger.logInfo(this.getClass(), " init",
                              "value of pageFlowScope.selectedIndex is " +
                              value);
            // For example, three cached entries with selectedIndex null or "" clear the list; with
            // selectedIndex "1" the list is kept.
            if(rb.length >0 && (null == value || value.isEmpty())){
                RespPicker.setRespList(new ArrayList<ResponsibilityBean>()); 
                // -1 marks that no entry is selected, matching the check in init.
                RespPicker.oldIndex = -1;
                        
            }
                

        }
    }
    
    public void addPropertyChangeListener(PropertyChangeListener PropertyChangeListener) {
        propertyChangeSupport.addPropertyChangeListener(PropertyChangeListener);
    }

    public void removePropertyChangeListener(PropertyChangeListener PropertyChangeListener) {
        propertyChangeSupport.removePropertyChangeListener(PropertyChangeListener);
    }
    
    /**
     * renderDone is "true" only when the init feature is used. Outside the settings flow the
     * default feature is reset to move past the picker.
     */
    private void displayRespPickerPageWithOneResp() {
        String settingsFeatureId = PropertiesUtil.getSettingsFeatureId();
        boolean isSettingsFlow =
            settingsFeatureId.equalsIgnoreCase(AppsUtil.getELString("#{applicationScope.pageFrom}"));
        AppLogger.logInfo(this.getClass(), "displayRespPickerPageWithOneResp", "the flow is " +
                        (isSettingsFlow ? "settings flow " : "initial flow"));
        boolean isOrgPickerUsed =PropertiesUtil.isInitFeatureUsed();
        if(isOrgPickerUsed){
            AppsUtil.setELString("#{pageFlowScope.renderDone}", "true");
        }else{
            AppsUtil.setELString("#{pageFlowScope.renderDone}", "false");
        }
        
        if(!isSettingsFlow){            
            AdfmfContainerUtilities.resetFeature(Responsibility.DEFAULT_FEATURE_ID,
                                                 true);
        } 
    }
    
    /**
     * Marks the entry matching the stored RESP_ID and RESP_SEC_GROUP_ID and sets both indexes to
     * it; if none matches, the indexes keep their old values.
     */
    private void resetIndex(){
        
        ResponsibilityBean rbArray[] = null;
        
        rbArray =
                RespPicker.getRespList().toArray(new ResponsibilityBean[RespPicker.getRespList().size()]);
            String currentRespDispName =
            PreferenceStore.getPreference(null, "CC_LOGIN", "RESP_DISPLAY_NAME");
            String currentRespId =
                PreferenceStore.getPreference(null, "CC_LOGIN", "RESP_ID");
            String currentSecGroupId =
                PreferenceStore.getPreference(null, "CC_LOGIN", "RESP_SEC_GROUP_ID");
            AppsUtil.setELString("#{applicationScope.ResponsibilityAppScopeBean.respDisplayName}",currentRespDispName);
            for (int i = 0; i < rbArray.length; i++) {
                ResponsibilityBean rb = rbArray[i];
                // Both ids must match, so two entries sharing a responsibility id but differing in
                // security group are told apart; if several match, the last one sets the indexes.
                if(rb.getResponsibilityId().equals(currentRespId) && rb.getSecurityGroupId().equals(currentSecGroupId)){
                    rb.setShowImg("true");
                    RespPicker.oldIndex = i;
                    RespPicker.selectedIndex = i;
                }else{
                    rb.setShowImg("false");
                }
            }
        providerChangeSupport.fireProviderRefresh("responsibility");
    }
    
    /**
     * Refetches the list, marks the stored choice, and rewrites its preferences with all nine
     * RESP_* values, keeping the stored key and org values.
     */
    private ResponsibilityBean [] resetPageAndGetNewResp(){
        AppLogger.logInfo(this.getClass(), "resetPageAndGetNewResp", "inside the resetPageAndGetNewResp method");
        ResponsibilityBean rbArray[] = null;
        Responsibility responsibility = new Responsibility();
        responsibility.getResponsibility();        
        List<ResponsibilityBean> responsibilityList =
            RespPicker.getRespList();
        int respSize = responsibilityList.size();
        rbArray = new ResponsibilityBean[respSize];
        rbArray = responsibilityList.toArray(rbArray);    
        String selectedRespId = PreferenceStore.getPreference(null, "CC_LOGIN", "RESP_ID");
        String respKey        = PreferenceStore.getPreference(null, "CC_LOGIN", "RESP_KEY");
        String orgKey         = PreferenceStore.getPreference(null, "CC_LOGIN", "RESP_ORG_KEY");
        String appKey         = PreferenceStore.getPreference(null, "CC_LOGIN", "RESP_APP_KEY");
        String secGroupKey   = PreferenceStore.getPreference(null, "CC_LOGIN", "RESP_SEC_GROUP_KEY");
        // The security group id is read along with the other stored values and used with RESP_ID
        // in the match below.
        String selectedSecGroupId = PreferenceStore.getPreference(null,"CC_LOGIN","RESP_SEC_GROUP_ID");
        String orgId = PreferenceStore.getPreference(null, "CC_LOGIN", "RESP_ORG_ID");
        
        
        AppLogger.logInfo(this.getClass(), "resetPageAndGetNewResp", "selected responsibility is "+selectedRespId);
        for (int i = 0; i < respSize; i++) {
            String respId = rbArray[i].getResponsibilityId();
            String secGropuId =  rbArray[i].getSecurityGroupId();
            // The match uses both respId and security group, as in resetIndex.
            if (respId.equals(selectedRespId) && secGropuId.equals(selectedSecGroupId)) {
                AppLogger.logInfo(this.getClass(), "resetPageAndGetNewResp", "selected responsibility index is "+i);
                rbArray[i].setShowImg("true");
                RespPicker.oldIndex = i;
                RespPicker.selectedIndex = i;
                String currentRespDispName =  rbArray[i].getDisplayName();                
                AppsUtil.setELString("#{applicationScope.ResponsibilityAppScopeBean.respDisplayName}",currentRespDispName);
                
                
                Map<String, String> responsibilityMap =
                new HashMap<String,String>();
                responsibilityMap.put("RESP_ID", respId);
                responsibilityMap.put("RESP_APP_ID", rbArray[i].getApplicationId());
                responsibilityMap.put("RESP_SEC_GROUP_ID", secGropuId);
                responsibilityMap.put("RESP_DISPLAY_NAME", currentRespDispName);
                responsibilityMap.put("RESP_ORG_ID",orgId);
                responsibilityMap.put("RESP_KEY", respKey);
                responsibilityMap.put("RESP_ORG_KEY", orgKey);
                responsibilityMap.put("RESP_APP_KEY", appKey);
                responsibilityMap.put("RESP_SEC_GROUP_KEY", secGroupKey);
                // Rewrites the default responsibility with the fetched application id and display
                // name plus the stored keys and org id.
                PrefUtil.updateDefaultResp(null,
                    responsibilityMap);
                
                // respPageReset becomes "N" only when a match is found; if none matches it stays
                // "Y" and the next call resets again.
                AppsUtil.setELString("#{applicationScope.respPageReset}", "N");
                ResponsibilityAppScopeBean.setCurrentResponsibilityBean(rbArray[i]);
                
                
            }else{
                // Every entry except the match is unmarked, so at most the matching entry shows
                // the check mark.
                rbArray[i].setShowImg("false");
            }
        }
        return rbArray;
    }

    /**
     * Action-listener form of back: returns to the previous feature in the settings flow and signs
     * out in the login flow.
     */
    public void navigateBack(ActionEvent ae) {
        String settingsFeatureId = PropertiesUtil.getSettingsFeatureId();
        boolean isSettingsFlow =
            settingsFeatureId.equalsIgnoreCase(AppsUtil.getELString("#{applicationScope.pageFrom}"));
        if (isSettingsFlow) {
            this.goToPrevFeature();
        } else {
            this.signout();
        }
    }
    
    /**
     * Action-method form of the same logic; the empty string is returned as the navigation
     * outcome.
     */
    public String navigateBack() {
      String settingsFeatureId = PropertiesUtil.getSettingsFeatureId();
      boolean isSettingsFlow =
          settingsFeatureId.equalsIgnoreCase(AppsUtil.getELString("#{applicationScope.pageFrom}"));
      if (isSettingsFlow) {
          this.goToPrevFeature();
      } else {
          this.signout();
      }
      return "";
    }
}
