package oracle.apps.fnd.mobile.approvals.userlov;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import standin.Container;
import standin.EnterpriseServer;

/**
 * The reassign user list and the notification attachments through their data controls, in the
 * container stand-in with the enterprise server stand-in.
 */
public class UserLOVTest {

    @Test
    public void searchPickAndOpenAttachments() throws Exception {
        EnterpriseServer server = EnterpriseServer.start(0);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        try {
            Container c = Container.start(new File("src/main/app"), "http://localhost:" + server.getPort(),
                                          new HashMap<String, String>(), new PrintStream(log, true));
            assertTrue(c.command("login JROE welcome2").startsWith("signed in as JROE"));

            // every employee, then one by name
            c.command("invoke UserLOV searchUser 6276890 PER NAME ,");
            assertEquals(4, rows(c.command("invoke UserLOV getUsers")), log.toString());
            c.command("invoke UserLOV searchUser 6276890 PER NAME lee");
            assertEquals(1, rows(c.command("invoke UserLOV getUsers")));
            c.command("invoke UserLOV setSelectedRow 0");
            c.command("invoke UserLOV setLOVMappings");
            assertTrue(c.command("el #{pageFlowScope.userName}").contains("KLEE"));
            assertEquals(0, rows(c.command("invoke UserLOV getUsers")));

            // a notification with three entity attachments
            c.command("set #{applicationScope.notificationID} 6276891");
            assertEquals(3, c.command("invoke WFAttachmentDC getAttachments").split("WFAttachment@", -1).length - 1);
            // a workflow document attribute, downloaded and handed to the container
            c.command("set #{applicationScope.notificationID} 6276890");
            c.command("set #{pageFlowScope.attachmentType} wf");
            c.command("set #{pageFlowScope.documentId} RECEIPTS");
            c.command("invoke WFAttachmentDC showDocument");
            assertTrue(log.toString().contains("receipts-10233.txt"), log.toString());
            c.command("quit");
        } finally {
            server.stop();
        }
    }

    private static int rows(String printed) {
        return printed.split("UserLOVRow@", -1).length - 1;
    }
}
