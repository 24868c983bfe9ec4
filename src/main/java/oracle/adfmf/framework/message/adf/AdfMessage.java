package oracle.adfmf.framework.message.adf;

/**
 * A message on the channel between the container and the embedded framework.
 */
public abstract class AdfMessage {
    protected AdfMessage(AdfHeader header) {
        this.header = header;
    }

    public AdfHeader getHeader() {
        return header;
    }

    public boolean isRequestMessage() {
        return this instanceof AdfRequest;
    }

    public boolean isResponseMessage() {
        return this instanceof AdfResponse;
    }

    private final AdfHeader header;
}
