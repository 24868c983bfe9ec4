/*
 * Holds the approvals worklist shown on a mobile page and the actions taken on one notification
 * from it. The list is fetched lazily from a workflow search service in blocks of 25 by
 * searchByFilter, which also records the server's total count. loadMoreFromServer appends further
 * blocks, search filters the loaded items locally, and clear, reset and searchOnServer drop that
 * state in different ways. getNotifications turns the state into the array the view binds to.
 * respond, requestForMoreInfo and reassign act on the notification id held in application scope,
 * then remove it locally and send a provider delete event so the view updates. Failures in the
 * public actions are logged and shown through MessageHelper rather than passed to the caller.
 */
package oracle.apps.fnd.mobile.approvals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.PropertyChangeSupport;
import oracle.adfmf.java.beans.ProviderChangeListener;
import oracle.adfmf.java.beans.ProviderChangeSupport;
import oracle.adfmf.javax.faces.model.SelectItem;
import oracle.adfmf.util.Utility;
import oracle.apps.fnd.mobile.approvals.exception.FaultException;
import oracle.apps.fnd.mobile.approvals.exception.ParsingException;
import oracle.apps.fnd.mobile.approvals.metadata.MsgHandler;
import oracle.apps.fnd.mobile.approvals.metadata.Notification;
import oracle.apps.fnd.mobile.approvals.parser.MoreInfoNotificationParser;
import oracle.apps.fnd.mobile.approvals.parser.NotificationParser;
import oracle.apps.fnd.mobile.approvals.util.ApprovalsDB;
import oracle.apps.fnd.mobile.approvals.util.ApprovalsParser;
import oracle.apps.fnd.mobile.approvals.util.ApprovalsUtil;
import oracle.apps.fnd.mobile.common.util.MessageHelper;
import oracle.apps.fnd.mobile.common.utils.AppLogger;
import oracle.apps.fnd.mobile.common.utils.AppsUtil;

public class ApprovalsDC {

    /**
     * Notifications loaded so far, across all fetched blocks. Null means nothing is loaded yet,
     * and getNotifications, loadMoreFromServer and removeNotitication then fetch block
     * currentBlockSeq on demand.
     */
    private List<Notification> l_notifications;
    /**
     * Matches of the local search over l_notifications. Null means no local search is active, so
     * getNotifications shows the full loaded list instead.
     */
    private List<Notification> l_searchItems;
    /**
     * 1-based block number sent as "Block Sequence". loadMoreFromServer raises it to at most 4, so
     * with blocks of 25 no more than 100 notifications are paged in.
     */
    private int currentBlockSeq = 1;
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    /**
     * Row key passed to fireProviderDelete when a handled notification is removed from the list.
     */
    private String currentRow;
    private Notification currentNotification;
    private String responseComment;
    private String responseCode;
    private String responseType;
    private String responseTitle;
    private String fromUser;
    /**
     * Total count reported by the server in the last parsed response. It is compared with the
     * loaded size to decide whether a "load more" or "search on server" row is shown, and it is
     * lowered by one after each successful action.
     */
    private int cntActualNotifications;
    private String searchString = "";
    private String filterBy;

    public ApprovalsDC() {
        super();
    }

    /**
     * Builds the array the view binds to. When a local search is active it returns the matches,
     * otherwise the loaded list. Pseudo-rows with negative ids are appended: one marks an empty
     * result and one offers more items from the server. Example: 25 loaded of 60 in total with no
     * search gives 26 entries, the last being the "-4" load-more row.
     */
    public Notification[] getNotifications() {
        try {
            if (l_notifications == null)
                l_notifications = searchByFilter();

            if (l_searchItems != null) {
                int i = 0;
                Notification noNotifications = null;
                if (l_searchItems.size() == 0) {
                    noNotifications = new Notification("-1", ApprovalsUtil.getLocaleValue("NO_RESULTS_FOUND"), "N");
                    i++;

                }

                // Index of the last real item; each pseudo-row is written at the next index. With
                // an empty list it starts at -1, so the first pseudo-row lands at index 0.
                int noOfNotf = l_searchItems.size() - 1;

                Notification continueSearch = null;
                // The server-search row depends on the full loaded list, not on the matches: it
                // appears whenever the server holds more than has been loaded.
                if (cntActualNotifications > l_notifications.size()) {
                    continueSearch =
                            new Notification("-2", ApprovalsUtil.getLocaleValue("SEARCH_ON_SERVER"), "SEARCH_ON_SERVER");
                    i++;
                }

                // The array is sized for the matches plus i pseudo-rows. toArray fills the front
                // and leaves the extra slots to be set just below.
                Notification[] searchItems = l_searchItems.toArray(new Notification[l_searchItems.size() + i]);

                if (noNotifications != null) {
                    noOfNotf++;
                    searchItems[noOfNotf] = noNotifications;
                }
                if (continueSearch != null) {
                    noOfNotf++;
                    searchItems[noOfNotf] = continueSearch;
                }

                return searchItems;
            }

            int i = 0;

            Notification noNotifications = null;
            if (l_notifications.size() == 0) {
                noNotifications = new Notification("-3", ApprovalsUtil.getLocaleValue("NO_NOTIFICATIONS"), "N");
                i++;

            }
            Notification laodMore = null;
            if (cntActualNotifications > l_notifications.size()) {
                laodMore =
                        new Notification("-4", ApprovalsUtil.getLocaleValue("LOAD_MORE_FROM_SERVER"), "LOAD_MORE_FROM_SERVER");
                i++;
            }
            // Same layout as the search branch: real items first, then the empty marker, then the
            // load-more row.
            int noOfNotf = l_notifications.size() - 1;
            Notification[] returnArr = l_notifications.toArray(new Notification[l_notifications.size() + i]);

            if (noNotifications != null) {
                noOfNotf++;
                returnArr[noOfNotf] = noNotifications;
            }
            if (laodMore != null) {
                noOfNotf++;
                returnArr[noOfNotf] = laodMore;
            }

            return returnArr;

        } catch (FaultException e) {
            AppLogger.logError(ApprovalsDC.class, "getNotifications", AppsUtil.message(e));
            new MessageHelper().displayMessage(e.getCode(), e.getMessage(), e.getDetails());
        } catch (Exception e) {
            AppLogger.logError(ApprovalsDC.class, "getNotifications", AppsUtil.message(e));
            new MessageHelper().displayMessage("error", ApprovalsUtil.getLocaleValue("GENERIC_ERROR"), AppsUtil.message(e));
        }
        // Reached only after an error; an empty array makes the view show no rows.
        return new Notification[0];
    }

    /**
     * Clears all state, then fires a refresh so that the view's next read of getNotifications
     * fetches block 1 again.
     */
    public void refresh() {
        reset();
        this.providerChangeSupport.fireProviderRefresh("notifications");
    }

    /**
     * Drops the loaded list, the matches, the paging state and the search term without notifying
     * the view; callers fire the refresh themselves.
     */
    public void reset() {
        l_notifications = null;
        l_searchItems = null;
        currentBlockSeq = 1;
        serverSearchWithString = false;
        this.setSearchString("");

        new MessageHelper().reset();
    }

    /**
     * True when the loaded list was fetched with a search term applied on the server. clear uses
     * it to decide whether the list must be fetched again.
     */
    private boolean serverSearchWithString = false;

    /**
     * Fetches the next block and appends its new items to the loaded list. It only moves forward
     * while items remain and the block limit is not reached.
     */
    public void loadMoreFromServer() {
        try {
            new MessageHelper().reset();
            if (l_notifications == null)
                l_notifications = searchByFilter();

            int cntLoadedNotifications = l_notifications.size();

            // Paging stops after block 4, or once everything the server counts has been loaded.
            if (this.currentBlockSeq < 4 && cntLoadedNotifications < cntActualNotifications) {
                this.currentBlockSeq++;
                List<Notification> wlList;
                try {
                    wlList = searchByFilter();
                } catch (Exception e) {
                    // The block number is rolled back so that a failed fetch can be retried for
                    // the same block.
                    this.currentBlockSeq--;
                    throw e;
                }

                // Only the last (actual - loaded) items of the fetched block are appended, so a
                // block that repeats loaded items adds only the new ones. Example: 60 total, 50
                // loaded and a block of 10 gives copyFrom 0, so all 10 are added.
                int copyFrom = wlList.size() - (cntActualNotifications - cntLoadedNotifications);

                // cntActualNotifications here already holds the count from the new response.
                // copyFrom is negative when the block is shorter than what remains; for example,
                // 60 in total, 50 loaded and 4 returned gives -6, and then the whole block is
                // appended.
                if (copyFrom < 0) {
                    l_notifications.addAll(wlList);
                } else {
                    for (int i = copyFrom; i < wlList.size(); i++) {
                        l_notifications.add(wlList.get(i));
                    }
                }
            }

            // searchByFilter sends the current term, so a non-empty term means these items were
            // filtered on the server and clear must fetch the list again.
            if (!Utility.isEmpty(getSearchString()))
                serverSearchWithString = true;

            this.providerChangeSupport.fireProviderRefresh("notifications");

        } catch (FaultException e) {
            AppLogger.logError(ApprovalsDC.class, "loadMoreFromServer", AppsUtil.message(e));
            new MessageHelper().displayMessage(e.getCode(), e.getMessage(), e.getDetails());
        } catch (Exception e) {
            AppLogger.logError(ApprovalsDC.class, "loadMoreFromServer", AppsUtil.message(e));
            new MessageHelper().displayMessage("error", ApprovalsUtil.getLocaleValue("GENERIC_ERROR"), AppsUtil.message(e));
        }
    }

    /**
     * Discards the loaded blocks and the local matches, then fetches block 1 with the current
     * search term applied by the server.
     */
    public void searchOnServer() {
        try {
            new MessageHelper().reset();
            // Nulled before the fetch so that, if it throws, the next getNotifications fetches
            // again instead of showing stale items.
            l_notifications = null;
            l_searchItems = null;
            currentBlockSeq = 1;

            l_notifications = searchByFilter();
            serverSearchWithString = true;

            this.providerChangeSupport.fireProviderRefresh("notifications");

        } catch (FaultException e) {
            AppLogger.logError(ApprovalsDC.class, "searchOnServer", AppsUtil.message(e));
            new MessageHelper().displayMessage(e.getCode(), e.getMessage(), e.getDetails());
        } catch (Exception e) {
            AppLogger.logError(ApprovalsDC.class, "searchOnServer", AppsUtil.message(e));
            new MessageHelper().displayMessage("error", ApprovalsUtil.getLocaleValue("GENERIC_ERROR"), AppsUtil.message(e));
        }
    }

    /**
     * Local, case-sensitive substring match on user name and subject, over loaded items only. An
     * empty term matches every item, because indexOf("") is 0. l_notifications must already be
     * loaded; if it is not, the generic error message is shown.
     */
    public void search() {
        try {
            l_searchItems = new ArrayList<Notification>();
            String _searchString = this.getSearchString();
            for (Notification notification : l_notifications) {
                if (notification.getUserName().indexOf(_searchString) != -1 ||
                    notification.getSubject().indexOf(_searchString) != -1) {
                    l_searchItems.add(notification);
                }
            }
            this.providerChangeSupport.fireProviderRefresh("notifications");
        } catch (Exception e) {
            AppLogger.logError(ApprovalsDC.class, "search", AppsUtil.message(e));
            new MessageHelper().displayMessage("error", ApprovalsUtil.getLocaleValue("GENERIC_ERROR"), AppsUtil.message(e));
        }
    }


    /**
     * Empties the search term and brings the view back to an unfiltered list.
     */
    public void clear() {
        try {
            this.setSearchString("");
            new MessageHelper().reset();


            // If no local search is active, or the list came from a server search, the list is
            // dropped so it reloads unfiltered from block 1. Otherwise only the local filter is
            // removed and the loaded blocks, with their paging state, are kept.
            if (l_searchItems == null || serverSearchWithString) {
                l_notifications = null;
                currentBlockSeq = 1;
            }
            l_searchItems = null;
            serverSearchWithString = false;
            this.providerChangeSupport.fireProviderRefresh("notifications");

        } catch (Exception e) {
            AppLogger.logError(ApprovalsDC.class, "clear", AppsUtil.message(e));
            new MessageHelper().displayMessage("error", ApprovalsUtil.getLocaleValue("GENERIC_ERROR"), AppsUtil.message(e));
        }
    }

    /**
     * Parses a worklist reply. As a side effect it overwrites cntActualNotifications with the
     * total reported in that reply.
     */
    private List<Notification> parseForNotificationList(String reponse) throws ParsingException {
        List<Notification> itemsList = new ArrayList<Notification>();

        NotificationParser parser = new NotificationParser(reponse);
        cntActualNotifications = parser.getCount();

        itemsList = parser.getWorklist();

        return itemsList;
    }

    /**
     * Requests block currentBlockSeq of the list named by currentListKey, filtered by the current
     * search term. Ordering comes from the stored group-by preference. Parse failures and any
     * other error are wrapped in a FaultException with the generic message; a FaultException from
     * the service call is rethrown unchanged.
     */
    private List<Notification> searchByFilter() throws ParsingException, FaultException {
        String response = null;
        try {
            List<Notification> notifications = new ArrayList<Notification>();
            String groupBy = ApprovalsDB.getPreferenceValue("APPROVALS_GROUP_BY", "sentDate");

            // The preference "sender" orders by role and then by newest date. Any other value,
            // including the default "sentDate", orders by newest date only.
            groupBy = "sender".equals(groupBy) ? "FROM_ROLE,BEGIN_DATE DESC " : "BEGIN_DATE DESC";

            String _filterBy = "OPEN";

            // Only the completed list asks for CLOSED notifications; every other list key asks for
            // OPEN ones.
            if ("COMPLETED_NOTIFICATIONS_KEY".equals(currentListKey()))
                _filterBy = "CLOSED";


            // The block size of 25 is what fixes the paging arithmetic in loadMoreFromServer and
            // the 100-item cap.
            String payload =
                ApprovalsUtil.constructPayload(new String[][] { { "View Id", currentListKey() }, { "Status", _filterBy },
                                                                { "is Response Required Notification", "" },
                                                                { "Search Term", this.getSearchString() },
                                                                { "Order By Column", groupBy },
                                                                { "Block Size", String.valueOf(25) },
                                                                { "Block Sequence", "" + currentBlockSeq } });

            response = ApprovalsUtil.invokeService("WF_WL_SERVICE_SEARCH_FILTER", payload);

            notifications = parseForNotificationList(response);


            return notifications;
        } catch (ParsingException pse) {
            throw new FaultException("error", ApprovalsUtil.getLocaleValue("GENERIC_ERROR"), pse);
        } catch (FaultException fe) {
            throw fe;
        } catch (Exception e) {
            throw new FaultException("error", ApprovalsUtil.getLocaleValue("GENERIC_ERROR"), e);

        }
    }

    /**
     * Removes the first notification with the given id from the matches and from the loaded list.
     * It loads the list first if needed.
     */
    private void removeNotitication(String notificationID) throws Exception {
        if (l_notifications == null)
            l_notifications = searchByFilter();

        if (l_searchItems != null) {
            // The loop stops right after the removal, because going on iterating a list that was
            // modified in the loop would throw ConcurrentModificationException.
            for (Notification notification : l_searchItems) {
                if (notification.getNotificationId().equals(notificationID)) {
                    l_searchItems.remove(notification);
                    break;
                }
            }
        }

        for (Notification notification : l_notifications) {
            if (notification.getNotificationId().equals(notificationID)) {
                l_notifications.remove(notification);
                return;
            }
        }

    }

    /**
     * Sends the chosen response code and comment for the notification id held in application
     * scope. Returns the "goToNotificaitons" outcome once the call completes, even if the server
     * reports a fault. It returns "" after an exception, which keeps the user on the current page.
     */
    public String respond() {

        try {
            new MessageHelper().reset();
            String message = "";
            String messageType = "success";

            String notificationID = AppsUtil.getELString("#{applicationScope.notificationID}");

            String payload =
                ApprovalsUtil.constructPayload(new String[][] { { "Notification Id", notificationID },
                                                                { "Result Response Code", this.getResponseCode() },
                                                                { "Non-result responses", this.getResponseComment() } });
            String response =
                ApprovalsUtil.invokeService("WF_WL_SERVICE_RESPOND", payload);

            // A null handler means the reply holds no fault.
            MsgHandler msgHandler = ApprovalsParser.getFaultError(response);
            if (msgHandler == null) {
                // Only APPROVE and REJECT have success texts; any other response type leaves the
                // message empty.
                if ("APPROVE".equals(this.getResponseType()))
                    message = ApprovalsUtil.getLocaleValue("APPROVE_SUCCESS_MESSAGE");
                else if ("REJECT".equals(this.getResponseType()))
                    message = ApprovalsUtil.getLocaleValue("REJECT_SUCCESS_MESSAGE");

                // Local state changes only when a list is loaded, so the count and the view stay
                // in step with it.
                if (l_notifications != null && l_notifications.size() > 0) {
                    removeNotitication(notificationID);
                    cntActualNotifications--;
                    this.providerChangeSupport.fireProviderDelete("notifications", currentRow);
                }
            } else {
                messageType = msgHandler.getType();
                message = msgHandler.getMessage();
            }
            // Clears the comment so the next action starts blank.
            this.setResponseComment("");

            String quickApproval = ApprovalsUtil.getELString("#{applicationScope.quickApprvl}");
            AppLogger.logInfo(ApprovalsDC.class, "respond", "quickApprlv -> " + quickApproval);
            // Quick-approval path: the row is already removed above; the flag is reset so later
            // responses skip this branch.
            if ("Y".equals(quickApproval)) {
                ApprovalsUtil.setELString("#{applicationScope.quickApprvl}", "N");
            }

            new MessageHelper().displayMessage(messageType, message, "-");

            return "goToNotificaitons";
        } catch (FaultException e) {
            AppLogger.logError(ApprovalsDC.class, "respond", AppsUtil.message(e));
            new MessageHelper().displayMessage(e.getCode(), e.getMessage(), e.getDetails());
        } catch (Exception e) {
            AppLogger.logError(ApprovalsDC.class, "respond", AppsUtil.message(e));
            new MessageHelper().displayMessage("error", ApprovalsUtil.getLocaleValue("GENERIC_ERROR"), AppsUtil.message(e));
        }

        return "";

    }

    /**
     * Handles two response codes. REQUEST_INFORMATION asks the participant chosen through fromUser
     * for more information. MOREINFO supplies the requested information and clears participants,
     * so that getParticipants loads them again next time. On success the notification is removed
     * from the list, just as in respond.
     */
    public String requestForMoreInfo() {

        try {
            new MessageHelper().reset();
            String message = "";
            String messageType = "success";
            MsgHandler error = null;
            String response = null;

            String notificationID = AppsUtil.getELString("#{applicationScope.notificationID}");

            if ("REQUEST_INFORMATION".equals(this.getResponseCode())) {

                // fromUser is an index into participants, which loadParticipants must have filled.
                // getFromUser returns "0" when it is unset, so the first participant is used by
                // default.
                String payload =
                    ApprovalsUtil.constructPayload(new String[][] { { "Notification Id", notificationID },
                                                                    { "More Info Role",
                                                                      (String) this.participants.get(Integer.parseInt(this.getFromUser())).getValue() },
                                                                    { "Comment", this.getResponseComment() } });
                response = ApprovalsUtil.invokeService("WF_WL_SERVICE_REQUEST_INFO", payload);
                message = ApprovalsUtil.getLocaleValue("REQINFO_SUBMITTED_SUCCESSFULLY");
            } else if ("MOREINFO".equals(this.getResponseCode())) {
                String payload =
                    ApprovalsUtil.constructPayload(new String[][] { { "Notification Id", notificationID },
                                                                    { "Comment", this.getResponseComment() } });

                response = ApprovalsUtil.invokeService("WF_WL_SERVICE_PROVIDE_INFO", payload);

                message = ApprovalsUtil.getLocaleValue("PROVINFO_SUBMITTED_SUCCESSFULLY");
                participants = null;
            }

            error = ApprovalsParser.getFaultError(response);
            if (error == null) {
                if (l_notifications != null && l_notifications.size() > 0) {
                    removeNotitication(notificationID);
                    cntActualNotifications--;
                    this.providerChangeSupport.fireProviderDelete("notifications", currentRow);

                }
            } else {
                // The type is always shown as "error" here, and the text comes from the handler's
                // toString.
                messageType = "error";
                message = error.toString();
            }
            new MessageHelper().displayMessage(messageType, message, "-");

            this.setResponseComment("");

            return "goToNotificaitons";
        } catch (FaultException e) {
            AppLogger.logError(ApprovalsDC.class, "requestForMoreInfo", AppsUtil.message(e));
            new MessageHelper().displayMessage(e.getCode(), e.getMessage(), e.getDetails());
        } catch (Exception e) {
            AppLogger.logError(ApprovalsDC.class, "requestForMoreInfo", AppsUtil.message(e));
            new MessageHelper().displayMessage("error", ApprovalsUtil.getLocaleValue("GENERIC_ERROR"), AppsUtil.message(e));
        }


        return "";

    }

    /**
     * View bindings register here to receive the refresh and delete events fired on
     * "notifications".
     */
    public void addProviderChangeListener(ProviderChangeListener l) {
        providerChangeSupport.addProviderChangeListener(l);
    }

    public void removeProviderChangeListener(ProviderChangeListener l) {
        providerChangeSupport.removeProviderChangeListener(l);
    }

    /**
     * Initialised together with the other fields, before the constructor body runs, so every
     * method can fire events.
     */
    protected ProviderChangeSupport providerChangeSupport = new ProviderChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener l) {
        this.propertyChangeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        this.propertyChangeSupport.removePropertyChangeListener(l);
    }

    /**
     * Internal name of the selected list, taken from application scope.
     * EBSApprovalsFARLifeCycleListener sets it at startup. It is sent as "View Id" and also
     * chooses between OPEN and CLOSED.
     */
    public String currentListKey() {
        return ApprovalsUtil.getELString("#{applicationScope.ApprovalTypeInternalName}");
    }

    public String getListName() {
        return ApprovalsUtil.getELString("#{applicationScope.ApprovalTypeName}");
    }

    /**
     * Each setter fires a property change carrying the old and new values, so bound UI fields
     * refresh.
     */
    public void setCurrentRow(String currentRow) {
        String oldCurrentRow = this.currentRow;
        this.currentRow = currentRow;
        propertyChangeSupport.firePropertyChange("currentRow", oldCurrentRow, currentRow);
    }

    public String getCurrentRow() {
        return currentRow;
    }

    public void setResponseComment(String responseComment) {
        String oldResponseComment = this.responseComment;
        this.responseComment = responseComment;
        propertyChangeSupport.firePropertyChange("responseComment", oldResponseComment, responseComment);
    }

    /**
     * Never returns null, so request payloads always get a string.
     */
    public String getResponseComment() {
        if (this.responseComment == null)
            return "";
        return responseComment;
    }

    public void setResponseCode(String responseCode) {
        String oldResponseCode = this.responseCode;
        this.responseCode = responseCode;
        propertyChangeSupport.firePropertyChange("responseCode", oldResponseCode, responseCode);

    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseType(String responseType) {
        String oldResponseType = this.responseType;
        this.responseType = responseType;
        propertyChangeSupport.firePropertyChange("responseType", oldResponseType, responseType);
    }

    public String getResponseType() {
        return responseType;
    }

    public void setFilterBy(String filterBy) {
        String oldFilterBy = this.filterBy;
        this.filterBy = filterBy;
        propertyChangeSupport.firePropertyChange("filterBy", oldFilterBy, filterBy);
    }

    public void setSearchString(String searchString) {
        String oldSearchString = this.searchString;
        this.searchString = searchString;
        propertyChangeSupport.firePropertyChange("searchString", oldSearchString, searchString);
    }

    /**
     * Never returns null; a null term becomes "", which matches everything in search.
     */
    public String getSearchString() {
        if (this.searchString == null)
            return "";

        return searchString;
    }


    /**
     * Participants for a request for information. Null means they are not loaded yet. An empty
     * list after a failed load stops getParticipants from retrying on every read.
     */
    private ArrayList<SelectItem> participants = null;

    /**
     * Acts only when the response code is REQUEST_INFORMATION. It fetches the parties for the
     * notification and preselects the first one ("0"), or sets "-1" when none are returned. After
     * a fault reply participants stays null.
     */
    public void loadParticipants() {
        new MessageHelper().reset();
        if ("REQUEST_INFORMATION".equals(responseCode)) {
            String response = null;
            try {
                AppLogger.logError(ApprovalsDC.class, "loadParticipants ==>",
                                   AppsUtil.getELString("#{applicationScope.notificationID}"));
                String payload =
                    ApprovalsUtil.constructPayload(new String[][] { { "Notification Id",
                                                                      AppsUtil.getELString("#{applicationScope.notificationID}") } });
                response =
                        ApprovalsUtil.invokeService("WF_WL_SERVICE_MORE_INFO_PARTIES",
                                                    payload);
                MsgHandler msgHandler = ApprovalsParser.getFaultError(response);
                if (msgHandler != null) {
                    new MessageHelper().displayMessage(msgHandler.getType(), msgHandler.getMessage(), "-");
                } else {
                    MoreInfoNotificationParser parser = new MoreInfoNotificationParser();
                    participants = parser.getParticipants(response);

                    if (participants.size() == 0)
                        this.setFromUser("-1");
                    else
                        this.setFromUser("0");

                }
            } catch (FaultException fe) {
                participants = new ArrayList<SelectItem>();
                AppLogger.logError(ApprovalsDC.class, "loadParticipants", AppsUtil.message(fe));
                new MessageHelper().displayMessage(fe.getCode(), fe.getMessage(), fe.getDetails());
            } catch (Exception e) {
                participants = new ArrayList<SelectItem>();
                AppLogger.logError(ApprovalsDC.class, "loadParticipants", AppsUtil.message(e));
                new MessageHelper().displayMessage("error", ApprovalsUtil.getLocaleValue("GENERIC_ERROR"),
                                                   AppsUtil.message(e));
            }
        }
    }

    /**
     * Loads the participants on first read, then returns them as an array. When nothing was loaded
     * it returns an empty array.
     */
    public SelectItem[] getParticipants() {
        new MessageHelper().reset();
        if (participants == null) {
            try {
                loadParticipants();
            } catch (Exception e) {
                new MessageHelper().displayMessage("error", ApprovalsUtil.getLocaleValue("GENERIC_ERROR"),
                                                   AppsUtil.message(e));
            }
        }
        // Nothing loaded (other response code or a fault reply from the server)
        if (participants == null)
            return new SelectItem[0];
        return participants.toArray(new SelectItem[participants.size()]);
    }

    public void setFromUser(String fromUser) {
        String oldFromUser = this.fromUser;
        this.fromUser = fromUser;
        propertyChangeSupport.firePropertyChange("fromUser", oldFromUser, fromUser);
    }

    /**
     * An empty or null value becomes "0", so requestForMoreInfo selects the first participant by
     * default.
     */
    public String getFromUser() {
        if (Utility.isEmpty(this.fromUser))
            return "0";

        return fromUser;
    }


    public void setResponseTitle(String responseTitle) {
        String oldResponseTitle = this.responseTitle;
        this.responseTitle = responseTitle;
        propertyChangeSupport.firePropertyChange("responseTitle", oldResponseTitle, responseTitle);
    }

    public String getResponseTitle() {
        return responseTitle;
    }


    /**
     * Validates the assignee first. The response code doubles as the reassign type, which must be
     * DELEGATE or TRANSFER. On success the notification is removed as in respond, and the display
     * name in page-flow scope is cleared for the next reassignment.
     */
    public String reassign(String userName, String displayName) {

        if (!this.validate(userName))
            return "";

        try {
            new MessageHelper().reset();
            String message = "";
            String messageType = "success";

            String notificationID = AppsUtil.getELString("#{applicationScope.notificationID}");

            String payload =
                ApprovalsUtil.constructPayload(new String[][] { { "Notification Id", notificationID },
                                                                { "Reassign Type", this.getResponseCode() },
                                                                { "New role", userName },
                                                                { "Non-result responses", this.getResponseComment() } });

            String response =
                ApprovalsUtil.invokeService("WF_WL_SERVICE_REASSIGN", payload);


            MsgHandler msgHandler = ApprovalsParser.getFaultError(response);
            if (msgHandler == null) {
                // The success text is built with the current response title.
                message = ApprovalsUtil.getLocaleValue("ACTION_SUCCESS_MESSAGE", getResponseTitle());
                if (l_notifications != null && l_notifications.size() > 0) {
                    removeNotitication(notificationID);
                    cntActualNotifications--;
                    this.providerChangeSupport.fireProviderDelete("notifications", currentRow);
                }
            } else {
                messageType = msgHandler.getType();
                message = msgHandler.getMessage();
            }

            AppsUtil.setELString("#{pageFlowScope.displayName}", "");
            this.setResponseComment("");
            new MessageHelper().displayMessage(messageType, message, "-");

            return "goToNotificaitons";
        } catch (FaultException e) {
            AppLogger.logError(ApprovalsDC.class, "reassign", AppsUtil.message(e));
            new MessageHelper().displayMessage(e.getCode(), e.getMessage(), e.getDetails());
        } catch (Exception e) {
            AppLogger.logError(ApprovalsDC.class, "reassign", AppsUtil.message(e));
            new MessageHelper().displayMessage("error", ApprovalsUtil.getLocaleValue("GENERIC_ERROR"), AppsUtil.message(e));
        }

        return "";
    }

    /**
     * Passes only when a user name is given and the response code is DELEGATE or TRANSFER.
     * Otherwise it shows an error and returns false, so no service call is made.
     */
    private boolean validate(String userName) {
        AppLogger.logError(ApprovalsDC.class, "validate", "User name returned: " + userName);
        if (Utility.isEmpty(userName)) {
            new MessageHelper().displayMessage("error", ApprovalsUtil.getLocaleValue("ASSIGNEE_REQUIRED"), "");
            return false;

        }

        if (!"DELEGATE".equals(getResponseCode()) &&
            !"TRANSFER".equals(getResponseCode())) {
            new MessageHelper().displayMessage("error", "Please select delegate or transfer", "");
            return false;
        }

        return true;
    }

}
