package oracle.adfmf.amx.event;

/**
 * Event raised when a component is activated (button, link, list item).
 */
public class ActionEvent extends AMXEvent {
    public ActionEvent() {
    }
}
