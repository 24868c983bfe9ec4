package oracle.adf.model.datacontrols.device;

/**
 * The bridge from Java to the native container's handlers. On a device the call is answered by
 * native code; elsewhere the host that stands in for the container installs its handler here.
 */
public class BaseProxy {

    /**
     * The native side of the bridge.
     */
    public interface ContainerHandler {
        Object invoke(int channelId, String className, String methodName, Object[] args);
    }

    protected BaseProxy() {
    }

    /**
     * Installs the native side of the bridge.
     */
    public static void setContainerHandler(ContainerHandler handler) {
        _sHandler = handler;
    }

    /**
     * Calls a method of a native container handler.
     *
     * @param channelId The channel of the feature the call goes through.
     * @param className The handler name.
     * @param methodName The handler method.
     * @param args The arguments.
     * @return The handler's reply.
     */
    public static Object invokeContainerHandlerMethod(int channelId, String className, String methodName, Object[] args) {
        ContainerHandler handler = _sHandler;
        if (handler == null) {
            throw new IllegalStateException("No container handler for " + className + "." + methodName);
        }
        return handler.invoke(channelId, className, methodName, args);
    }

    private static volatile ContainerHandler _sHandler;
}
