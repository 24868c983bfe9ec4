/*
 * Holds the shared strings, numbers, image maps and nested key groups of the approvals code, so
 * that service names, list keys, preference keys and icon paths are spelled in one place. Values
 * are fixed when the class loads: icon paths join imagePath with a file name, and the three
 * collections are filled by initializer blocks of anonymous subclasses. Some values repeat across
 * groups; "OPEN_NOTIFICATIONS_KEY" appears in both image maps, in ListKeys.ALL and in
 * Preferences_DEFAULT.DEFAULTPAGE. Changing one of these copies leaves the others as they were.
 */
package oracle.apps.fnd.mobile.approvals.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApprovalsConstants {
    public ApprovalsConstants() {      
    }
    
    /**
     * Holds the same text as EBS_SID further down, but the two are separate constants, so editing
     * one does not change the other.
     */
    public static final String REST_CONN_NAME = "EBSRestConn";
    
    /**
     * Matches the "APPROVALS" literal that ApprovalsDB.getPreferenceValue passes to the preference
     * store.
     */
    public static final String MODULENAME = "APPROVALS";

    /**
     * Ends with the function_id parameter and its equals sign, so a caller appends the identifier
     * directly: REQUESTURL + "X" gives "/OA_HTML/RF.jsp?function_id=X".
     */
    public static final String REQUESTURL = "/OA_HTML/RF.jsp?function_id=";
    
    /**
     * Maps notification type codes, plus the all-pending list key, to image file names. The
     * double-brace form runs the puts in an anonymous HashMap subclass, and final fixes only the
     * reference, so the entries can still be changed at run time.
     */
    public static final HashMap<String, String> TYPE_IMG = new HashMap<String, String>() {{
        put("OPEN_NOTIFICATIONS_KEY", "pending_approvals.png");
        put("APEXP", "expenses_wallet_LIST_WHITE.png");
        put("POAPPRV", "purchase_orders_SPRING_LIST.png");
        put("REQAPPRV", "requisitions_SPRING_LIST.png");
        put("HRSSA", "hr_vacancies_Filled_SPRING_LIST.png");
        put("HXCEMP", "timecards.png");
        put("ECO_APP", "line_details_48_full.png");
        put("ENGCSTEP", "line_details_48_full.png");
        put("APINVAPR", "view_48_full.png");
        
    }};
    
    /**
     * Keyed by list key rather than type code. For OPEN_NOTIFICATIONS_KEY this map gives
     * all_expenses_48_mono.png while TYPE_IMG gives pending_approvals.png, so the image depends on
     * which map a caller reads.
     */
    public static final HashMap<String, String> TYPE_IMG_BY_KEY =new HashMap<String, String>(){{		
    	put("OPEN_NOTIFICATIONS_KEY", "all_expenses_48_mono.png");
        put("EXPENSES_KEY", "expenses_wallet_LIST_WHITE.png");
        put("ENG_ITEM_CHANGES_KEY", "line_details_48_full.png");
        put("PURCHASE_ORDER_KEY", "purchase_orders_SPRING_LIST.png");
        put("HR_RECRUITMENT_KEY", "person_48_white.png");
        put("REQUISITIONS_KEY", "requisitions_SPRING_LIST.png");
        put("TIMECARDS_KEY", "timecards.png");
        put("INVOICES_KEY", "view_48_full.png");
        put("HUMAN_RESOURCES_KEY", "person_48_white.png");
        put("QUOTES_KEY", "quotes_48_white.png");
    	put("CHANNEL", "channel_approvals_type.png");
        put("ONT_APPROVALTYPE_KEY", "order_management_approval_type.png");
        put("MAINTENANCE_KEY","tools_maintenance_48_white.png");
        put("INV_APPROVALTYPE_KEY", "inventory_approval_type.png");
    }};
    
    /**
     * Holds bare file names without imagePath. Its contents differ from the maps:
     * completed_approvals.png appears only here, while hr_vacancies_Filled_SPRING_LIST.png and
     * all_expenses_48_mono.png appear only in the maps.
     */
    public static final List<String> supportedIcons = new ArrayList<String>(){{
        add("pending_approvals.png");
        add("completed_approvals.png");
        add("expenses_wallet_LIST_WHITE.png");
        add("line_details_48_full.png");
        add("purchase_orders_SPRING_LIST.png");
        add("person_48_white.png");
        add("requisitions_SPRING_LIST.png");
        add("timecards.png");
        add("view_48_full.png");
        add("person_48_white.png");
        add("quotes_48_white.png");
        add("channel_approvals_type.png");
        add("order_management_approval_type.png");
        add("tools_maintenance_48_white.png");
        add("inventory_approval_type.png");        
    }};
    
    public static final String NOTIFICATIONID = "NotificationId";
    public static final String NOTIFICATION = "notification";
    
    public static final String list = "list";
    public static final String demo = "Demo";
    public static final String ID = "id";
    public static final String KEY = "listkey";
    public static final String ICONNAME = "iconname";
    public static final String COUNT = "count";
    public static final String ISFAV = "isFav";

    public static final String HEADER = "header";
    public static final String BODY = "body";
    public static final String ATTRIBUTE = "attribute";
    public static final String CONTROL = "control";
    public static final String ACTION = "action";
    public static final String REGION = "region";
    
    /**
     * Mixed-case filter names; Status below holds the upper-case OPEN and CLOSED codes, so the two
     * groups do not compare equal.
     */
    public static final String openNotification = "Open";
    public static final String AllNotification = "All";
    public static final String ClosedNotification = "Closed";
    public static final String expenses = "Expenses";
    
    // Business logic constants
    public static final int MAX_NOTIFICATIONS = 80;
    public static final int BLOCK_SIZE = 25;
    
    public static final int LINE_DETAILS_THRESHOLD = 50;
    
    // Request Information constants
    public static final String REQUEST_INFO = "Request Information";

    // Name of the Server Identifier (SID) used to get connection to the EBS Server
    public static final String EBS_SID = "EBSRestConn";
    
    /**
     * The leading and trailing slashes let each icon below be built by plain concatenation, so
     * iconHistory becomes "/resources/images/action_history.png".
     */
    public static final String imagePath = "/resources/images/";
    
    public static final String iconHistory = imagePath + "action_history.png";
    public static final String iconLineDetails = imagePath + "line_details_BLUE.png";
    
    public static final String iconApprove = imagePath + "approve_SPRINGBOARD.button.png";
    public static final String iconReject = imagePath + "reject.button.png";
    
    public static final String iconApprove2 = imagePath + "approve_48_full.png";
    public static final String iconReject2 = imagePath + "reject_48_full.png";
    
    public static final String iconApproveMA = imagePath + "approve_SPRINGBOARD.96.png";
    public static final String iconRejectMA = imagePath + "reject.96.png";
    public static final String iconReassignMA = imagePath + "forward_64.96.png";
    public static final String iconRequestInfo = imagePath + "request_information.96.png";
    
    public static final String iconActions = imagePath + "additional_actions_dots.png";
    
    public static final String iconAttachments = imagePath + "attachment_48_mono.png";
    
    public static final String iconSuccess = imagePath + "confirmation_48x64.png";
    public static final String iconError = imagePath + "error_48x64.png";
    public static final String iconWarning = imagePath + "warning_48x64_white.png";
    public static final String iconInfo = imagePath + "about_48x64.png";
    
    public static final String NULL_REF = "@##@";
    
    public static final String REGION_TIMECARD_DETAILS = "Timecard Details";
    
    public static class DataServices {
        public static final String GETLISTSSERVICE = "WF_WL_SERVICE_LISTS";
        public static final String SETPREFERREDLIST = "WF_WL_SERVICE_SET_PREF_LISTS";
        public static final String SEARHBYFILTER = "WF_WL_SERVICE_SEARCH_FILTER";
        public static final String GETFULLBODYSERVICE = "WF_WL_SERVICE_NTF_FULLBODY";
        public static final String RESPONDSERVICE = "WF_WL_SERVICE_RESPOND";
        public static final String REQUESTFORMOREINFO = "WF_WL_SERVICE_REQUEST_INFO";
        public static final String PROVIDEMOREINFO = "WF_WL_SERVICE_PROVIDE_INFO";
        public static final String GETDETAIL = "WF_WL_SERVICE_DETAILS";
        public static final String GETMOREINFOPARTICIPANTS = "WF_WL_SERVICE_MORE_INFO_PARTIES";
        public static final String DIRECTORYPARTITONS = "WF_WL_SERVICE_DIR_PARTITIONS";
        public static final String REASSIGNSERVICE = "WF_WL_SERVICE_REASSIGN";
    }
    
    /**
     * Each value here has a matching literal in ApprovalsDB.getFavorites, which writes them out
     * directly rather than using these fields.
     */
    public static class ListKeys {
        public static final String ALL = "OPEN_NOTIFICATIONS_KEY";
        public static final String COMPLETED = "COMPLETED_NOTIFICATIONS_KEY";
        public static final String BY_TYPE = "PENDING_BY_TYPE";
    }

    /**
     * Holds preference keys; Preferences_DEFAULT gives a fallback value under the same field name,
     * in the form taken by the defaultValue argument of ApprovalsDB.getPreferenceValue.
     */
    public static class Preferences
    {
        public static final String DEFAULTPAGE = "APPROVALS_DEFAULT_PAGE";
        public static final String QUICKAPPROVALS = "APPROVALS_QUICK_APPROVAL";
        public static final String GROUPBY = "APPROVALS_GROUP_BY";
    }
    
    /**
     * All defaults are strings: QUICKAPPROVALS is the text "false", so a caller needing a boolean
     * must parse it. DEFAULTPAGE equals ListKeys.ALL.
     */
    public static class Preferences_DEFAULT {
        public static final String DEFAULTPAGE = "OPEN_NOTIFICATIONS_KEY";
        public static final String QUICKAPPROVALS = "false";
        public static final String GROUPBY = "sentDate";
    }

    public static class Status
    {
        public static final String OPEN = "OPEN";
        public static final String CLOSED = "CLOSED";
    }

    public static class ResponseType 
    {
        public static final String APPROVE = "APPROVE";
        public static final String REJECT = "REJECT";
    }
    
    public static class ResponseCode 
    {
        public static final String REQUEST_INFORMATION = "REQUEST_INFORMATION";
        public static final String MOREINFO = "MOREINFO";
    }

    /**
     * AmxPages.BODY is "bodyPage", which is not the same as the outer BODY constant "body".
     */
    public static class AmxPages {

        public static final String NOTIFICATIONS = "notificationsPage";

        public static final String DETAILS = "detailsPage";

        public static final String BODY = "bodyPage";

    }
    
    public static class MessageType
    {
        public static final String INFO = "info";
        public static final String WARNING = "warning";
        public static final String ERROR = "error";
        public static final String SUCCESS = "success";
    }
}
