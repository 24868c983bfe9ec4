/*
 * Backs a user search list of values for approvals by keeping the search text, search type,
 * directory partition and notification id as bound properties and turning page events into calls
 * on the UserLOV data control (initUserList, searchUser, clearSearch). The inValueChange flag
 * links the steps. While it is "No", getLovNavigation fills the search box from
 * pageFlowScope.displayName and loads the initial list; once a typed value sets it to "Yes", the
 * box shows the typed text and searches run instead. clear returns the bean to that starting
 * state. Each data control call that takes parameters fills the notification id from
 * applicationScope.notificationID whenever the bean has none.
 */
package oracle.apps.fnd.mobile.approvals.bean;

import java.util.ArrayList;
import java.util.List;

import oracle.adfmf.amx.event.ActionEvent;
import oracle.adfmf.amx.event.RangeChangeEvent;
import oracle.adfmf.amx.event.SelectionEvent;
import oracle.adfmf.amx.event.ValueChangeEvent;
import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.PropertyChangeSupport;
import oracle.adfmf.javax.faces.model.SelectItem;
import oracle.adfmf.util.Utility;
import oracle.apps.fnd.mobile.approvals.parser.DirectoryPartitions;
import oracle.apps.fnd.mobile.approvals.util.ApprovalsUtil;
import oracle.apps.fnd.mobile.common.ebsCustomLov.CustomLovManageBean;
import oracle.apps.fnd.mobile.common.util.MessageHelper;
import oracle.apps.fnd.mobile.common.utils.AppLogger;
import oracle.apps.fnd.mobile.common.utils.AppsUtil;

public class UserBean implements CustomLovManageBean {

    /** Supporting Adding and Removing PropertyChangeListeners
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    /**
     * Holds "No" or "Yes" as a string compared with equals; "No" means no value has been typed
     * yet, so the search box shows the page flow display name and opening the list triggers the
     * initial load.
     */
    private String inValueChange = "No";
    private String inputString="";
    private String directoryPartition;
    /**
     * Sent as the searchType parameter on every search and initial load; clear resets it to
     * "NAME".
     */
    private String searchType="NAME";
    /**
     * Stays null until set; each search method fills it from applicationScope.notificationID when
     * it is blank, so a value set on the bean takes precedence.
     */
    private String notificationId;
    
    public UserBean() {
        super();
    }
    
    public void setSearchType(String searchType) {
        String oldSearchType = this.searchType;
        this.searchType = searchType;
        propertyChangeSupport.firePropertyChange("searchType", oldSearchType, searchType);
    }

    public String getSearchType() {
        return searchType;
    }

        
    public void setInValueChange(String inValueChange) {
        String oldInValueChange = this.inValueChange;
        this.inValueChange = inValueChange;
        propertyChangeSupport.firePropertyChange("inValueChange", oldInValueChange, inValueChange);
    }

    public String getInValueChange() {
        return inValueChange;
    }

    public void setInputString(String inputString) {
        String oldInputString = this.inputString;
        this.inputString = inputString;
        propertyChangeSupport.firePropertyChange("inputString", oldInputString, inputString);
    }

    public String getInputString() {
        return inputString;
    }    

    public void rowSelected(SelectionEvent selectionEvent) {
        // Writes only the first selected row key into the selectedRow binding; a null key array
        // leaves the binding untouched.
        String[] key = selectionEvent.getSelectedRowKeys();
        if (key != null)
            AdfmfJavaUtilities.setELValue("#{bindings.selectedRow.inputValue}",
                                          key[0]);
    }
    
    //Supporting Adding and Removing PropertyChangeListeners
    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }

    /**
     * Chooses the text for the inputSearchString binding from inValueChange: with "No" it is
     * pageFlowScope.displayName, otherwise the typed inputString. Any failure is only logged.
     */
    public void setBindingValue() {
        String val = null;

        try {
            AppLogger.logInfo(this.getClass(), "setBindingValue", inValueChange);
            if ("No".equals(inValueChange)) {
                val = AppsUtil.getELString("#{pageFlowScope.displayName}");
            } else {
                val = getInputString();
            }
            
            AdfmfJavaUtilities.setELValue("#{bindings.inputSearchString.inputValue}",
                                          val);
        
        } catch (Exception e) {

            AppLogger.logError(this.getClass(), "setBindingValue",
                               "Exception:" + e.toString());
        }
    }

    @Override
    public String getLovNavigation() {
        MessageHelper ms = new MessageHelper();
        ms.reset();

        // Runs before the initial load so the box already shows the display name or typed text
        // when the list page opens; the outcome is "goToUserLOV" in both cases.
        setBindingValue();

            // The initial list is requested only while nothing has been typed; after a typed
            // search no reload is requested here.
            if ("No".equals(inValueChange)) {
                invokeIntialDataLoad();
                AppLogger.logInfo(this.getClass(), "getLovNavigation()", "Navigate to user SearchLOV");
            }
        return "goToUserLOV";
    }

    @Override
    public void inputChangeListener(ValueChangeEvent valueChangeEvent) {
        MessageHelper ms = new MessageHelper();
        ms.reset();
        // Only resets messages and logs the new value; it changes no state and calls no data
        // control.
        Object valObj = valueChangeEvent.getNewValue();
        AppLogger.logError(this.getClass(), "valObj", String.valueOf(valObj));
    }


    public void onChangeUserType(ValueChangeEvent valueChangeEvent) {
        MessageHelper ms = new MessageHelper();
        ms.reset();
        // Assigned before setBindingValue so the binding takes the typed text rather than the
        // display name; when the new value is null only this flag changes.
        this.inValueChange = "Yes";
        Object valObj = valueChangeEvent.getNewValue();
        if (valObj != null) {
            // Asks the container to navigate to the goToUserLOV outcome, then stores the value,
            // refreshes the binding and searches with the same event.
            AdfmfContainerUtilities.invokeContainerJavaScriptFunction(AdfmfJavaUtilities.getFeatureId(),
                                                                      "adf.mf.api.amx.doNavigation", new Object[] { "goToUserLOV" });
            setInputString("" + valObj);
            setBindingValue();
            invokeSearch(valueChangeEvent);
        }
    }

    @Override
    public void invokeRangeScan(RangeChangeEvent rangeChangeEvent) {
    }

    @Override
    public void invokeSearch(ValueChangeEvent valueChangeEvent) {
        AppLogger.logInfo(this.getClass(), "invokeSearch()", "Entry");
        // The search text comes from the event's new value, not from inputString.
        String inputSearchString = valueChangeEvent.getNewValue().toString();    
        List<String> pnames = new ArrayList<String>();
        List<String> params = new ArrayList<String>();
        List<Class> ptypes = new ArrayList<Class>();
        
        // Parameters go in the order notificationId, directorypartition, searchType, searchText;
        // names, values and types are parallel lists, so every parameter must be added to all
        // three.
        if (Utility.isEmpty(getNotificationId()))
            setNotificationId(AppsUtil.getELString("#{applicationScope.notificationID}"));
        
        pnames.add("notificationId");
        ptypes.add(String.class);
        params.add(getNotificationId());
        
        pnames.add("directorypartition");
        ptypes.add(String.class);
        params.add(getDirectoryPartition());
        
        pnames.add("searchType");
        ptypes.add(String.class);
        params.add(getSearchType());
        
        pnames.add("searchText");
        ptypes.add(String.class);
        params.add(inputSearchString);
        
        try {
            AdfmfJavaUtilities.invokeDataControlMethod("UserLOV", null, "searchUser", pnames, params, ptypes);    
        } 
        catch (Exception e) {

            // A failed search is logged and also shown to the user as a generic error message
            // carrying the exception text.
            AppLogger.logError(this.getClass(), "invokeSearch",
                               AppsUtil.message(e));
            MessageHelper ms = new MessageHelper();
            ms.displayMessage("error",
                              ApprovalsUtil.getLocaleValue("GENERIC_ERROR"),
                              AppsUtil.message(e));
        }   
    }
    
    
    /**
     * Sends the same first three parameters as invokeSearch but no search text, calling
     * initUserList to fill the list before anything is typed.
     */
    private void invokeIntialDataLoad() {
        AppLogger.logInfo(this.getClass(), "invokeIntialDataLoad()", "Entry");
        List<String> pnames = new ArrayList<String>();
        List<String> params = new ArrayList<String>();
        List<Class> ptypes = new ArrayList<Class>();    
        
        try {  
            
            if (Utility.isEmpty(getNotificationId()))
                setNotificationId(AppsUtil.getELString("#{applicationScope.notificationID}"));
            
            pnames.add("notificationId");
            ptypes.add(String.class);
            params.add(getNotificationId());
            
            pnames.add("directorypartition");
            ptypes.add(String.class);
            params.add(getDirectoryPartition());
            
            pnames.add("searchType");
            ptypes.add(String.class);
            params.add(getSearchType());
            
            
            AdfmfJavaUtilities.invokeDataControlMethod("UserLOV", null, "initUserList", pnames, params, ptypes);    
        }
        catch(Exception e){
            AppLogger.logError(this.getClass(), "invokeSearch",
                               AppsUtil.message(e));
            MessageHelper ms = new MessageHelper();
            ms.displayMessage("error",
                              ApprovalsUtil.getLocaleValue("GENERIC_ERROR"),
                              AppsUtil.message(e));
        }
        
    }


/**
 * Resets to the starting state: flag "No", searchType "NAME", empty input and empty page flow
 * display and user names, then asks UserLOV to clear its search. inValueChange and inputString are
 * assigned directly, so unlike searchType they fire no property change event.
 */
public void clear(ActionEvent actionEvent) {
    AppLogger.logInfo(this.getClass(), "clear", "Enter");
    this.inValueChange = "No";
    setSearchType("NAME");
    inputString="";
    AppsUtil.setELString("#{pageFlowScope.displayName}", "");
    AppsUtil.setELString("#{pageFlowScope.userName}", "");
    List<String> pnames = new ArrayList<String>();
    try {    
        // One empty list serves as names, values and types, so clearSearch is called with no
        // parameters.
        AdfmfJavaUtilities.invokeDataControlMethod("UserLOV", null, "clearSearch", pnames, pnames, pnames);    
    }
    catch(Exception e){
        AppLogger.logError(this.getClass(), "UserLOV",
                           AppsUtil.message(e));
    }
}

    public void setDirectoryPartition(String directoryPartition) {
        String oldDirectoryPartition = this.directoryPartition;
        this.directoryPartition = directoryPartition;
        propertyChangeSupport.firePropertyChange("directoryPartition", oldDirectoryPartition, directoryPartition);
    }

    public String getDirectoryPartition() {
        return directoryPartition;
    }

    public void setNotificationId(String notificationId) {
        String oldNotificationId = this.notificationId;
        this.notificationId = notificationId;
        propertyChangeSupport.firePropertyChange("notificationId", oldNotificationId, notificationId);
    }

    public String getNotificationId() {
        return notificationId;
    }
    
    /**
     * Cached partition options, left null until the service call and parsing succeed.
     */
    List<SelectItem> directoryPartitions = null;
    
    /**
     * Fetches partitions once from the WF_WL_SERVICE_DIR_PARTITIONS service with an empty params
     * request, parses the response and makes the first entry the current partition. On failure an
     * empty list is returned and the cache stays null, so the next call asks the service again.
     */
    public List<SelectItem> getDirectoryPartitions(){
        
        if(directoryPartitions == null){
            
            DirectoryPartitions paritions = null;
            
            try{
                AppLogger.logInfo(this.getClass(), "getDirectoryPartitions","Enter");
                String request = "<params></params>";
                String response = ApprovalsUtil.invokeService("WF_WL_SERVICE_DIR_PARTITIONS", request);

                paritions = new DirectoryPartitions(response);
                directoryPartitions=paritions.directoryPartitions();
                // If the parsed list is empty, get(0) throws after the cache was assigned, so this
                // call returns a new empty list and later calls return the cached empty list
                // without calling the service.
                setDirectoryPartition((String) directoryPartitions.get(0).getValue());
            }
            catch (Exception e){
                AppLogger.logError(this.getClass(), "error",
                                   AppsUtil.message(e));
                return new ArrayList<SelectItem>();
            }
        }
        
        return directoryPartitions;
    }

    public void searchFromTypePage(ValueChangeEvent valueChangeEvent) {
        try {  

            // A null new value becomes an empty string; the flag is set to "Yes" before refreshing
            // the binding so the typed text is what the box shows.
            setInputString(valueChangeEvent.getNewValue() == null ? "" : "" + valueChangeEvent.getNewValue());
            this.inValueChange = "Yes";
            setBindingValue();
            invokeSearch(valueChangeEvent);
            
        } catch (Exception e) {
            AppLogger.logError(ApprovalsBean.class, "search",
                               AppsUtil.message(e));
        }
    }

    /**
     * Reruns the search with the current search type, partition and inputString, keeping the same
     * parameter order as invokeSearch.
     */
    public void onChangeSearchType(ValueChangeEvent valueChangeEvent) {
        AppLogger.logInfo(this.getClass(), "onChangeSearchType", "Enter");
        try {

            List<String> pnames = new ArrayList<String>();
            List<String> params = new ArrayList<String>();
            List<Class> ptypes = new ArrayList<Class>();
            
            if (Utility.isEmpty(getNotificationId()))
                setNotificationId(AppsUtil.getELString("#{applicationScope.notificationID}"));
            
            pnames.add("notificationId");
            ptypes.add(String.class);
            params.add(getNotificationId());
            
            pnames.add("directorypartition");
            ptypes.add(String.class);
            params.add(getDirectoryPartition());
            
            pnames.add("searchType");
            ptypes.add(String.class);
            params.add(getSearchType());
            
            pnames.add("searchText");
            ptypes.add(String.class);
                    
            params.add(getInputString());
            
            // Nothing is sent when no text has been entered, since the parameter lists are built
            // but the call is skipped for null or empty input.
            if(getInputString() != null && !getInputString().isEmpty()){
                try {
                    AdfmfJavaUtilities.invokeDataControlMethod("UserLOV", null, "searchUser", pnames, params, ptypes);    
                } 
                catch (Exception e) {
                    AppLogger.logError(this.getClass(), "invokeSearch",
                                       AppsUtil.message(e));
                    MessageHelper ms = new MessageHelper();
                    ms.displayMessage("error",
                                      ApprovalsUtil.getLocaleValue("GENERIC_ERROR"),
                                      AppsUtil.message(e));
                }  
                
            }
            
            
        } catch (Exception e) {
            AppLogger.logError(ApprovalsBean.class, "onChangeSearchType",
                               AppsUtil.message(e));
        }
    }
    
    /**
     * Only logs entry; partitions are loaded lazily by getDirectoryPartitions, not here.
     */
    public void initReassign() {
        AppLogger.logInfo(this.getClass(), "initReassign", "Enter");
        AppLogger.logInfo(this.getClass(), "initReassign", "loading directory paritions");
    }
}
