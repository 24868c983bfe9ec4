package oracle.adfmf.amx.event;

/**
 * Base class of the events the web view sends to the nodes of an AMX page. Events are rebuilt
 * from JSON through their public no-argument constructor and setters.
 */
public class AMXEvent {
    public AMXEvent() {
    }
}
