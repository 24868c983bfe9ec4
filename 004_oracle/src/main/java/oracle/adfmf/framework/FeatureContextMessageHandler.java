/*
 * Dispatches incoming ADF messages so that messages for the same feature are handled one at a time
 * in arrival order, while different features are handled in parallel. Callers hand messages to
 * processMessage, which queues them. A single dispatcher thread, started by the constructor, moves
 * each message into a work queue keyed by feature index and submits a worker to a cached thread
 * pool only when no worker is active for that queue. Each worker drains its queue and resolves the
 * feature context, initializing it lazily. It then either runs a request and sends back a ready
 * response, or delivers a response to the pending request it answers.
 */
package oracle.adfmf.framework;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

import oracle.adfmf.framework.contract.adf.AdfMessageHandlerFactory;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.exception.UnhandledAdfMessageException;
import oracle.adfmf.framework.message.adf.AdfApplicationRequest;
import oracle.adfmf.framework.message.adf.AdfHeader;
import oracle.adfmf.framework.message.adf.AdfMessage;
import oracle.adfmf.framework.message.adf.AdfRequest;
import oracle.adfmf.framework.message.adf.AdfResponse;
import oracle.adfmf.framework.message.adf.AdfResponseHandler;
import oracle.adfmf.performance.Monitor;
import oracle.adfmf.performance.MonitorFactory;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

class FeatureContextMessageHandler
  implements Runnable
{
    /**
     * Holds one feature's backlog and is guarded by its own monitor. isProcessing is true from the
     * moment a pool task is scheduled for msgs until that task finds msgs empty, so both fields
     * are only read or changed while synchronized on the instance.
     */
    static class FeatureWorkQueue
    {
        boolean isProcessing = false;
        final Queue<AdfMessage> msgs = new LinkedList<AdfMessage>();
    }


    FeatureContextMessageHandler(FeatureContextManager fcm)
    {
        _fcm = fcm;
        // Field initializers have already created the queue and the pool, and _fcm is assigned
        // before start, so the dispatcher thread has everything it needs even though it begins
        // inside the constructor.
        new Thread(this, getClass().getSimpleName()).start();
    }

    public void processMessage(AdfMessage msg)
    {
        try
        {
            // The main queue is unbounded, so put does not wait for capacity. If the caller is
            // interrupted, the message is not queued and only a stack trace is printed.
            _mainQueue.put(msg);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    public void run()
    {
        // Only the dispatcher thread touches this map, so a plain HashMap is used without locking.
        // Entries are created on first use and never removed.
        Map<Integer,FeatureWorkQueue> featureWorkQueues = new HashMap<>();

        while (true)
        {
            try
            {
                AdfMessage msg = _mainQueue.take();
                FeatureWorkQueue featureWorkQueue = _getFeatureWorkQueue(featureWorkQueues, msg);
                boolean needsThreadExecute = _addToWorkQueue(featureWorkQueue, msg);

                if (needsThreadExecute)
                {
                    // A task is submitted only when _addToWorkQueue changed isProcessing from
                    // false to true, so at most one task drains a given feature's queue at a time.
                    _threadPool.execute(() -> _handleMessages(featureWorkQueue));
                }
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    private void _handleMessages(FeatureWorkQueue featureWorkQueue)
    {
        while (true)
        {
            AdfMessage msg;
            
            // Polling and clearing isProcessing under the same lock that _addToWorkQueue takes
            // means no message is stranded. A message added after this empty poll sees
            // isProcessing false and schedules a fresh task.
            synchronized (featureWorkQueue)
            {
                msg = featureWorkQueue.msgs.poll();
                
                if (msg == null)
                {
                    featureWorkQueue.isProcessing = false;
                    break;
                }
            }
            
            try
            {
                _handleMessage(msg);
            }
            catch (RuntimeException e)
            {
                // Catching here keeps the loop running. If an exception escaped, isProcessing
                // would stay true and no later message for this feature would be scheduled.
                Trace.log(Utility.FrameworkLogger, Level.SEVERE, this.getClass(), "_handleMessages", e);
            }
            // Gives other threads a chance to run between messages.
            Thread.yield();
        }
    }

    private void _handleMessage(AdfMessage msg)
    {
        AdfHeader header = msg.getHeader();
        // Maps the header's numeric feature index to an id, then to the live context. A message
        // for a feature with no context is logged as unhandled and dropped.
        String featureId = _fcm.getFeatureId(header.getFeatureIndex());
        FeatureContext fc = _fcm.getFeatureContext(featureId);
        if (fc == null)
        {
            Exception ex = new UnhandledAdfMessageException(header.getReferenceId(), header.getType());
            Trace.log(Utility.FrameworkLogger, Level.SEVERE, this.getClass(), "_handleMessage", ex);
            return;
        }

        // Contexts are initialized on their first message. Because only one worker per feature
        // runs at a time, two messages for the same feature through this handler cannot both reach
        // this check at once.
        if (!fc.isInitialized())
            fc.initialize();

        // A message that is neither a request nor a response is ignored.
        if (msg.isRequestMessage())
        {
            _handleRequestMessage((AdfApplicationRequest)msg, fc);
        }
        else if (msg.isResponseMessage())
        {
            _handleResponseMessage((AdfResponse)msg, fc);
        }
    }

    private void _handleRequestMessage(AdfApplicationRequest msg, FeatureContext fc)
    {
        // If performance logging is on create a timer
        Monitor m = null;
        if (Utility.PerformanceMonitorCaptured.isLoggable(Level.FINER))
        {
            m = MonitorFactory.getInstance().getMonitor("Request in", Level.FINER, "request.in");
            m.start();
        }

        if (Utility.TrafficLogger.isLoggable(Level.FINEST))
        {
            String channelSide = Utility.isRunningOnEmbeddedSide() ? "E" : "N";
            Trace.log(Utility.TrafficLogger, Level.FINEST, this.getClass(), "_handleRequestMessage", "TrafficLog:{0}:req {1}", new Object[]{channelSide, msg});
        }

        AdfResponse response = null;
        try
        {
            // handle may return null or a response not yet marked ready; in either case nothing is
            // sent from here.
            response = fc.handle(msg);
        }
        catch (Exception e)
        {
            AdfException adfe = AdfException.create(e);
            // Any exception becomes an error response marked ready, so the requester still
            // receives a reply.
            response = AdfMessageHandlerFactory.getErrorResponse(msg, adfe);
            response.setResponseReady(true);
        }
        finally
        {
            // The nested finally records the timer even if logging or sending the response throws.
            try
            {
                // check to see if the response is set and it is ready
                if (response != null && response.isResponseReady())
                {
                    if (Utility.FrameworkLogger.isLoggable(Level.FINER))
                    {
                        Trace.log(Utility.FrameworkLogger, Level.FINER, AdfChannel.class,
                                "_handleRequestMessage", "AdfChannel response = {0}",
                                new Object[] { response });
                    }
                    fc.getAdfChannel().send(2, response);
                }
            }
            finally
            {
                // If we had a timer
                if (m != null)
                {
                    // Complete the timer
                    m.addObservation();
                }
            }
        }
    }

    private void _handleResponseMessage(AdfResponse msg, FeatureContext fc)
    {
        if (Utility.TrafficLogger.isLoggable(Level.FINEST))
        {
            String channelSide = Utility.isRunningOnEmbeddedSide() ? "E" : "N";
            Trace.log(Utility.TrafficLogger, Level.FINEST, this.getClass(), "_handleResponseMessage", "TrafficLog:{0}:resp {1}", new Object[]{channelSide, msg});
        }

        Integer requestId = new Integer(msg.getHeader().getCorrelationId());
        // The correlation id is the key for removing the matching pending request from the
        // channel. Because removal happens once, a second response with the same id finds nothing
        // and is logged as unsolicited.
        PendingRequest pr = fc.getAdfChannel().removePendingRequest(requestId);
        if (pr != null)
        {
            // getHandler also records the round-trip timer that PendingRequest started at
            // creation, when one was started.
            AdfResponseHandler handler = pr.getHandler();
            AdfRequest request = pr.getRequest();
            
            // lock on the request, which is the object a synchronous
            // requesting thread waits on
            synchronized (request)
            {
                AdfResponse existingResponse = handler.getResponse();
                
                // Only the first response is applied; a later response for an already answered
                // request is discarded and logged at FINE.
                if (existingResponse == null)
                {
                    handler.setResponse(msg);

                    // wake the thread waiting on a synchronous request
                    if (pr.isSynchronous())
                    {
                        request.notifyAll();
                    }
                    // asynchronous requests are processed on this thread
                    else
                    {
                        // The handler runs on this pool thread, holding the lock on the request,
                        // before the next message for this feature is taken.
                        handler.process();
                    }
                }
                else if (Utility.FrameworkLogger.isLoggable(Level.FINE))
                {
                    Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(), "_handleResponseMessage",
                            "Throwing away response message {0} due to existing response {1}",
                            new Object[] { msg, existingResponse });
                }
            }
        }
        else
        {
            // An unknown correlation id logs the ADF-MF-40018 warning, plus the message itself.
            if (Utility.FrameworkLogger.isLoggable(Level.WARNING))
            {
                Trace.logWarning(Utility.FrameworkLogger, this.getClass(), "_handleResponseMessage",
                        "oracle.adfmf.resource.SharedInfoBundle", "ADF-MF-40018");
                Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(), "_handleResponseMessage",
                          "Received an unsolicited response message: {0}",
                          new Object[] { msg });
            }
        }
    }
    
    private static FeatureWorkQueue _getFeatureWorkQueue(Map<Integer,FeatureWorkQueue> featureWorkQueues, AdfMessage msg)
    {
        // The feature index is the grouping key: messages that share it share one work queue and
        // are processed in order.
        Integer featureIndex = msg.getHeader().getFeatureIndex();
        FeatureWorkQueue featureWorkQueue = featureWorkQueues.get(featureIndex);
        
        if (featureWorkQueue == null)
        {
            featureWorkQueue = new FeatureWorkQueue();
            featureWorkQueues.put(featureIndex, featureWorkQueue);
        }
        
        return featureWorkQueue;
    }
    
    private static boolean _addToWorkQueue(FeatureWorkQueue featureWorkQueue, AdfMessage msg)
    {
        boolean needsThreadExecute;
        
        // Appends and claims the queue under one lock and returns true only for the caller that
        // changed isProcessing from false to true. For example, three quick messages for feature 1
        // produce a single task that handles all three.
        synchronized (featureWorkQueue)
        {
            featureWorkQueue.msgs.add(msg);

            if (featureWorkQueue.isProcessing)
            {
                needsThreadExecute = false;
            }
            else
            {
                featureWorkQueue.isProcessing = true;
                needsThreadExecute = true;
            }
        }
        
        return needsThreadExecute;
    }

    private final FeatureContextManager _fcm;
    private final BlockingQueue<AdfMessage> _mainQueue = new LinkedBlockingQueue<>();
    /**
     * A cached pool creates threads on demand, so each feature that has work in progress can have
     * its own thread.
     */
    private final ExecutorService _threadPool = Executors.newCachedThreadPool();
}
