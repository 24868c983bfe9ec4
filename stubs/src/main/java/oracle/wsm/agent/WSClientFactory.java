package oracle.wsm.agent;

import java.io.IOException;
import java.net.URL;
import java.util.Base64;
import java.util.Map;

import javax.microedition.io.HttpConnection;

import oracle.wsm.enforcer.security.tokenstorage.InMemoryTokenStorageProvider;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for the web-service security agent's client factory (another product's API): only
 * the members the framework calls. It applies an HTTP token policy: the connection the factory
 * opens gets a Basic Authorization header from the credential handler's user name and password
 * when it has them (otherwise the server's 401 tells the caller). Security token service
 * settings are accepted and not used.
 */
public class WSClientFactory {

    private static final String USERNAME = "javax.xml.ws.security.auth.username";
    private static final String PASSWORD = "javax.xml.ws.security.auth.password";

    public WSClientFactory(CredentialHandler credentialHandler, String assemblyLocation, String policy,
                           boolean managesCredentials) throws IOException, XmlPullParserException {
        _credentialHandler = credentialHandler;
    }

    public WSClientFactory(String assemblyLocation, InMemoryTokenStorageProvider tokenStorage, URL stsEndpoint,
                           String stsModule, URL stsAppliesTo, int stsLifeTime, CredentialHandler credentialHandler,
                           boolean managesCredentials) throws IOException, XmlPullParserException {
        this(credentialHandler, assemblyLocation, null, managesCredentials);
    }

    public HttpConnection createHttpConnection(ConnectionFactory factory, String connectorType, String connectionName,
                                               String url) throws IOException {
        HttpConnection conn = factory.open(url);
        Map<String, Object> creds = _credentialHandler.getCredentialInformation(new String[] { USERNAME, PASSWORD });
        Object user = creds == null ? null : creds.get(USERNAME);
        Object password = creds == null ? null : creds.get(PASSWORD);
        if (user != null && password != null) {
            String token = Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8"));
            conn.setRequestProperty("Authorization", "Basic " + token);
        }
        return conn;
    }

    private final CredentialHandler _credentialHandler;
}
