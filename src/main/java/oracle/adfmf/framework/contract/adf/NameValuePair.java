package oracle.adfmf.framework.contract.adf;

import oracle.adfmf.framework.exception.AdfException;

/**
 * A name (often an EL expression) with its value, as exchanged with the web view. A value
 * reference is itself an expression to evaluate; an exception reports a failure for that item.
 */
public class NameValuePair {
    public NameValuePair() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isValueReference() {
        return valueReference;
    }

    public void setValueReference(boolean valueReference) {
        this.valueReference = valueReference;
    }

    public boolean isTransient() {
        return transientValue;
    }

    public void setTransient(boolean transientValue) {
        this.transientValue = transientValue;
    }

    public AdfException getException() {
        return exception;
    }

    public void setException(AdfException exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        return name + "=" + (exception != null ? exception : value);
    }

    private String name;
    private Object value;
    private boolean valueReference;
    private boolean transientValue;
    private AdfException exception;
}
