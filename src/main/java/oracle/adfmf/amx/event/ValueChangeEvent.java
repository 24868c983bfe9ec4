package oracle.adfmf.amx.event;

/**
 * Event raised when the value of an input component changes.
 */
public class ValueChangeEvent extends AMXEvent {
    public ValueChangeEvent() {
    }

    public Object getOldValue() {
        return _oldValue;
    }

    public void setOldValue(Object oldValue) {
        _oldValue = oldValue;
    }

    public Object getNewValue() {
        return _newValue;
    }

    public void setNewValue(Object newValue) {
        _newValue = newValue;
    }

    private Object _oldValue;
    private Object _newValue;
}
