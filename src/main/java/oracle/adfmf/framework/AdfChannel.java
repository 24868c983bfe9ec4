package oracle.adfmf.framework;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.logging.Level;

import oracle.adfmf.framework.message.adf.AdfMessage;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * The embedded end of a VM message channel. Messages from the native side come in through
 * FeatureContextManager.processMessage; send hands a message to the native side of the channel.
 */
public class AdfChannel {
    public AdfChannel(int channelId) {
        this.channelId = channelId;
    }

    /**
     * Sends a message of the given type (1 request, 2 response) to the native side.
     */
    public void send(int msgType, AdfMessage msg) {
        if (Utility.TrafficLogger.isLoggable(Level.FINEST)) {
            Trace.log(Utility.TrafficLogger, Level.FINEST, AdfChannel.class, "send",
                      "TrafficLog:E:send {0} on channel {1}: {2}", new Object[] { msgType, channelId, msg });
        }
        msg.getHeader().setChannelId(channelId);
        msg.getHeader().setMessageType(msgType);
        Consumer<AdfMessage> receiver = _sNativeReceiver;
        if (receiver == null) {
            Trace.logWarning(Utility.FrameworkLogger, AdfChannel.class, "send",
                             "No native side is attached to channel " + channelId);
            return;
        }
        receiver.accept(msg);
    }

    /**
     * Records a request sent to the native side whose response is still awaited.
     */
    public void addPendingRequest(Integer correlationId, PendingRequest pr) {
        _pendingRequests.put(correlationId, pr);
    }

    public PendingRequest removePendingRequest(Integer correlationId) {
        return _pendingRequests.remove(correlationId);
    }

    /**
     * Attaches the native side (the container) that receives everything the embedded side sends.
     */
    public static void setNativeReceiver(Consumer<AdfMessage> receiver) {
        _sNativeReceiver = receiver;
    }

    private final int channelId;
    private final Map<Integer, PendingRequest> _pendingRequests = new ConcurrentHashMap<Integer, PendingRequest>();
    private static volatile Consumer<AdfMessage> _sNativeReceiver;
}
