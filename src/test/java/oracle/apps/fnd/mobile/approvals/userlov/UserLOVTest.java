package oracle.apps.fnd.mobile.approvals.userlov;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.Pages;

/**
 * Reassign through the user list, as a user does it in the container stand-in with the enterprise server
 * stand-in: transfer, search the employee directory (paged by blocks of 25), pick a user, submit.
 */
public class UserLOVTest {

    @Test
    public void transferToAUserPickedFromTheList() throws Exception {
        Pages p = new Pages("JROE", "welcome2");
        try {
            String details = p.open(p.worklist(), "Standard Purchase Order 5521");
            // Finds the row of the Transfer entry in the moreActions list, so the event below can
            // address it by its row index.
            String reassign = Pages.row(details, "moreActions", "moreAction", "Transfer");
            assertTrue(p.c.command("event moreActions:" + reassign + ":moreAction - - action").contains("reassign"));
            p.c.command("page /reassign.amx");
            // Choosing TRANSFER as the reassign type is done before pick, so the user list is
            // opened for a transfer.
            p.c.command("event type value TRANSFER valueChange");
            assertTrue(p.c.command("event pick - - action").contains("goToUserLOV"));

            p.c.command("page /userLOV.amx");
            // 26 testers: the first block of 25, then the last one on load more, picked from there
            p.c.command("event search value tester valueChange");
            String users = p.c.command("page /userLOV.amx");
            // A search for tester matches 26 users; only the first block of 25 is shown, so user
            // 25 is present and user 26 is not.
            assertTrue(users.contains("Tester, User 25") && !users.contains("Tester, User 26"), users);
            p.c.command("event users:" + Pages.row(users, "users", "loadMore", "Load more") + ":loadMore - - action");
            users = p.c.command("page /userLOV.amx");
            // After one load more, the 25 rows plus the one remaining user give 26, and the Load
            // more row is gone because nothing is left to fetch.
            assertEquals(26, Pages.rows(users, "users", "name"), users);
            assertFalse(users.contains("Load more"), users);
            // Choosing the user should return to the reassign page with that user filled in, which
            // the next lines check.
            p.c.command("event users:" + Pages.row(users, "users", "name", "Tester, User 26") + ":name - - action");

            String page = p.c.command("page /reassign.amx");
            assertTrue(page.contains("Tester, User 26"), page);
            assertTrue(p.c.command("event submit - - action").contains("goToNotificaitons"), p.log.toString());
            // the method action's result is stored under its ReturnName in the binding context
            assertEquals("#{data.ApprovalsDC.methodResults.ApprovalsDC_reassign_result} = goToNotificaitons",
                         p.c.command("el #{data.ApprovalsDC.methodResults.ApprovalsDC_reassign_result}"));
            String list = p.c.command("page /notifications.amx");
            // The notification list is expected to show three items after the transfer, and the
            // text Transfer must appear in it.
            assertEquals(3, Pages.rows(list, "list", "item"), list);
            assertTrue(list.contains("Transfer"), list);
        } finally {
            // Stopping in finally shuts the container down even when an assertion fails.
            p.stop();
        }
    }

    @Test
    public void loadMoreAgainAfterTheNetworkDroppedLoadsTheMissedBlock() throws Exception {
        Pages p = new Pages("JROE", "welcome2");
        try {
            String details = p.open(p.worklist(), "Standard Purchase Order 5521");
            p.c.command("event moreActions:" + Pages.row(details, "moreActions", "moreAction", "Transfer") + ":moreAction - - action");
            p.c.command("page /reassign.amx");
            p.c.command("event type value TRANSFER valueChange");
            p.c.command("event pick - - action");
            p.c.command("page /userLOV.amx");
            p.c.command("event search value tester valueChange");
            // The same load-more event string is kept so it can be sent twice, once offline and
            // once back online.
            String more = "event users:" + Pages.row(p.c.command("page /userLOV.amx"), "users", "loadMore", "Load more") + ":loadMore - - action";
            p.c.command("network none");
            // With no network this request cannot reach the server, so the second block is not
            // loaded.
            p.c.command(more);
            p.c.command("network wifi");
            p.c.command(more);
            String users = p.c.command("page /userLOV.amx");
            // Repeating the request once the network is back must load the missed block exactly
            // once, giving 26 rows and no duplicates.
            assertEquals(26, Pages.rows(users, "users", "name"), users);
        } finally {
            p.stop();
        }
    }
}
