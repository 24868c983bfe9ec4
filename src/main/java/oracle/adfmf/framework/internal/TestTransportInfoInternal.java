package oracle.adfmf.framework.internal;

/**
 * Keeps the last web-service request and response so that tests can inspect them.
 */
public class TestTransportInfoInternal {
    private TestTransportInfoInternal() {
    }

    public static synchronized void setLastRequest(String url, Object payload) {
        _sLastRequestUrl = url;
        _sLastRequestPayload = payload;
    }

    public static synchronized void setLastResponse(Object response) {
        _sLastResponse = response;
    }

    private static String _sLastRequestUrl;
    private static Object _sLastRequestPayload;
    private static Object _sLastResponse;
}
