package oracle.wsm.agent;

import java.util.Map;

/**
 * Stand-in for the web-service security agent's credential handler interface (another product's
 * API): only the members the framework calls. The agent asks it for the credentials and request
 * parameters of a secured call.
 */
public interface CredentialHandler {

    Map<String, Object> getCredentialInformation(String[] keys);

    void setCredentialInformation(Map credInfo);

    Map<String, Object> getRequestParams(String url, boolean resource);
}
