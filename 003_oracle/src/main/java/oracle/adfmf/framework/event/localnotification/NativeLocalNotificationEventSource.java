/*
 * Buffers local notifications until broadcasting is enabled, then delivers them as
 * NativeLocalNotificationEvent broadcasts. Each onLocalNotification call either queues an entry or
 * broadcasts at once, depending on a flag that enableBroadcast clears after draining the queue and
 * disableBroadcast sets again. The public methods are synchronized on the instance, so queueing,
 * draining and direct broadcasts on one source do not interleave, and queued events go out before
 * later ones.
 */
package oracle.adfmf.framework.event.localnotification;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import oracle.adfmf.framework.event.EventSource;
import oracle.adfmf.framework.event.NativeLocalNotificationEvent;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Notification return event source for event broadcast
 */

public class NativeLocalNotificationEventSource extends EventSource 
  {
    /**
     * Static, so shared by every instance; the constructor resets both this flag and the queue.
     */
    private static boolean _sQueueEvents;
    private static List<QueueEntry> _sQueue;
        
    public NativeLocalNotificationEventSource() 
      {
        super("NativeLocalNotification");
        _sQueueEvents = true;
        _sQueue = new Vector<QueueEntry>();
      }
        
    public synchronized void onLocalNotification(HashMap<String, Object> notification, int appstate) 
      {
        if (_sQueueEvents) 
          {
            QueueEntry qe = new QueueEntry();
            qe.appState = appstate;
            qe.notification = notification;
            _sQueue.add(qe);
          }
        else 
          {
            _broadcastMessage(notification, appstate);
          }
      }

    private void _broadcastMessage(HashMap<String, Object> notification, int appState) 
      {
        NativeLocalNotificationEvent event = new NativeLocalNotificationEvent (this, notification, appState);
        super.broadcastMessage(event);
      }

    @Override
    public synchronized void enableBroadcast() 
      {
        while (!_sQueue.isEmpty()) 
          {
            try 
              {
                // Removing the head first keeps arrival order and means an entry that throws is
                // not retried, so the loop still ends.
                QueueEntry qe = _sQueue.remove(0);
                _broadcastMessage(qe.notification, qe.appState);
              } 
            catch (Throwable t) 
              {
                if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) 
                  {
                    Trace.logSevere(Utility.FrameworkLogger, NativeLocalNotificationEventSource.class, "enableBroadcast",
                                    t.getClass().getName());
                    Trace.log(Utility.FrameworkLogger, Level.FINE, NativeLocalNotificationEventSource.class, "enableBroadcast",
                              t.getLocalizedMessage());
                  }
              }
          }        
        // Cleared only after the drain, so calls blocked on the lock meanwhile broadcast behind
        // the queued events.
        _sQueueEvents = false;
      }
        
    @Override
    public synchronized void disableBroadcast() 
      {
        _sQueueEvents = true;
      }

    private static class QueueEntry 
      {
        HashMap<String, Object> notification;
        int appState;
        AdfException error;
      }
  }
