/*
 * Parses a hard-coded push-notification JSON payload and prints the alert body and the
 * CUSTOM_NOTIFICATION_ID, both read along the services.apns.aps key path.
 */
package oracle.apps.fnd.mobile.approvals.parser.test;

import oracle.adfmf.json.JSONException;
import oracle.adfmf.json.JSONObject;

public class Test {

    public static void main(String[] args) {
        Test test = new Test();
        try {
            // The payload carries the same data twice, nested under apns.aps and flat under gcm,
            // and only the apns branch is read below.
            JSONObject obj = new JSONObject("{\"services\":{\"apns\":{\"aps\":{\"alert\":{\"title\":\"15Non1048\",\"body\":\"Test approval-15-11 10:47\"},\"sound\":\"default\",\"data\":{\"APPLICATION_DISTRIBUTION_ID\":\"0\",\"NOTIFICATION_ID\":\"15\",\"CUSTOM_NOTIFICATION_ID\":\"1234ABC\",\"APPLICATION_BUNDLE_ID\":\"com.oracle.ebs.atg.owf.Approvals\",\"BES_PAYLOAD_OBJECT\":\"false\",\"Q_CORRELATION_ID\":\"%:oracle.apps.mobile.approvals.push.event\"}}},\"gcm\":{\"title\":\"15Non1048\",\"alert\":\"Test approval-15-11 10:47\",\"data\":{\"APPLICATION_DISTRIBUTION_ID\":\"0\",\"NOTIFICATION_ID\":\"15\",\"CUSTOM_NOTIFICATION_ID\":\"1234ABC\",\"APPLICATION_BUNDLE_ID\":\"com.oracle.ebs.atg.owf.Approvals\",\"BES_PAYLOAD_OBJECT\":\"false\",\"Q_CORRELATION_ID\":\"%:oracle.apps.mobile.approvals.push.event\"}}}}");

            // Each getJSONObject or getString call throws JSONException when a key is missing or
            // holds the wrong type, and the catch below prints that trace.
            String subject =
                obj.getJSONObject("services").getJSONObject("apns").getJSONObject("aps").getJSONObject("alert").getString("body");
            String notificationID =
                obj.getJSONObject("services").getJSONObject("apns").getJSONObject("aps").getJSONObject("data").getString("CUSTOM_NOTIFICATION_ID");

            System.out.println(subject);
            System.out.println(notificationID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
