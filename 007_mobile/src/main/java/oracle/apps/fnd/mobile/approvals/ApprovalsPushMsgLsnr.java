/*
 * Turns an incoming push message into application-scope state and, unless the app is in one
 * particular state, opens the approvals feature on the all-pending list. The JSON payload is read
 * in a layout that depends on the device OS, and the subject and notification id are stored.
 * PUSH_FEATURE is set so that the approvals bean leaves the list key and title set here untouched.
 * Only JSON errors are caught; other exceptions reach the caller.
 */
package oracle.apps.fnd.mobile.approvals;

import java.util.ResourceBundle;

import oracle.adf.model.datacontrols.device.DeviceManagerFactory;
import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.adfmf.framework.event.Event;
import oracle.adfmf.json.JSONException;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.util.BundleFactory;
import oracle.apps.fnd.mobile.common.notifications.PushEventListener;
import oracle.apps.fnd.mobile.common.utils.AppLogger;
import oracle.apps.fnd.mobile.common.utils.AppsUtil;

public class ApprovalsPushMsgLsnr implements PushEventListener {

    /**
      * Global push message event handler, this method is called when client receives push message from the server.
      * Client process the message accordingly
      * @param event
      */
    @Override
    public void onMessage(Event event) {

        AppLogger.logError(ApprovalsPushMsgLsnr.class, "onMessage",
                           "message recevied => " + event.getPayload());
        try {
            // A payload that is not a JSON object throws JSONException, which ends the handler
            // after logging with no state written.
            JSONObject obj = new JSONObject(event.getPayload());
            String deviceOS =
                DeviceManagerFactory.getDeviceManager().getOs();
            String subject = "";
                // On iOS the subject is the body field nested inside the alert object; on other
                // platforms alert is itself the subject string.
                if ("iOS".equals(deviceOS)) {
                    subject =
                            obj.getJSONObject("alert").getString("body");
                } else {
                subject = obj.getString("alert");
                }
            AppLogger.logError(ApprovalsPushMsgLsnr.class, "onMessage",
                               "subject => " + subject);

            String notificationID = "";
                // The id follows the same split: iOS carries it inside a data object, other
                // platforms at the top level. A missing key throws JSONException before any
                // application-scope value is set.
                if ("iOS".equals(deviceOS)) {
                    notificationID =
                            obj.getJSONObject("data").getString("WF_NOTIFICATION_ID");
            } else {
                    notificationID = obj.getString("WF_NOTIFICATION_ID");
            }
            AppLogger.logError(ApprovalsPushMsgLsnr.class, "onMessage",
                               "notificationID => " + notificationID);

            // A non-empty PUSH_FEATURE is what makes goToApprovalsFeature skip overwriting the
            // list key and name.
            AppsUtil.setELString("#{applicationScope.PUSH_FEATURE}",
                                                 "OPEN_NOTIFICATIONS_KEY");
            AppLogger.logError(ApprovalsPushMsgLsnr.class, "goToApprovalsFeature",
                               "going to oracle.apps.fnd.mobile.approvals.Approvals right after " + "setting the PUSH_FEATURE");
         
            AppsUtil.setELString("#{applicationScope.notificationID}",
                                                 notificationID);
            AppsUtil.setELString("#{applicationScope.subject}",
                                                 subject);
        
            AppsUtil.setELString("#{applicationScope.pageFrom}", "");

        AppLogger.logError(ApprovalsPushMsgLsnr.class, "goToApprovalsFeature",
                           "going to oracle.apps.fnd.mobile.approvals.Approvals");
            AppsUtil.setELString("#{applicationScope.ApprovalTypeInternalName}",
                                               "OPEN_NOTIFICATIONS_KEY");
            AppsUtil.setELString("#{applicationScope.ApprovalTypeName}",
                                               getLocaleValue("ALL_PENDING_APPROVALS"));

            // When the application state is 3, the values are stored but no navigation happens
            // here.
            if (event.getApplicationState() != 3) {
            AdfmfContainerUtilities.resetFeature("oracle.apps.fnd.mobile.approvals.Approvals",
                                                 false);
            AdfmfContainerUtilities.gotoFeature("oracle.apps.fnd.mobile.approvals.Approvals");
        }
        } catch (JSONException e) {
            AppLogger.logError(ApprovalsPushMsgLsnr.class, "onMessage",
                               AppsUtil.message(e));
        }

    }
    
    /**
     * Looks the key up in the approvals view bundle; a missing key raises
     * MissingResourceException, which onMessage does not catch.
     */
    private String getLocaleValue(String variableName) {
        ResourceBundle rb =
            BundleFactory.getBundle("oracle.apps.fnd.mobile.approvals.bundle.ViewControllerBundle");

        return rb.getString(variableName);
    }

}
