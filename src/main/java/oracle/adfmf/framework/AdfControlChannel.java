package oracle.adfmf.framework;

/**
 * Channel 0: control messages between the container and the framework.
 */
public class AdfControlChannel extends AdfChannel {
    public AdfControlChannel(int channelId) {
        super(channelId);
    }
}
