package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * The app as a user runs it: the enterprise server stand-in on a free port, the container stand-in in-process
 * on src/main/app. Signs in, opens the pending worklist from its springboard feature, opens a notification,
 * approves it and sees the list without it.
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

            // the springboard feature sets the list key and opens the Approvals feature on its list
            c.command("goto OPEN_NOTIFICATIONS_KEY");
            c.command("goto oracle.apps.fnd.mobile.approvals.Approvals");
            String list = c.command("page /notifications.amx");
            assertEquals(4, Pages.rows(list, "list", "item"), list + log);

            // open one, press Approve, submit
            String row = Pages.row(list, "list", "subject", "Expense Report 10233");
            assertTrue(c.command("event list:" + row + ":item - - action").contains("details"));
            String details = c.command("page /details.amx");
            assertTrue(details.contains("Approve") && details.contains("Expense Report Details"), details);
            assertTrue(c.command("event footer:0:respond - - action").contains("respond"));
            c.command("page /respond.amx");
            c.command("event comment value OK valueChange");
            assertTrue(c.command("event submit - - action").contains("goToNotificaitons"));

            list = c.command("page /notifications.amx");
            assertEquals(3, Pages.rows(list, "list", "item"), list);
            assertTrue(list.contains("The notification was approved."), list);
            assertFalse(list.contains("Expense Report 10233"), list);
            c.command("quit");
        } finally {
            server.stop();
        }
    }
}
