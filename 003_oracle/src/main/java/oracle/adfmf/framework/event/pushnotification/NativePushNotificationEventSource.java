/*
 * Collects push-notification tokens, messages and errors into one queue until broadcasting is
 * enabled, then replays them in arrival order. Each onToken, onMessage and onError call either
 * appends a QueueEntry tagged with its kind or, once enableBroadcast has drained the queue and
 * cleared the shared flag, broadcasts at once; disableBroadcast turns queueing back on. Tokens go
 * out through broadcastOpen, messages as NativePushEvent broadcasts and errors through
 * broadcastError, and the token is set as the source id before each token or message broadcast.
 */
package oracle.adfmf.framework.event.pushnotification;

import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import oracle.adfmf.framework.event.EventSource;
import oracle.adfmf.framework.event.NativePushEvent;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Device push return event source for event broadcast
 */

public class NativePushNotificationEventSource extends EventSource 
  {
    private static boolean _sQueueEvents;
    private static List<QueueEntry> _sQueue;
    /**
     * Kind tags stored in QueueEntry.type, so a single queue keeps the relative order of all three
     * callback kinds.
     */
    private static final int TOKEN = 0;
    private static final int MESSAGE = 1;
    private static final int ERROR = 2;
    
    public NativePushNotificationEventSource() 
      {
        super("NativePushNotification");
        // Both fields are static, so each constructor call returns every instance to queueing with
        // a fresh, empty queue.
        _sQueueEvents = true;
        _sQueue = new Vector<QueueEntry>();
      }

    public synchronized void onToken(String token) 
      {
        if (_sQueueEvents) 
          {
            QueueEntry qe = new QueueEntry();
            qe.type = TOKEN;
            qe.token = token;
            _sQueue.add(qe);
          }
        else 
          {
            _broadcastToken(token);
          }
      }

    public synchronized void onMessage(String notification, int appstate, String token) 
      {
        if (_sQueueEvents) 
          {
              QueueEntry qe = new QueueEntry();
              qe.type = MESSAGE;
              qe.notification = notification;
              qe.appState = appstate;
              // The token is kept so that the drain can restore it as the id before this message
              // is broadcast.
              qe.token = token;
              _sQueue.add(qe);
          }
        else 
          {
            _broadcastMessage(notification, appstate, token);
          }
      }

    public synchronized void onError(AdfException exception) 
      {
        if (_sQueueEvents) 
          {
            QueueEntry qe = new QueueEntry();
            qe.type = ERROR;
            qe.error = exception;
            _sQueue.add(qe);
          }
        else 
          {
            broadcastError(exception);
          }
      }

    private void _broadcastToken(String token) 
      {
        // Setting the id first means the token is already this source's id when broadcastOpen
        // runs.
        setId(token);
        super.broadcastOpen(token);
      }
        
    private void _broadcastMessage(String notification, int appState, String id) 
      {
        setId(id);
        NativePushEvent event = new NativePushEvent (this, notification,
                                                     appState);
        super.broadcastMessage(event);
      }

    @Override
    public synchronized void enableBroadcast() 
      {
        while (!_sQueue.isEmpty()) 
          {
            try 
              {
                QueueEntry qe = _sQueue.remove(0);
                // Example: a queue of [TOKEN t, MESSAGE m] sets the id to t and opens, then sets
                // the id to m's stored token and broadcasts m.
                switch (qe.type) 
                  {
                    case TOKEN:
                        _broadcastToken(qe.token);
                        break;
                    case MESSAGE:
                       _broadcastMessage(qe.notification, qe.appState, qe.token);
                        break;
                    case ERROR:
                        broadcastError(qe.error);
                        break;
                  // Any other type value is logged at SEVERE with the resource message, then
                  // reported through broadcastError as an AdfException wrapping an
                  // IllegalStateException.
                  default: 
                    {
                    // something is wrong with the queued handler
                    String message = Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle", "ADF-MF-11076", new Object[]{qe.type});
                    if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) 
                      {
                        Trace.logSevere(Utility.FrameworkLogger, NativePushNotificationEventSource.class, "enableBroadcast",
                                        message);
                      }
                    broadcastError(new AdfException (new IllegalStateException (message), "ERROR"));
                }
              }
            } 
            catch (Throwable t) 
              {
                if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) 
                  {
                    Trace.logSevere(Utility.FrameworkLogger, NativePushNotificationEventSource.class, "enableBroadcast",
                                    t.getClass().getName());
                    Trace.log(Utility.FrameworkLogger, Level.FINE, NativePushNotificationEventSource.class, "enableBroadcast",
                              t.getLocalizedMessage());
                  }
              }
          }        
        // Cleared last, so new callbacks broadcast directly only after every queued entry has been
        // attempted.
        _sQueueEvents = false;
      }
        
    @Override
    public synchronized void disableBroadcast() 
      {
        _sQueueEvents = true;
      }

    private static class QueueEntry 
      {
        int type;
        String token;
        String notification;
        int appState;
        AdfException error;
      }
  }
