package standin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The user's roles and privileges after sign-in, from the enterprise server stand-in's access control service,
 * on a copy of the app whose login connection names it (src/main/app names none). A class of its own: the
 * framework keeps the login connection of the first app it starts for the life of the JVM.
 */
class AccessControlTest {

    @Test
    void rolesAfterSignIn(@TempDir Path tmp) throws Exception {
        Path from = Path.of("src/main/app"), app = tmp.resolve("app");
        try (Stream<Path> all = Files.walk(from)) {
            for (Path f : (Iterable<Path>)all::iterator)
                Files.copy(f, app.resolve(from.relativize(f).toString()));
        }
        Path conns = app.resolve("connections.xml");
        Files.writeString(conns, Files.readString(conns).replace("<accessControl url=\"\"/>",
            "<accessControl url=\"http://localhost/acs\"/><isAcsCalledAutomatically value=\"true\"/>" +
            "<userObjectFilter><role name=\"approver\"/><role name=\"manager\"/>" +
            "<privilege name=\"respond\"/></userObjectFilter>"));
        EnterpriseServer server = EnterpriseServer.start(0);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        Container c = Container.start(app.toFile(), "http://localhost:" + server.getPort(), new HashMap<String, String>(),
                                      new PrintStream(log, true));
        try {
            assertTrue(c.command("login PSMITH welcome1").startsWith("signed in as PSMITH"), log.toString());
            // PSMITH is an approver with the respond privilege; manager is JROE's role
            assertTrue(c.command("el #{securityContext.userInRole['approver']}").endsWith("= true"), log.toString());
            assertTrue(c.command("el #{securityContext.userInRole['manager']}").endsWith("= false"));
            assertTrue(c.command("el #{securityContext.userGrantedPrivilege['respond']}").endsWith("= true"));
            // PSMITH may reassign too, but the filter lists only respond
            assertTrue(c.command("el #{securityContext.userGrantedPrivilege['reassign']}").endsWith("= false"));
        } finally {
            c.command("quit");
            server.stop();
        }
    }
}
