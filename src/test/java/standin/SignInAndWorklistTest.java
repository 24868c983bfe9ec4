package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * The app as a user runs it: the enterprise server stand-in on a free port, the container stand-in in-process
 * on src/main/app. Signs in, lists the pending worklist, opens a notification's details through the task flow,
 * approves one notification and lists it again.
 */
class SignInAndWorklistTest {

    @Test
    void signInListApproveAndListAgain() throws Exception {
        EnterpriseServer server = EnterpriseServer.start(0);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        try {
            Container c = Container.start(new File("src/main/app"), "http://localhost:" + server.getPort(),
                                          new HashMap<String, String>(), new PrintStream(log, true));
            assertTrue(log.toString().contains("feature shown: "), log.toString());

            assertTrue(c.command("login JROE wrong").startsWith("sign in failed"));
            assertTrue(c.command("login JROE welcome2").startsWith("signed in as JROE"));

            c.command("set #{applicationScope.ApprovalTypeInternalName} OPEN_NOTIFICATIONS_KEY");
            c.command("set #{applicationScope.ApprovalTypeName} Pending");
            assertTrue(c.command("goto oracle.apps.fnd.mobile.approvals.Approvals").endsWith("page: /notifications.amx"));
            assertEquals(4, notifications(c.command("invoke ApprovalsDC getNotifications")), log.toString());
            assertTrue(c.command("event list:0:item - - action").endsWith("page: /details.amx"), log.toString());

            c.command("set #{applicationScope.notificationID} 6276890");
            c.command("invoke ApprovalsDC setResponseCode APPROVED");
            c.command("invoke ApprovalsDC setResponseType APPROVE");
            assertEquals("goToNotificaitons", c.command("invoke ApprovalsDC respond"));

            c.command("invoke ApprovalsDC refresh");
            assertEquals(3, notifications(c.command("invoke ApprovalsDC getNotifications")), log.toString());
            c.command("quit");
        } finally {
            server.stop();
        }
    }

    private static int notifications(String printed) {
        return printed.split("Notification@", -1).length - 1;
    }
}
