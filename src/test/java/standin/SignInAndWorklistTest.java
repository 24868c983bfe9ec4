package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The app as a user runs it: the enterprise server stand-in on a free port, the container stand-in in-process
 * on src/main/app. Signs in, opens the pending worklist from its springboard feature, opens a notification,
 * approves it and sees the list without it.
 */
class SignInAndWorklistTest {

    @Test
    void signInListApproveAndListAgain() throws Exception {
        Pages p = new Pages("JROE", "welcome2");
        try {
            assertTrue(p.log.toString().contains("feature shown: "), p.log.toString());
            assertTrue(p.c.command("login JROE wrong").startsWith("sign in failed"));

            String list = p.worklist();
            assertEquals(4, Pages.rows(list, "list", "item"), list + p.log);

            // open one, press Approve, submit
            String details = p.open(list, "Expense Report 10233");
            assertTrue(details.contains("\"text\":\"Approve\"") && details.contains("Expense Report Details"), details);
            assertTrue(p.c.command("event footer:0:respond - - action").contains("respond"));
            p.c.command("page /respond.amx");
            p.c.command("event comment value OK valueChange");
            assertTrue(p.c.command("event submit - - action").contains("goToNotificaitons"));

            list = p.c.command("page /notifications.amx");
            assertEquals(3, Pages.rows(list, "list", "item"), list);
            assertTrue(list.contains("The notification was approved."), list);
            assertFalse(list.contains("\"value\":\"Expense Report 10233"), list);
        } finally {
            p.stop();
        }
    }
}
