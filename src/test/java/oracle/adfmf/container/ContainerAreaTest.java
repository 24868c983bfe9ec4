/*
 * Tests the container side of the framework on the application in src/main/app, driven through the
 * Container that a shared Pages instance provides. start builds Pages once before all tests and
 * stop shuts it down after them, so sign-in state, event listeners and broadcast state carry over
 * between tests. container.command sends a text command and returns the reply as a string. log
 * collects what the container prints, which is how the email and SMS calls are checked. The
 * sign-in tests log out at their end so later tests start signed out.
 */
package oracle.adfmf.container;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.adf.model.datacontrols.device.DeviceManagerFactory;
import oracle.adfmf.container.metadata.shell.feature.FeatureDefinition;
import oracle.adfmf.container.environment.User;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.FeatureInformation;
import oracle.adfmf.framework.event.Event;
import oracle.adfmf.framework.event.EventListener;
import oracle.adfmf.framework.event.EventSourceFactory;
import oracle.adfmf.framework.event.EventSourceManager;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.maf.api.dc.ws.rest.RestServiceAdapter;
import oracle.maf.api.dc.ws.rest.RestServiceAdapterFactory;
import oracle.maf.impl.authentication.AuthenticationPlatformImpl;
import oracle.maf.impl.authentication.AuthenticationPlatformUtility;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.NodeList;

import standin.Container;
import standin.Pages;

/**
 * The container side of the framework as the container stand-in drives it on src/main/app, with the
 * enterprise server stand-in on a free port: the application read from disk, sign-in, device
 * services and REST calls.
 */
class ContainerAreaTest {

    /**
     * These are set once in start and shared by every test; Pages also exposes the server whose
     * port the security test reads.
     */
    private static Pages p;
    private static Container container;
    private static ByteArrayOutputStream log;

    @BeforeAll
    static void start() throws Exception {
        p = new Pages();
        container = p.c;
        log = p.log;
    }

    @AfterAll
    static void stop() {
        p.stop();
    }

    /**
     * The refId of each featureReference in adfmf-application.xml must match, in document order,
     * the ids of the non-framework features reported by EmbeddedApplicationInformation. Every
     * feature, framework features included, must also have its own index.
     */
    @Test
    void applicationInformationHoldsEveryReferencedFeature() throws Exception {
        NodeList refs = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                              .parse(new File("src/main/app/adfmf-application.xml"))
                                              .getElementsByTagName("featureReference");
        List<String> expected = new ArrayList<String>();
        for (int i = 0; i < refs.getLength(); i++)
            expected.add(((org.w3c.dom.Element)refs.item(i)).getAttribute("refId"));

        List<String> ids = new ArrayList<String>();
        List<Integer> channels = new ArrayList<Integer>();
        for (Object o : EmbeddedApplicationInformation.newInstance().getFeatures()) {
            FeatureInformation fi = (FeatureInformation)o;
            // A repeated index fails the test and names the feature that reused it.
            assertFalse(channels.contains(fi.getIndex()), "channel used twice: " + fi.getId());
            channels.add(fi.getIndex());
            // Framework features are skipped because the application file does not list them.
            if (!fi.isFrameworkFeature())
                ids.add(fi.getId());
        }
        // List equality depends on order, so features that are reordered also fail.
        assertEquals(expected, ids);
        // a secured feature is tied to the application's login connection
        assertEquals("EBSLoginConn", AuthenticationPlatformUtility.lookupByFeatureId(expected.get(expected.size() - 1))
                                                                  .getCredentialStoreKey());
    }

    @Test
    void unmetConstraintHidesFeature() {
        // isAvailable is evaluated with a feature context attached to this thread. threadAttach
        // returns the previous class loader, and finally restores it.
        FeatureContext fc = EmbeddedFeatureContextManager.getInstance().getFeatureContext("_HIDDEN_BACKGROUND_FEATURE_");
        ClassLoader previous = fc.threadAttach();
        try {
            // The device reports Android (see emailAndSmsGoToTheContainer), so a constraint
            // requiring iOS hides the feature and one requiring Android keeps it.
            assertFalse(feature("<constraint property=\"device.os\" operator=\"equal\" value=\"iOS\"/>").isAvailable());
            assertTrue(feature("<constraint property=\"device.os\" operator=\"equal\" value=\"Android\"/>").isAvailable());
        } finally {
            fc.threadDetach(previous);
        }
    }

    /**
     * Builds a minimal feature definition with one amx page and the given constraint, parsed with
     * "feature" as the root element, placed in the ApprovalsFAR directory and wrapped without a
     * second argument.
     */
    private static EmbeddedFeatureInformation feature(String constraint) {
        String xml = "<feature id=\"t.Constrained\" name=\"Constrained\"><content><amx file=\"a.amx\"/></content>" +
                     "<constraints>" + constraint + "</constraints></feature>";
        XmlAnyDefinition any =
            XmlAnyDefinition.loadXmlFromStream("test", new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
                                               "feature");
        FeatureDefinition fd = new FeatureDefinition(any);
        fd.setFARDir("ApprovalsFAR");
        return new EmbeddedFeatureInformation(fd, null);
    }

    @Test
    void openUrlIsQueuedUntilBroadcastIsEnabled() {
        // A copy-on-write list lets the listener append from whatever thread delivers the event
        // while the test thread reads it.
        List<String> heard = new CopyOnWriteArrayList<String>();
        EventSourceFactory.getEventSource(EventSourceFactory.OPEN_URL_EVENT_SOURCE_NAME).addListener(new EventListener() {
            public void onOpen(String token) {}
            public void onMessage(Event event) { heard.add(event.getPayload()); }
            public void onError(AdfException exception) {}
        });
        // After quiesce, the url command must only queue the event. enableBroadcast then has to
        // deliver it before returning, because the check right after it does not wait.
        EventSourceManager.quiesce();
        container.command("url approvals://notification/5521");
        assertTrue(heard.isEmpty(), heard.toString());
        EventSourceManager.enableBroadcast();
        assertEquals(List.of("approvals://notification/5521"), heard);
    }

    @Test
    void signInFailsThenSucceedsAndLogsOut() throws Exception {
        AuthenticationPlatformImpl ap = AuthenticationPlatformUtility.lookupByCredentialStoreKey("EBSLoginConn");
        assertNotNull(ap, "no authentication platform for the login connection");

        // A wrong password gives a reply starting "sign in failed" and leaves the platform
        // unauthenticated; the correct password is then accepted.
        assertTrue(container.command("login JROE wrong").startsWith("sign in failed"));
        assertFalse(ap.isUserAuthenticated());

        assertTrue(container.command("login JROE welcome2").startsWith("signed in as JROE"));
        signedIn(ap);
        assertEquals("JROE", ap.getUserName());

        ap.logout();
        assertFalse(ap.isUserAuthenticated());
        // no feature to return to after sign-in means no navigation, not a failure
        assertNull(AuthenticationPlatformUtility.getFidFromContentFid(null));
    }

    /** The container reports the login on another thread. */
    private static void signedIn(AuthenticationPlatformImpl ap) throws InterruptedException {
        // Polls at most 100 times, 100 ms apart, so it waits about 10 seconds at most and stops as
        // soon as the user is authenticated; the final assert fails if that never happened.
        for (int i = 0; i < 100 && !ap.isUserAuthenticated(); i++)
            Thread.sleep(100);
        assertTrue(ap.isUserAuthenticated());
    }

    @Test
    void rolesOfTheAccessControlReplyAreChecked() throws Exception {
        AuthenticationPlatformImpl ap = AuthenticationPlatformUtility.lookupByCredentialStoreKey("EBSLoginConn");
        assertTrue(container.command("login PSMITH welcome1").startsWith("signed in as PSMITH"));
        signedIn(ap);

        // The JSON reply's roles array becomes the user's roles, and the userInRole map gets the
        // string "true" for each role and no key for any other role.
        User user = ap.cacheUserObjects("PSMITH", "{\"userId\":\"PSMITH\",\"roles\":[\"approver\"],\"privileges\":[]}");
        assertEquals("approver", user.getRoles()[0]);
        assertEquals("true", ((Map)ap.get("userInRole")).get("approver"));
        assertFalse(((Map)ap.get("userInRole")).containsKey("administrator"));
        // a reply for another user is refused
        assertThrows(RuntimeException.class,
                     () -> ap.cacheUserObjects("PSMITH", "{\"userId\":\"JROE\",\"roles\":[],\"privileges\":[]}"));
        ap.logout();
    }

    @Test
    void securityConfigurationUpdateKeepsAnEncodedAmpersandInTheLoginUrl() {
        // The login and logout URLs are built from the port of the server that Pages started.
        String login = "http://localhost:" + p.server.getPort() + "/OA_HTML/login";
        // The parameters of the app URL are separated by "&" and use "::=" between name and value.
        // LoginURL carries "?a=1&b=2" percent-encoded, and the reply must show it decoded, so the
        // encoded "&" must not split the parameter list.
        assertEquals(login + "?a=1&b=2", container.command(
            "call oracle.adfmf.framework.api.AdfmfJavaUtilities updateSecurityConfigWithURLParameters [\"app://c?" +
            "AuthServerType::=HTTPBasicAuthentication&ApplicationName::=approvals&LoginURL::=" + login +
            "%3Fa%3D1%26b%3D2&LogoutURL::=" + login.replace("login", "logout") + "\",\"EBSLoginConn\",\"Update?\",false]"));
    }

    @Test
    void emailAndSmsGoToTheContainer() {
        assertEquals("Android", DeviceManagerFactory.getDeviceManager().getOs());
        DeviceManagerFactory.getDeviceManager().sendEmail("a@example.com", null, "Subject", "Body", null, null, null);
        DeviceManagerFactory.getDeviceManager().sendSMS("5551234", "Text");
        // cc and bcc were passed as null and appear as "null" in the log line, and the subject and
        // body are separated by a newline.
        assertTrue(log.toString().contains("email to a@example.com cc null bcc null: Subject\nBody"), log.toString());
        assertTrue(log.toString().contains("SMS to 5551234: Text"), log.toString());
    }

    @Test
    void restServiceAdapterSendsWithHeadersAndReportsErrors() throws Exception {
        // The adapter resolves its host through the EBSConfigConn connection and sends a Basic
        // Authorization header whose value is the Base64 of "user:password".
        RestServiceAdapter adapter = RestServiceAdapterFactory.newFactory().createRestServiceAdapter();
        adapter.setConnectionName("EBSConfigConn");
        adapter.setRequestMethod(RestServiceAdapter.REQUEST_TYPE_GET);
        adapter.setRequestURI("/OA_HTML/session");
        adapter.addRequestProperty("Authorization", "Basic " +
                                   Base64.getEncoder().encodeToString("ADOE:welcome3".getBytes(StandardCharsets.UTF_8)));
        assertTrue(adapter.send("").contains("<userName>ADOE</userName>"));

        RestServiceAdapter missing = RestServiceAdapterFactory.newFactory().createRestServiceAdapter();
        missing.setConnectionName("EBSConfigConn");
        missing.setRequestMethod(RestServiceAdapter.REQUEST_TYPE_GET);
        missing.setRequestURI("/no/such/page");
        // A path the server does not serve makes send throw instead of returning a body.
        assertThrows(Exception.class, () -> missing.send(""));
    }
}
