package oracle.adfmf.framework;

import java.util.logging.Level;

import oracle.adfmf.framework.message.adf.AdfRequest;
import oracle.adfmf.framework.message.adf.AdfResponseHandler;
import oracle.adfmf.performance.Monitor;
import oracle.adfmf.performance.MonitorFactory;
import oracle.adfmf.util.Utility;

/**
 *  <p>Class for managing an outstanding request.</p>
 */

public class PendingRequest
{
    
    /**
     * <p>Constructor.</p>
     *
     * @param request a request object
     * @param handler a handler object to process the response
     * @param synchronous true if synchronous
     */
    public PendingRequest(AdfRequest request, AdfResponseHandler handler, boolean synchronous)
    {
        super();
        this.request = request;
        this.handler = handler;
        // Records the thread that created the request, not the one that later handles the
        // response.
        this.thread = Thread.currentThread();
        this.synchronous = synchronous;
        // Monitoring must never make construction fail. The monitor exists only if FINEST capture
        // was on at construction. If getMonitor throws, it stays null.
        try
        {
            // Start monitoring the time for the full round trip
            if (Utility.PerformanceMonitorCaptured.isLoggable(Level.FINEST))
            {
                monitor =
                        MonitorFactory.getInstance().getMonitor("Request out", Level.FINEST,
                                                                "request.out");
                monitor.start();
            }
        }
        catch (Throwable t)
        {
            // just make sure that this does not throw an exception
        }
    }

    /**
     * <p>Return the request.</p>
     *
     * @return the request
     */
    public AdfRequest getRequest()
    {
        return request;
    }

    /**
     * <p>Return the handler.</p>
     *
     * @return the handler
     */
    public AdfResponseHandler getHandler()
    {
        // Has a side effect: each call adds a round-trip observation when a monitor exists. The
        // response path calls it once per matched response.
        if (monitor != null)
            monitor.addObservation();
        return handler;
    }
    
    /**
     * <p>Get the thread that created this request.</p>
     *
     * @return the thread
     */
    public Thread getThread()
    {
        return thread;
    }
    
    /**
     * <p>True if the pending request is synchronous.</p>
     *
     * @return true if synchronous
     */
    public boolean isSynchronous()
    {
        return synchronous;
    }
    /**
     * <p>Set the request.</p>
     *
     * @param request the request to set
     */
    public void setRequest(AdfRequest request)
    {
        this.request = request;
    }
    

    /**
     * Null unless performance capture was on at FINEST when the request was created.
     */
    protected Monitor monitor            = null;
    protected AdfResponseHandler handler = null;
    protected AdfRequest request         = null;
    protected boolean synchronous        = false;
    protected Thread thread              = null;
}
