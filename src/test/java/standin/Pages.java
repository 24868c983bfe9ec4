package standin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * For the tests: the two stand-ins started as a user runs the app, signed in and on the pending worklist,
 * and the counting of stamped rows in a page's JSON.
 */
public class Pages {
    public final EnterpriseServer server;
    public Container c;
    public final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final File device = Files.createTempDirectory("standin-device").toFile();

    /** Starts both stand-ins, signed out. */
    public Pages() throws Exception {
        server = EnterpriseServer.start(0);
        start();
    }

    /** Starts both stand-ins and signs the user in. */
    public Pages(String user, String password) throws Exception {
        this();
        assertTrue(c.command("login " + user + " " + password).startsWith("signed in as " + user), log.toString());
    }

    /** Quits the container and starts it again on the same device folder, as the next start of the app. */
    public void restart() throws Exception {
        c.command("quit");
        start();
    }

    private void start() throws Exception {
        c = Container.start(new File("src/main/app"), device, "http://localhost:" + server.getPort(),
                            new HashMap<String, String>(), new PrintStream(log, true));
    }

    /** The pending worklist, opened afresh from its springboard feature. */
    public String worklist() {
        c.command("reset OPEN_NOTIFICATIONS_KEY");
        c.command("goto oracle.apps.fnd.mobile.approvals.Approvals");
        return c.command("page /notifications.amx");
    }

    /** Opens the notification whose subject starts with the words, from the worklist page. */
    public String open(String list, String words) {
        assertTrue(c.command("event list:" + row(list, "list", "subject", words) + ":item - - action").contains("details"));
        return c.command("page /details.amx");
    }

    /** Opens the attachments of the notification whose details page is given. */
    public String attachments(String details) {
        String atch = row(details, "regions", "attachments", "Attachments");
        assertTrue(c.command("event regions:" + atch + ":attachments - - action").contains("attachments"));
        return c.command("page /attachments.amx");
    }

    public void stop() {
        c.command("quit");
        server.stop();
    }

    /** The rows of a stamped list: ids "LIST:KEY:ITEM". */
    public static int rows(String page, String list, String item) {
        Matcher m = Pattern.compile("\"id\":\"" + list + ":\\d+:" + item + "\"").matcher(page);
        int n = 0;
        while (m.find())
            n++;
        return n;
    }

    /** The key of the row of a stamped list whose node NODE shows a value or text starting with the words. */
    public static String row(String page, String list, String node, String words) {
        Matcher m = Pattern.compile("\"id\":\"" + list + ":(\\d+):" + node + "\"[^}]*\"(value|text)\":\"" +
                                    Pattern.quote(words)).matcher(page);
        assertTrue(m.find(), words + " not in the page");
        return m.group(1);
    }
}
