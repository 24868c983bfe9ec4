package oracle.adfmf.framework.event;

import java.util.EventObject;

/**
 * An event broadcast by an EventSource: its payload and the application state (as the container
 * reported it) when it happened.
 */
public abstract class Event extends EventObject {
    private static final long serialVersionUID = 1L;

    protected Event(EventSource source, Object payload, int applicationState) {
        super(source);
        this.payloadObj = payload;
        this.applicationState = applicationState;
    }

    /**
     * The payload as text.
     */
    public String getPayload() {
        return payloadObj == null ? null : payloadObj.toString();
    }

    public Object getPayloadObject() {
        return payloadObj;
    }

    public int getApplicationState() {
        return applicationState;
    }

    protected Object payloadObj;
    private final int applicationState;
}
