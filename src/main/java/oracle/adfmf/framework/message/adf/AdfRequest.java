package oracle.adfmf.framework.message.adf;

/**
 * A request message; a synchronous sender waits on it for the response.
 */
public abstract class AdfRequest extends AdfMessage {
    protected AdfRequest(AdfHeader header) {
        super(header);
    }
}
