package oracle.adfmf.framework.message.adf;

import oracle.adfmf.framework.exception.AdfException;

/**
 * The answer to a request: a result, or the exception the request raised, plus the data change
 * events that the request left queued when its method asks for them.
 */
public class AdfResponse extends AdfMessage {
    public AdfResponse(AdfHeader header, Object result, AdfException exception) {
        super(header);
        this.result = result;
        this.exception = exception;
    }

    public Object getResult() {
        return result;
    }

    public AdfException getException() {
        return exception;
    }

    public boolean isError() {
        return exception != null;
    }

    public Object getDataChangeEvent() {
        return dataChangeEvent;
    }

    public void setDataChangeEvent(Object dataChangeEvent) {
        this.dataChangeEvent = dataChangeEvent;
    }

    public boolean isResponseReady() {
        return responseReady;
    }

    public void setResponseReady(boolean responseReady) {
        this.responseReady = responseReady;
    }

    @Override
    public String toString() {
        return "AdfResponse" + getHeader() + (exception != null ? " error " + exception : " " + result);
    }

    private final Object result;
    private final AdfException exception;
    private Object dataChangeEvent;
    private boolean responseReady;
}
