package standin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.maf.api.analytics.AnalyticsUtilities;
import oracle.maf.api.analytics.McsAnalyticsHandler;

import org.junit.jupiter.api.Test;

/**
 * Analytics events of the app as it runs (the analytics handler of its logging properties, the analytics
 * connection on the enterprise server stand-in): the framework's start, activate and deactivate events and an
 * app event reach the server in one batch; while the server is down they are kept in the application folder,
 * and they are sent when it is back.
 */
class AnalyticsEventsTest {

    @Test
    void eventsSentInBatchesAndKeptWhileTheServerIsDown() throws Exception {
        Pages p = new Pages();
        EnterpriseServer server = p.server;
        int port = server.getPort();
        Container c = p.c;
        try {
            // the app's log entries kept by the configured console handler, read back through the container
            assertTrue(c.command("log").contains("oracle.adfmf.application"), p.log.toString());
            AnalyticsUtilities.fireEvent(Level.INFO, "custom", "WorklistOpened");
            // queued, not sent one by one
            assertTrue(server.events.isEmpty(), String.valueOf(server.events));
            c.command("state deactive");
            String sent = String.valueOf(server.events);
            assertTrue(sent.contains("\"name\":\"context\"") && sent.contains("\"name\":\"sessionStart\"") &&
                       sent.contains("\"Start\"") && sent.contains("\"name\":\"WorklistOpened\"") &&
                       sent.contains("\"Deactivate\"") && sent.contains("\"name\":\"sessionEnd\""), sent);

            // the server is down: the events stay in the application folder
            server.stop();
            c.command("state active");
            AnalyticsUtilities.fireEvent(Level.INFO, "custom", "OfflineApproval");
            c.command("state deactive");
            File saved = new File(AdfmfJavaUtilities.getDirectoryPathRoot(AdfmfJavaUtilities.ApplicationDirectory),
                                  "analytics.dat");
            assertTrue(saved.isFile());
            assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("OfflineApproval"));

            // back on the same port: the kept events go out with the new ones
            server = EnterpriseServer.start(port);
            c.command("state active");
            c.command("state deactive");
            sent = String.valueOf(server.events);
            assertTrue(sent.contains("\"name\":\"OfflineApproval\"") && sent.contains("\"Activate\""), sent);
            assertFalse(saved.exists());

            // with offline write off, events that could not be sent are dropped, not sent later
            McsAnalyticsHandler handler = new McsAnalyticsHandler();
            handler.setConnectionId("AnalyticsConn");
            handler.setOfflineWrite(false);
            server.stop();
            handler.publish(new LogRecord(Level.INFO, "LostWhileDown"));
            handler.flush();
            server = EnterpriseServer.start(port);
            handler.flush();
            assertFalse(String.valueOf(server.events).contains("LostWhileDown"), String.valueOf(server.events));
        } finally {
            c.command("quit");
            server.stop();
        }
    }
}
