/*
 * Drives device-service APIs through the application that Pages starts, with the Settings
 * feature's context attached to the test thread for the whole class. start saves the class loader
 * that threadAttach returns, and stop restores it before stopping Pages. Answers that arrive
 * asynchronously, such as the permission callback and the notification event, are awaited through
 * CompletableFuture for at most 10 seconds. The certificate test runs the JDK's keytool in a
 * temporary folder. The database test opens the app's SQLite file through JDBC.
 */
package oracle.adfmf.container;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.api.MafNativeLocalNotificationOptions;
import oracle.adfmf.framework.event.Event;
import oracle.adfmf.framework.event.EventListener;
import oracle.adfmf.framework.event.EventSourceFactory;
import oracle.adfmf.framework.event.NativeLocalNotificationEvent;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.EmbeddedUtility;
import oracle.apps.fnd.mobile.common.db.DBConnectionFactory;
import oracle.maf.api.platform.android.PermissionGroup;
import oracle.maf.api.platform.android.Permissions;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Container;
import standin.Pages;

/**
 * Device services from the framework's API through the container stand-in and back through
 * NativeToEmbeddedRequestHandler: permissions, local notifications, certificates, EMM properties and
 * encryption.
 */
class DeviceServicesTest {

    private static Pages p;
    private static Container container;
    private static FeatureContext feature;
    /**
     * This holds the loader that was current before start attached the feature, and stop gives it
     * back.
     */
    private static ClassLoader previous;

    @BeforeAll
    static void start() throws Exception {
        p = new Pages();
        container = p.c;
        feature = EmbeddedFeatureContextManager.getInstance().getFeatureContext("oracle.apps.fnd.mobile.Settings");
        previous = feature.threadAttach();
    }

    @AfterAll
    static void stop() {
        // The context is detached before Pages stops, in the reverse order of start.
        feature.threadDetach(previous);
        p.stop();
    }

    @Test
    void permissionRequestIsAnsweredAndRecorded() throws Exception {
        Permissions permissions = Permissions.getInstance();
        // Contacts must not be granted at the start, so the final check shows that the grant was
        // recorded by the request.
        assertFalse(permissions.hasPermissions(PermissionGroup.Contacts));
        CompletableFuture<Boolean> answer = new CompletableFuture<Boolean>();
        // Callbacks for other groups are ignored; get throws TimeoutException if no Contacts
        // answer arrives within 10 seconds.
        permissions.setPermissionsCallbackHandler((group, granted) -> {
            if (group == PermissionGroup.Contacts)
                answer.complete(granted);
        });
        permissions.requestPermissions(PermissionGroup.Contacts);
        assertTrue(answer.get(10, TimeUnit.SECONDS));
        assertTrue(permissions.hasPermissions(PermissionGroup.Contacts));
    }

    @Test
    void localNotificationIsReceivedWhenDue() throws Exception {
        // The listener is registered before the notification is scheduled, so an early delivery
        // cannot be missed.
        CompletableFuture<Event> received = listen("NativeLocalNotification");
        MafNativeLocalNotificationOptions options = new MafNativeLocalNotificationOptions();
        options.setTitle("Approval due");
        // The notification is due one second from now, well inside the 10-second wait.
        options.setDate(LocalDateTime.now().plusSeconds(1));
        String id = AdfmfContainerUtilities.addLocalNotification(options);
        HashMap<String, Object> notification =
            ((NativeLocalNotificationEvent)received.get(10, TimeUnit.SECONDS)).getPayloadObject();
        // The id returned when scheduling must come back in the event payload.
        assertEquals(id, notification.get("id"));
        assertEquals("Approval due", notification.get("title"));
    }

    /**
     * Completes the future with the first event from the named source. Later events do not change
     * a completed future, but the listener stays registered.
     */
    private static CompletableFuture<Event> listen(String source) {
        CompletableFuture<Event> received = new CompletableFuture<Event>();
        EventSourceFactory.getEventSource(source).addListener(new EventListener() {
            public void onOpen(String token) {
            }

            public void onMessage(Event event) {
                received.complete(event);
            }

            public void onError(AdfException exception) {
            }
        });
        return received;
    }

    @Test
    void certificateIsAddedToTheKeyStore(@TempDir File dir) throws Exception {
        // keytool is taken from the running JDK's java.home.
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        File source = new File(dir, "source.jks"), cert = new File(dir, "ca.pem"), store = new File(dir, "maf.jks");
        // Generates an RSA key pair in source.jks and exports its certificate in PEM form (-rfc)
        // to ca.pem for the container command.
        run(keytool, "-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-dname", "CN=Standin CA", "-keystore",
            source.getPath(), "-storepass", "changeit", "-keypass", "changeit");
        run(keytool, "-exportcert", "-rfc", "-alias", "ca", "-keystore", source.getPath(), "-storepass", "changeit",
            "-file", cert.getPath());

        // The cert command takes the certificate path, the target store path and the store
        // password, and its reply must name the certificate's subject.
        assertTrue(container.command("cert " + cert + " " + store + " secret").contains("CN=Standin CA"));
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(store)) {
            ks.load(in, "secret".toCharArray());
        }
        // The store holds exactly one entry, and its alias begins with the certificate's file name
        // followed by an underscore.
        assertEquals(1, ks.size());
        assertTrue(ks.aliases().nextElement().startsWith("ca.pem_"));
    }

    private static void run(String... command) throws Exception {
        // inheritIO sends keytool's output to the test output, and a non-zero exit code fails the
        // test.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    @Test
    void emmPropertiesReachTheScope() {
        // The emm command takes name=value, and the value must then resolve through EL under
        // emmAppConfig.
        container.command("emm serverUrl=http://localhost:8080");
        assertEquals("http://localhost:8080", AdfmfJavaUtilities.getELValue("#{emmAppConfig.serverUrl}"));
    }

    @Test
    void streamIsEncryptedAndDecrypted() throws Exception {
        byte[] text = "approve 42".getBytes(StandardCharsets.UTF_8), key = "key".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        try (OutputStream os = AdfmfJavaUtilities.getEncryptedOutputStream(sink, key)) {
            os.write(text);
        }
        // ISO-8859-1 turns each byte into one character, so any ciphertext decodes and the
        // plaintext word can be searched for.
        assertFalse(new String(sink.toByteArray(), StandardCharsets.ISO_8859_1).contains("approve"));
        assertEquals("approve 42",
                     new String(AdfmfJavaUtilities.getEncryptedInputStream(new ByteArrayInputStream(sink.toByteArray()), key)
                                                  .readAllBytes(), StandardCharsets.UTF_8));
        // a 256-bit key also takes an IV of the cipher's block size
        byte[] key256 = new byte[32];
        // CBC decryption with a different IV would garble the only block (10 bytes padded to 16),
        // so the round trip passes only if both getCipher calls set up the same IV.
        byte[] sealed = EmbeddedUtility.getCipher(key256, Cipher.ENCRYPT_MODE, 256, "AES", "CBC", "PKCS5Padding").doFinal(text);
        assertEquals("approve 42", new String(EmbeddedUtility.getCipher(key256, Cipher.DECRYPT_MODE, 256, "AES", "CBC", "PKCS5Padding")
                                                             .doFinal(sealed), StandardCharsets.UTF_8));
    }

    @Test
    void appDatabaseIsEncryptedAndDecrypted() throws Exception {
        // The JDBC URL points at the app's database file, which is DB_NAME plus ".db" under
        // directory root 1.
        String file = "jdbc:sqlite:" + AdfmfJavaUtilities.getDirectoryPathRoot(1) + "/" + DBConnectionFactory.DB_NAME + ".db";
        Connection db = DriverManager.getConnection(file);
        // encryptDatabase returns the kind of encryption it applied. On the same connection, the
        // first call reports AES-256 and the second call, with another key, reports RC4.
        assertEquals(AdfmfJavaUtilities.DatabaseAES256Encryption, AdfmfJavaUtilities.encryptDatabase(db, "aes256secret"));
        assertEquals(AdfmfJavaUtilities.DatabaseRC4Encryption, AdfmfJavaUtilities.encryptDatabase(db, "rc4secret"));
        // without the key the file is no database
        assertThrows(SQLException.class, () -> DriverManager.getConnection(file).close());
        // After decryption a new connection without a key can query the table again. count(*)
        // always yields one row, so rs.next() shows that the query ran.
        AdfmfJavaUtilities.decryptDatabase(db);
        try (Connection plain = DriverManager.getConnection(file);
             ResultSet rs = plain.createStatement().executeQuery("SELECT count(*) FROM APP_USER_PREFERENCES")) {
            assertTrue(rs.next());
        }
        db.close();
    }
}
