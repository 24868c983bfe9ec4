package oracle.apps.fnd.mobile.approvals.userlov;

import java.util.ArrayList;

import oracle.adfmf.java.beans.PropertyChangeSupport;
import oracle.adfmf.util.Utility;
import oracle.apps.fnd.mobile.approvals.exception.FaultException;
import oracle.apps.fnd.mobile.approvals.userlov.simpleSearch.ParentList;
import oracle.apps.fnd.mobile.approvals.userlov.simpleSearch.parameters.Param;
import oracle.apps.fnd.mobile.approvals.userlov.simpleSearch.parameters.Params;
import oracle.apps.fnd.mobile.approvals.util.ApprovalsUtil;
import oracle.apps.fnd.mobile.common.util.MessageHelper;
import oracle.apps.fnd.mobile.common.utils.AppLogger;
import oracle.apps.fnd.mobile.common.utils.AppsUtil;

/**
 * This is the model class for User LOV functionality. It extends ParentList and inherits the list loading and
 * paging functionality
 */
public class UserLOV extends ParentList {

    /**
     * The request name of the user LOV service
     */
    private static final String REQUEST_URI = "WF_WL_SERVICE_USER";
    
    /**
     * The Change support in the LOV. Used for Binding purposes
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
 

    /**
     * Binds the inherited list loading to the user service. It sets the element names for the list
     * and its rows, the row class, the response key and the request name.
     */
    public UserLOV() {
        super();
        setScanSupport(false);
        setVOName("users");
        setVORowName("user");
        setRowClass(UserLOVRow.class);
        setProviderKey("users"); // This is a key in the response
        setURLRequest(REQUEST_URI); 
    }

    /**
     * Service call for the Initial set of results. Uses the current search string and loads the List of Users
     * matching the criteria when the search string is not empty
     * 
     * @param notificationId
     * @param directorypartition
     * @param searchType
     */
    public void initUserList(String notificationId, String directorypartition, String searchType) {
        // The stored search string is used here, not an argument. Params are set even when it is
        // empty, but the service is called only when it has text.
        try {
            setInputSearchString(inputSearchString);
            Params params = getParamsforRestcall(notificationId, directorypartition, searchType, inputSearchString);
            setRestParams(params);

            if (!Utility.isEmpty(inputSearchString)) {
                this.initList();
            }
        } catch (FaultException e) {
            // Service faults show their own code, message and details. Any other exception falls
            // to the next catch and shows the localized generic error with the exception text.
            AppLogger.logError(this.getClass(), "initUserList", AppsUtil.message(e));
            (new MessageHelper()).displayMessage(e.getCode(), e.getMessage(), e.getDetails());
        } catch (Exception e) {
            AppLogger.logError(this.getClass(), "initUserList", AppsUtil.message(e));
            (new MessageHelper()).displayMessage("error", 
                                                 ApprovalsUtil.getLocaleValue("GENERIC_ERROR"), AppsUtil.message(e));
        }
    }

    /**
     * Used for preparing input params for the LOV. It uses the notification ID, Directory Partition, search type and
     * search string entered by the user and creates a list of paramaters
     * 
     * @param notificationId
     * @param directorypartition
     * @param searchType
     * @param searchText
     * @return
     */
    private Params getParamsforRestcall(String notificationId, String directorypartition, String searchType,
                                        String searchText) {
        Param paramNotificationId = new Param("Notification Id", notificationId);
        Param paramDirPartition = new Param("Directory Partition", directorypartition);
        Param paramSearchType = new Param("Search Type", searchType);
        Param paramSearchText = new Param("Search Text", searchText);
        // Every call builds params for block sequence 1 with 25 rows per block, so a new search
        // starts from the first block.
        Param paramBlockSize = new Param(Params.BLOCK_SIZE, "25");
        Param paramBlockSeq = new Param(Params.BLOCK_SEQ, "1");

        Params params = new Params();
        params.addParam(paramNotificationId);
        params.addParam(paramDirPartition);
        params.addParam(paramSearchType);
        params.addParam(paramSearchText);
        params.addParam(paramBlockSize);
        params.addParam(paramBlockSeq);
        return params;
    }

    /**
     * This holds the index of the selected row in the LOV list
     */
    private String selectedRow = "";

    public void setSelectedRow(String selectedRow) {
        String oldSelectedRow = this.selectedRow;
        this.selectedRow = selectedRow;
        // Listeners get the index as a String, and setLOVMappings parses it back with
        // Integer.parseInt.
        propertyChangeSupport.firePropertyChange("selectedRow", oldSelectedRow, selectedRow);
    }

    public String getSelectedRow() {
        return selectedRow;
    }

    /**
     * Returns the list of users loaded for the LOV, followed by a "load more" row or a "no results" row when
     * applicable.
     * 
     * @return
     */
    public UserLOVRow[] getUsers() {
        // This is a shallow copy, so the placeholder rows added below never enter the loaded list.
        // getList must return an ArrayList or the cast fails.
        ArrayList arrayList = (ArrayList)getList().clone();
        UserLOVRow[] usersArray = null;

        // Placeholder rows go after the real users, so each real row has the same index here as in
        // getList. setLOVMappings relies on that.
        if (getMoreListItemsAvailable()) {
            UserLOVRow viewMore = new UserLOVRow();
            // Type -1 marks the "load more" row and -2 the "no results" row. Both are appended if
            // both flags are set.
            viewMore.setType(-1);
            viewMore.setMessage(ApprovalsUtil.getLocaleValue("LOAD_MORE_FROM_SERVER"));
            arrayList.add(viewMore);
        }

        if (isNoListItemsAvailable()) {
            UserLOVRow viewMore = new UserLOVRow();
            viewMore.setType(-2);
            viewMore.setMessage(ApprovalsUtil.getCommonLocaleValue("CC_SEARCH_NO_RESULTS_FOUND"));
            arrayList.add(viewMore);
        }

        usersArray = (UserLOVRow[])arrayList.toArray(new UserLOVRow[arrayList.size()]);
        return usersArray;
    }

    

    /**
     * Removes the search string, the loaded list and any displayed message from the LOV
     */
    public void clearCache() {
        setInputSearchString("");
        clearList();
        (new MessageHelper()).reset();
    }

    /**
     * Populates the page flow scope with the name and user name of the selected row from the list, then clears the
     * LOV
     */
    public void setLOVMappings() {
        AppLogger.logInfo(this.getClass(), "setLOVMappings()", "Entry");

        if (!getList().isEmpty()) {
            AppLogger.logInfo(this.getClass(), "setLOVMappings()", this.getSelectedRow());
            // selectedRow must hold the decimal index of a real row. The initial empty string, or
            // the index of a placeholder row, throws.
            UserLOVRow row = (UserLOVRow)getList().get(Integer.parseInt(getSelectedRow()));

            AppsUtil.setELString("#{pageFlowScope.displayName}", row.getName());
            AppsUtil.setELString("#{pageFlowScope.read_only}", "true");
            AppsUtil.setELString("#{pageFlowScope.userName}", row.getUsername());
        }

        // Runs even when the list is empty, so the search string, list and message are reset
        // either way.
        this.clearCache();

        AppLogger.logInfo(this.getClass(), "setLOVMappings()", "Exit");

    }

    /**
     * Method to Search Users in the LOV. It takes the notificationID, Directory Partition, search type and the search
     * String entered by the user, prepares the search parameters and runs the search
     * 
     * @param notificationId
     * @param directorypartition
     * @param searchType
     * @param searchText
     */
    public void searchUser(String notificationId, String directorypartition, String searchType, String searchText) {
        AppLogger.logInfo(this.getClass(), "searchUser", "Enter");
        try {
            
            // Unlike initUserList, this uses the searchText argument rather than the stored search
            // string.
            Params restParams = getParamsforRestcall(notificationId, directorypartition, searchType, searchText);
            setRestParams(restParams);
            
            searchGeneric();

        } catch (FaultException e) {
            AppLogger.logError(this.getClass(), "searchUser", AppsUtil.message(e));
            (new MessageHelper()).displayMessage(e.getCode(), e.getMessage(), e.getDetails());
        } catch (Exception e) {
            AppLogger.logError(this.getClass(), "searchUser", AppsUtil.message(e));
            (new MessageHelper()).displayMessage("error", 
                                                 ApprovalsUtil.getLocaleValue("GENERIC_ERROR"), AppsUtil.message(e));
        }
        AppLogger.logInfo(this.getClass(), "searchUser", "Exit");
    }

    

    /**
     * Method to get the Next Set of Results when the user clicks on Load more from Server in the LOV
     */
    public void nextSet() {
        try {
            listRangeScan();
        } catch (FaultException e) {
            AppLogger.logError(this.getClass(), "nextSet", AppsUtil.message(e));
            (new MessageHelper()).displayMessage(e.getCode(), e.getMessage(), e.getDetails());
        } catch (Exception e) {
            AppLogger.logError(this.getClass(), "nextSet", AppsUtil.message(e));
            (new MessageHelper()).displayMessage("error", 
                                                 ApprovalsUtil.getLocaleValue("GENERIC_ERROR"), AppsUtil.message(e));
        }
    }

    

    /**
     * Clear the Search Text
     */
    @Override
    public void clearSearch() {
        super.clearSearch();
    }
}
