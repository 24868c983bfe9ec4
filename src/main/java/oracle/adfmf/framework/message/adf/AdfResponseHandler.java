package oracle.adfmf.framework.message.adf;

/**
 * Receives the response to a request sent from the embedded side.
 */
public interface AdfResponseHandler {
    AdfResponse getResponse();

    void setResponse(AdfResponse response);

    /** Called for an asynchronous request once its response has been set. */
    void process();
}
