package oracle.adfmf.framework.message.adf;

/**
 * Routing data of a channel message: target feature, message type, ids.
 */
public class AdfHeader {
    public AdfHeader() {
    }

    public AdfHeader(int featureIndex, int referenceId) {
        this.featureIndex = featureIndex;
        this.referenceId = referenceId;
    }

    public int getFeatureIndex() {
        return featureIndex;
    }

    public void setFeatureIndex(int featureIndex) {
        this.featureIndex = featureIndex;
    }

    /** Id of this message. */
    public int getReferenceId() {
        return referenceId;
    }

    /** For a response, the reference id of the request it answers. */
    public int getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(int correlationId) {
        this.correlationId = correlationId;
    }

    /** 1 request, 2 response. */
    public int getType() {
        return type;
    }

    public void setMessageType(int type) {
        this.type = type;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    @Override
    public String toString() {
        return "[feature=" + featureIndex + ", type=" + type + ", ref=" + referenceId + ", corr=" + correlationId + "]";
    }

    private int featureIndex;
    private int referenceId;
    private int correlationId;
    private int type;
    private int channelId;
}
