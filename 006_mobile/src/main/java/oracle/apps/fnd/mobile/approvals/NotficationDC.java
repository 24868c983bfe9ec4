/*
 * Backs the notification detail pages by reading the selected notification ID from application
 * scope, building a Notification with its regions, and returning a navigation outcome.
 * loadLineDetails, loadThirdLevelDetails and provideInfoForResponse all work on the notification
 * that the two details actions set, so one of those must succeed first. Each action first clears
 * earlier messages. A FaultException is shown with its own code and details, and any other
 * exception becomes a generic localized error. An empty outcome string keeps the user on the
 * current page.
 */
package oracle.apps.fnd.mobile.approvals;

import java.util.ArrayList;
import java.util.Arrays;

import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.util.Utility;
import oracle.apps.fnd.mobile.approvals.exception.FaultException;
import oracle.apps.fnd.mobile.approvals.exception.ParsingException;
import oracle.apps.fnd.mobile.approvals.metadata.Action;
import oracle.apps.fnd.mobile.approvals.metadata.Notification;
import oracle.apps.fnd.mobile.approvals.metadata.Region;
import oracle.apps.fnd.mobile.approvals.metadata.View;
import oracle.apps.fnd.mobile.approvals.util.ApprovalsUtil;
import oracle.apps.fnd.mobile.attachment.util.AttachmentUtil;
import oracle.apps.fnd.mobile.common.util.MessageHelper;
import oracle.apps.fnd.mobile.common.utils.AppLogger;
import oracle.apps.fnd.mobile.common.utils.AppsUtil;

public class NotficationDC {
    String notificationID = "";
    /**
     * Set only by the two details actions and null until one of them succeeds. If building a new
     * notification throws, the earlier one is kept.
     */
    private Notification notification = null;

    public NotficationDC() {
    }

    public void setNotificationID(String notificationID) {
        this.notificationID = notificationID;
    }

    public String getNotificationID() {
        return notificationID;
    }
    
    /**
     * Returns "details" when the notification loads. Returns "" when application scope holds no ID
     * or the load throws. The status comes from page flow scope, so the page sets it before
     * calling.
     */
    public String notificaitonDetails() {
        try {
            // The ID is re-read on every call, which replaces any value given through
            // setNotificationID.
            notificationID = AppsUtil.getELString("#{applicationScope.notificationID}");
            if (Utility.isEmpty(notificationID)) {
                return "";
            }
            
            new MessageHelper().reset();
            notification = populateNotificaiton(notificationID, AppsUtil.getELString("#{pageFlowScope.status}"));
            notification.loadRegions();
            return "details";
        } catch (FaultException fe) {
            AppLogger.logError(NotficationDC.class, "notificationDetails", AppsUtil.message(fe));
            new MessageHelper().displayMessage(fe.getCode(), fe.getMessage(),
                                               fe.getDetails());
        } catch (Exception e) {
            AppLogger.logError(NotficationDC.class, "notificationDetails", AppsUtil.message(e));
            new MessageHelper().displayMessage("error", ApprovalsUtil.getLocaleValue("GENERIC_ERROR"),
                                               AppsUtil.message(e));
        }
        
        return "";
    }

    /**
     * Same flow as notificaitonDetails, but the status is fixed to "OPEN". The subject is copied
     * from application scope into page flow scope before the load, so it is set even if loading
     * fails.
     */
    public String notificaitonDetailsFromPush() {
        try {
            notificationID = AppsUtil.getELString("#{applicationScope.notificationID}");
            if (Utility.isEmpty(notificationID)) {
                return "";
            }
            AppsUtil.setELString("#{pageFlowScope.subject}", AppsUtil.getELString("#{applicationScope.subject}"));  
            new MessageHelper().reset();
            notification = populateNotificaiton(notificationID, "OPEN");
            notification.loadRegions();
            return "details";
        } catch (FaultException fe) {
            AppLogger.logError(NotficationDC.class, "notificaitonDetailsFromPush", AppsUtil.message(fe));
            new MessageHelper().displayMessage(fe.getCode(), fe.getMessage(),
                                               fe.getDetails());
        } catch (Exception e) {
            AppLogger.logError(NotficationDC.class, "notificaitonDetailsFromPush", AppsUtil.message(e));
            new MessageHelper().displayMessage("error", ApprovalsUtil.getLocaleValue("GENERIC_ERROR"),
                                               AppsUtil.message(e));
        }
        return "";
    }

    /**
     * Loads the views of one body region on demand. The region index is a decimal string in page
     * flow scope, so "2" selects the third region. A non-numeric or out-of-range index ends in the
     * generic error. A region that already has views is not fetched again.
     */
    public void loadLineDetails() {
       try {
          new MessageHelper().reset();
          Region[] regions = notification.getBodyRegions();
          // With no body regions there is nothing to index, so the method returns without any
          // message.
          if (regions == null)
             return;
           String idxRegion = ApprovalsUtil.getELString("#{pageFlowScope.regionName}");
           Region region = regions[Integer.parseInt(idxRegion)];
           // Attachment regions load no views here. Instead, the notification ID is written back
           // to application scope, which is where WFAttachmentDC reads it.
           if (!"ATTACHMENT".equals(region.getPart())) {
               if (region.getViews().length == 0) {
                   RegionHelper helper = new RegionHelper();
                   // A fresh RegionHelper calls the details service. The resulting array is stored
                   // on the region as a list, so reopening the region reuses it.
                   View[] lstView = helper.getViews(notification.getNotificationId(), region.getId());
                   region.setViews(new ArrayList<View>(Arrays.asList(lstView)));
               }
           } else {
               ApprovalsUtil.setELString("#{applicationScope.notificationID}", notification.getNotificationId());
           }
       } catch (FaultException e) {
           AppLogger.logError(NotficationDC.class, "loadLineDetails", AppsUtil.message(e));
           new MessageHelper().displayMessage(e.getCode(), e.getMessage(),
                                              e.getDetails());
       } catch (Exception e) {
           AppLogger.logError(NotficationDC.class, "loadLineDetails", AppsUtil.message(e));
           new MessageHelper().displayMessage("error", ApprovalsUtil.getLocaleValue("GENERIC_ERROR"),
                                              AppsUtil.message(e));
       }
   }
    
    /**
     * Parse and service faults pass to the caller, whose catch blocks turn them into messages.
     */
    private Notification populateNotificaiton(String notificaitonID, String status) throws ParsingException,
                                                                                FaultException {
        Notification notification =
            new Notification(notificaitonID, status);
        notification.loadRegions();
        return notification;
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * Returns "distribution" after the third-level views load, or "" if loading throws.
     */
    public String loadThirdLevelDetails() {
        try {
            new MessageHelper().reset();
            notification.loadThridevelViews();
            return "distribution";
        } catch (FaultException e) {
            AppLogger.logError(NotficationDC.class, "loadThirdLevelDetails", AppsUtil.message(e));
            new MessageHelper().displayMessage(e.getCode(), e.getMessage(),
                                               e.getDetails());
        } catch (Exception e) {
            AppLogger.logError(NotficationDC.class, "loadThirdLevelDetails", AppsUtil.message(e));
            new MessageHelper().displayMessage("error", ApprovalsUtil.getLocaleValue("GENERIC_ERROR"),
                                               AppsUtil.message(e));
        }
        return "";
    } 

    /**
     * Fills the response form bindings for the provide-information action: the code and type come
     * from the notification's action, and the title is the localized PROVIDE_INFORMATION text.
     * Only Exception is caught, so every failure, including a null action, gives the generic
     * error.
     */
    public void provideInfoForResponse() {
        try {
            new MessageHelper().reset();
            Action provideInfoAction = notification.getProvideInfoAction();
            AppsUtil.setELString("#{bindings.responseCode.inputValue}", provideInfoAction.getResponseCode());
            AppsUtil.setELString("#{bindings.responseTitle.inputValue}", ApprovalsUtil.getLocaleValue("PROVIDE_INFORMATION"));
            AppsUtil.setELString("#{bindings.responseType.inputValue}",  provideInfoAction.getResponseType());
        } catch (Exception e) {
            AppLogger.logError(NotficationDC.class, "provideInfoForResponse", AppsUtil.message(e));
            new MessageHelper().displayMessage("error", ApprovalsUtil.getLocaleValue("GENERIC_ERROR"),
                                               AppsUtil.message(e));
        }
    }
    
    /**
     * Opens the page-flow URL in the current feature's in-app browser. The URL is read twice: once
     * for the console line and once for the call.
     */
    public void openURL() {
        System.out.println("url to be opened is " +
                           AttachmentUtil.getELString("#{pageFlowScope.url}"));

        AppsUtil.openURLInAppBrowser(AdfmfJavaUtilities.getFeatureId(),
                                     AttachmentUtil.getELString("#{pageFlowScope.url}"));
    }

}
