/*
 * Runs the approvals app end to end: each test builds its own Pages, which signs a user in on a
 * Container linked to a local server, drives the app's pages with text commands, and stops
 * everything in a finally block so one failing test leaves nothing running for the next. Commands
 * return page descriptions as text, which Pages.rows counts and Pages.row searches for a row index
 * that is then built into event ids such as list:<row>:item. Results are checked in the returned
 * pages, in the captured log, in stored preferences, or with fullBody straight against the server.
 */
package oracle.apps.fnd.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import oracle.apps.fnd.mobile.common.db.DAOConstants;
import oracle.apps.fnd.mobile.common.utils.PrefUtil;

import org.junit.jupiter.api.Test;

import standin.Pages;

/**
 * The approvals app's jobs as a user does them in the container stand-in with the enterprise server
 * stand-in: each signs in and goes through the app's pages.
 */
public class ApprovalsJobsTest {

    @Test
    public void pickAResponsibilityAndSeeItInSettings() throws Exception {
        // Every test signs in on a fresh Pages; stop in finally shuts it down even when an
        // assertion fails.
        Pages p = new Pages("JROE", "welcome2");
        try {
            // the login hook shows the picker
            p.c.command("goto oracle.apps.fnd.mobile.login.ResponsibilityPicker");
            String picker = p.c.command("page /resppicker.amx");
            // The picker list must offer exactly two responsibilities; the log is appended to the
            // message to show what the app did.
            assertEquals(2, Pages.rows(picker, "list", "item"), picker + p.log);
            // Event commands take a component id, an attribute, a value and an event type, with
            // "-" where an action event has no attribute or value; the id embeds the row index of
            // the wanted name.
            p.c.command("event list:" + Pages.row(picker, "list", "name", "Purchasing") + ":item - - action");
            p.c.command("event done - - action");
            // applied, the app goes on to its default feature, the pending worklist
            assertTrue(p.c.command("goto oracle.apps.fnd.mobile.approvals.Approvals").contains("Approvals"));
            assertTrue(p.c.command("goto oracle.apps.fnd.mobile.Settings").contains("Settings"));
            String settings = p.c.command("page /settings.amx");
            assertTrue(settings.contains("\"value\":\"Purchasing, Vision Operations\""), settings);
            // stored for the user, read with a language as SettingsListener does
            assertEquals("Purchasing, Vision Operations",
                         PrefUtil.getPreferenceValue("RESP_DISPLAY_NAME", "JROE", "CC_LOGIN", DAOConstants.ENGLISH_LANGUAGE_CODE));

            // group by sender: the list comes ordered by sender
            p.c.command("event groupBy value sender valueChange");
            String list = p.worklist();
            // Grouped by sender, the sender sorting first alphabetically must sit at a lower row
            // index than the other.
            assertTrue(Integer.parseInt(Pages.row(list, "list", "from", "Doe, Alex")) <
                       Integer.parseInt(Pages.row(list, "list", "from", "Lee, Kim")), p.log.toString());

            // the next start on the device signs in on the stored responsibility, without the picker
            int before = p.log.size();
            p.restart();
            assertTrue(p.c.command("login JROE welcome2").startsWith("signed in as JROE"), p.log.toString());
            // After the restart, signing in with the stored responsibility must not open the
            // picker page.
            assertFalse(p.log.toString().substring(before).contains("/resppicker.amx"), p.log.toString());
            p.c.command("goto oracle.apps.fnd.mobile.Settings");
            settings = p.c.command("page /settings.amx");
            assertTrue(settings.contains("\"value\":\"Purchasing, Vision Operations\""), settings);
        } finally {
            p.stop();
        }
    }

    @Test
    public void requestMoreInformation() throws Exception {
        Pages p = new Pages("JROE", "welcome2");
        try {
            // open finds the row with this subject in the worklist and returns the details page it
            // leads to.
            String details = p.open(p.worklist(), "Requisition 14520");
            String more = Pages.row(details, "moreActions", "moreAction", "Request Information");
            assertTrue(p.c.command("event moreActions:" + more + ":moreAction - - action").contains("moreInfo"));
            // The more-info page must list at least a first party row to ask.
            assertTrue(p.c.command("page /moreInfo.amx").contains("\"id\":\"parties:0:party\""));
            p.c.command("event comment value \"Which laptops?\" valueChange");
            // The returned text must hold the navigation outcome back to the notification list.
            assertTrue(p.c.command("event submit - - action").contains("goToNotificaitons"), p.log.toString());
            String list = p.c.command("page /notifications.amx");
            assertTrue(list.contains("Your request for information was submitted."), list);
            // it now waits for the other party's answer
            assertEquals(3, Pages.rows(list, "list", "item"), list);
            // Reads the notification's body from the server itself, proving the comment typed on
            // the page was sent.
            String body = fullBody(p, "JROE", "welcome2", "6276891");
            assertTrue(body.contains("<attribute name=\"Comment\">Which laptops?</attribute>"), body);
        } finally {
            p.stop();
        }
    }

    @Test
    public void lineDetailsAndAttachments() throws Exception {
        Pages p = new Pages("JROE", "welcome2");
        try {
            String details = p.open(p.worklist(), "Requisition 14520");
            // the header region, and the history rows when that region is the first one opened
            assertTrue(details.contains("\"value\":\"Requisition Total: 3,600.00 USD\""), details);
            String history = Pages.row(details, "regions", "regionName", "Action History");
            // Selecting a region row navigates to the line details page.
            assertTrue(p.c.command("event regions:" + history + ":regionName - - action").contains("lineDetails"));
            String page = p.c.command("page /lineDetails.amx");
            assertTrue(page.contains("\"text\":\"Action: Submit\""), page);
            // After going back, the details page is read again for the next region's row index.
            p.c.command("event back - - action");
            details = p.c.command("page /details.amx");
            String lines = Pages.row(details, "regions", "regionName", "Requisition Lines");
            assertTrue(p.c.command("event regions:" + lines + ":regionName - - action").contains("lineDetails"));
            page = p.c.command("page /lineDetails.amx");
            assertTrue(page.contains("Laptop"), page);
            p.c.command("event back - - action");

            page = p.attachments(p.c.command("page /details.amx"));
            // The details page's attachments list must hold three items.
            assertEquals(3, Pages.rows(page, "list", "item"), page);
            // an entity attachment held as text
            String text = Pages.row(page, "list", "title", "Justification");
            assertTrue(p.c.command("event list:" + text + ":item - - action").contains("text"), p.log.toString());
            page = p.c.command("page /attachmentText.amx");
            assertTrue(page.contains("out of warranty"), page);
        } finally {
            p.stop();
        }
    }

    @Test
    public void approvalTypesWithCounts() throws Exception {
        Pages p = new Pages("JROE", "welcome2");
        try {
            // Goes to the approval types page by navigation outcome rather than by feature id.
            p.c.command("goto PENDING_BY_TYPE");
            String types = p.c.command("page /approvalTypes.amx");
            // [^}]* keeps the match inside one row object, so some type row's count must itself be
            // 4.
            assertTrue(types.matches("(?s).*\"id\":\"types:\\d+:count\"[^}]*\"value\":\"4\".*"), types);
            String travel = Pages.row(types, "types", "name", "Travel");
            // Selecting the type filters the worklist, which then shows one item.
            p.c.command("event types:" + travel + ":type - - action");
            p.c.command("goto oracle.apps.fnd.mobile.approvals.Approvals");
            String list = p.c.command("page /notifications.amx");
            assertEquals(1, Pages.rows(list, "list", "item"), list);
        } finally {
            p.stop();
        }
    }

    @Test
    public void signOut() throws Exception {
        Pages p = new Pages("JROE", "welcome2");
        try {
            p.worklist();
            // the app's logout hook runs and the signed-out worklist gives way to the login feature
            String out = p.c.command("logout");
            // Logging out must return to the login feature and not raise a panic alert.
            assertTrue(out.contains("current: oracle.apps.fnd.mobile.login.Login"), out + p.log);
            assertFalse(p.log.toString().contains("alert [panic]"), p.log.toString());
            assertTrue(p.c.command("login JROE welcome2").startsWith("signed in as JROE"), p.log.toString());
            // The sign-out text appears in the log once the user signs in again.
            assertTrue(p.log.toString().contains("signed out"), p.log.toString());
        } finally {
            p.stop();
        }
    }

    @Test
    public void pushMessageOpensItsNotification() throws Exception {
        Pages p = new Pages("JROE", "welcome2");
        try {
            p.worklist();
            // the stand-in device is Android: the text and the id are top-level keys
            p.c.command("push {\"alert\":\"Requisition 14520\",\"WF_NOTIFICATION_ID\":\"6276891\"}");
            String details = p.c.command("page /details.amx");
            assertTrue(details.contains("Requisition Lines"), details + p.log);
        } finally {
            p.stop();
        }
    }

    @Test
    public void searchOnServerThenRefresh() throws Exception {
        Pages p = new Pages("JROE", "welcome2");
        try {
            p.worklist();
            p.c.command("event search value Requisition valueChange");
            // The server search leaves one matching item; the refresh below brings back all four.
            p.c.command("event searchServer - - action");
            String list = p.c.command("page /notifications.amx");
            assertEquals(1, Pages.rows(list, "list", "item"), list + p.log);
            p.c.command("invoke ApprovalsDC refresh");
            list = p.c.command("page /notifications.amx");
            assertEquals(4, Pages.rows(list, "list", "item"), list + p.log);
        } finally {
            p.stop();
        }
    }

    @Test
    public void rejectThenCloseTheMessage() throws Exception {
        Pages p = new Pages("JROE", "welcome2");
        try {
            String details = p.open(p.worklist(), "Requisition 14520");
            // The footer row for Reject leads to the respond page.
            String reject = Pages.row(details, "footer", "respond", "Reject");
            assertTrue(p.c.command("event footer:" + reject + ":respond - - action").contains("respond"));
            p.c.command("page /respond.amx");
            p.c.command("event comment value \"Too dear\" valueChange");
            assertTrue(p.c.command("event submit - - action").contains("goToNotificaitons"), p.log.toString());
            String list = p.c.command("page /notifications.amx");
            assertEquals(3, Pages.rows(list, "list", "item"), list);
            assertTrue(list.contains("The notification was rejected."), list);
            // The rejected notification leaves the list; the prefix match avoids depending on the
            // rest of its row's text.
            assertFalse(list.contains("\"value\":\"Requisition 14520"), list);
            String body = fullBody(p, "JROE", "welcome2", "6276891");
            assertTrue(body.contains("<attribute name=\"Comment\">Too dear</attribute>"), body);
            // the message overlay closed
            p.c.command("event msgClose - - action");
            list = p.c.command("page /notifications.amx");
            assertFalse(list.contains("The notification was rejected."), list);
        } finally {
            p.stop();
        }
    }

    @Test
    public void openNotificationAttachmentFile() throws Exception {
        Pages p = new Pages("JROE", "welcome2");
        try {
            String page = p.attachments(p.open(p.worklist(), "Expense Report 10233"));
            p.c.command("event list:" + Pages.row(page, "list", "title", "Scanned receipts") + ":item - - action");
            // The log line must name the downloaded file and its size in bytes.
            assertTrue(p.log.toString().matches("(?s).*display file: \\S*receipts-10233.txt \\(\\d+ bytes\\).*"), p.log.toString());
        } finally {
            p.stop();
        }
    }

    @Test
    public void entityAttachmentDownloadAndUrl() throws Exception {
        Pages p = new Pages("JROE", "welcome2");
        try {
            String page = p.attachments(p.open(p.worklist(), "Requisition 14520"));
            p.c.command("event list:" + Pages.row(page, "list", "title", "Quote") + ":item - - action");
            assertTrue(p.log.toString().matches("(?s).*display file: \\S*quote-14520.txt \\(\\d+ bytes\\).*"), p.log.toString());
            assertTrue(p.c.command("event list:" + Pages.row(page, "list", "title", "Vendor catalog") + ":item - - action")
                        .contains("text"), p.log.toString());
            page = p.c.command("page /attachmentText.amx");
            // A link attachment opens as text; its url event must ask the device to open that
            // address.
            assertTrue(page.contains("www.example.com/catalog/laptops"), page);
            p.c.command("event url - - action");
            assertTrue(p.log.toString().contains("open URL: www.example.com/catalog/laptops"), p.log.toString());
        } finally {
            p.stop();
        }
    }

    @Test
    public void settingsDefaultPage() throws Exception {
        Pages p = new Pages("JROE", "welcome2");
        try {
            p.worklist();
            p.c.command("goto oracle.apps.fnd.mobile.Settings");
            p.c.command("page /settings.amx");
            p.c.command("event defaultPage value PENDING_BY_TYPE valueChange");
            // Resetting the settings feature makes the page read the stored value again, so the
            // chosen default page must survive the reset.
            p.c.command("reset oracle.apps.fnd.mobile.Settings");
            String settings = p.c.command("page /settings.amx");
            assertTrue(settings.matches("(?s).*\"id\":\"defaultPage\"[^}]*\"value\":\"PENDING_BY_TYPE\".*"), settings + p.log);
        } finally {
            p.stop();
        }
    }

    @Test
    public void loadMoreByBlock() throws Exception {
        // Signs in as the user whose worklist is larger than one block.
        Pages p = new Pages("ADOE", "welcome3");
        try {
            // one block of 25 and the "load more" row, which loads the rest
            String list = p.worklist();
            // One block of 25 notifications plus the load-more row gives 26 rows.
            assertEquals(26, Pages.rows(list, "list", "item"), list + p.log);
            p.c.command("event list:" + Pages.row(list, "list", "moreText", "Load more") + ":more - - action");
            list = p.c.command("page /notifications.amx");
            // Loading the rest shows all 27 notifications, and with nothing left the load-more row
            // disappears.
            assertEquals(27, Pages.rows(list, "list", "item"), list + p.log);
            assertTrue(list.contains("Travel request 27"), list);
            assertFalse(list.contains("Load more"), list);
        } finally {
            p.stop();
        }
    }

    @Test
    public void loadMoreAfterClearingALocalSearchGoesOnFromTheLastBlock() throws Exception {
        // ADOE gets 60 notifications: the 27 of the data file and 33 more
        File data = File.createTempFile("worklist", ".xml", new File("stubs/data"));
        data.deleteOnExit();
        StringBuilder more = new StringBuilder();
        // Adds notifications 28 to 60, 33 in all, each with an id built from its number.
        for (int i = 28; i <= 60; i++)
            more.append("<notification id=\"62770" + i + "\" to=\"ADOE\" from=\"KLEE\" list=\"TRAVEL_KEY\" type=\"TRAVEL\" sent=\"-" + i +
                        "\" due=\"" + i + "\"><subject>Travel request " + i + " for Lee, Kim</subject></notification>");
        String xml = new String(Files.readAllBytes(new File("stubs/data/worklist.xml").toPath()), StandardCharsets.UTF_8);
        // Inserts the extra notifications just before the closing worklist tag of the base file's
        // text.
        Files.write(data.toPath(), xml.replace("</worklist>", more + "</worklist>").getBytes(StandardCharsets.UTF_8));
        // The property is set only while Pages is built and cleared in finally, so later tests
        // read the base data file.
        System.setProperty("standin.data", data.getPath());
        Pages p;
        try {
            p = new Pages("ADOE", "welcome3");
        } finally {
            System.clearProperty("standin.data");
        }
        try {
            // The first load-more brings a second block, so two blocks are loaded before the
            // search.
            p.c.command("event list:" + Pages.row(p.worklist(), "list", "moreText", "Load more") + ":more - - action");
            p.c.command("event search value \"request 3\" valueChange");
            // Clearing the local search must keep the loaded blocks, so the next load-more fetches
            // the third block rather than the second again.
            p.c.command("invoke ApprovalsDC clear");
            String list = p.c.command("page /notifications.amx");
            p.c.command("event list:" + Pages.row(list, "list", "moreText", "Load more") + ":more - - action");
            // the third block follows the two loaded ones
            list = p.c.command("page /notifications.amx");
            // Two blocks of 25 plus the last 10 give all 60 notifications and no load-more row.
            assertEquals(60, Pages.rows(list, "list", "item"), list + p.log);
            // The trailing space pins the match to the number 60 itself.
            assertTrue(list.contains("Travel request 60 "), list);
        } finally {
            p.stop();
        }
    }

    @Test
    public void searchSendsThePageChangesWithTheEvent() throws Exception {
        Pages p = new Pages("JROE", "welcome2");
        try {
            String expense = Pages.row(p.worklist(), "list", "subject", "Expense Report 10233");
            // The log is emptied so the checks below see only the search's own output.
            p.log.reset();
            p.c.command("event search value Requisition valueChange");
            // the rows the search leaves and keeps reach the web view with the event's response
            String changes = p.log.toString();
            // The removed ids include the expense report's row, identified by its list:<row>:item
            // id.
            assertTrue(changes.contains("\"amxChanges\":{\"removed\":[") && changes.contains("\"list:" + expense + ":item\""),
                       changes);
            assertTrue(changes.contains("\"added\":[") && changes.contains("\"value\":\"Requisition 14520"), changes);
            // From the added part onward, no expense report row may appear, so only rows the
            // search keeps are added.
            assertFalse(changes.substring(changes.indexOf("\"added\":[")).contains("\"value\":\"Expense Report"), changes);
        } finally {
            p.stop();
        }
    }

    /** The notification's full body, its action history included, as the server gives it to the user. */
    private static String fullBody(Pages p, String user, String password, String id) throws Exception {
        // Posts to the server on the port Pages started it on, asking the full-body function for
        // one notification.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)new java.net.URL("http://localhost:" + p.server.getPort()
            + "/OA_HTML/RF.jsp?function_id=WF_WL_SERVICE_NTF_FULLBODY").openConnection();
        // Basic authentication sends user:password in Base64, as the server expects for this user.
        c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString((user + ":" + password).getBytes()));
        // Enabling output makes the connection send the request body, which turns it into a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(("<params><param name=\"Notification Id\">" + id + "</param></params>").getBytes());
        // Reads the whole response and decodes it as UTF-8 before the callers search it for the
        // comment.
        return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }
}
