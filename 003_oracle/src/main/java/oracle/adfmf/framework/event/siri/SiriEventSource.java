package oracle.adfmf.framework.event.siri;

import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import oracle.adfmf.framework.event.EventSource;
import oracle.adfmf.framework.event.SiriEvent;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.api.platform.ios.SiriShortcut;

/**
 * Event source for Siri shortcut events.
 * Since Siri events may arrive before broadcasting is possible, it also supports
 * enabling/disabling broadcasting; while disabled, events are enqueued.
 */
public class SiriEventSource extends EventSource {
  /**
   * Resets the static queue and flag, so any entries queued before this instance was constructed
   * are dropped.
   */
  public SiriEventSource() {
    super("SiriEvent");
    _sQueueEvents = true;
    _sQueue = new Vector<QueueEntry>();
  }

  /**
   * This is the entry point for the platform event handling.
   * @param shortcut Incoming shortcut object 
   * @param appState Application state. 
   */  
  public synchronized void onSiriShortcut(SiriShortcut shortcut, int appState) {
    // While queueing, entries keep arrival order and are sent later by enableBroadcast.
    if(_sQueueEvents) {
      QueueEntry qe = new QueueEntry();
      qe.appState = appState;
      qe.shortcut = shortcut;
      _sQueue.add(qe);
    } else {
      _broadcastMessage(shortcut, appState);
    }
  }
  
  private void _broadcastMessage(SiriShortcut shortcut, int appState) {
    SiriEvent se = new SiriEvent(this, shortcut, appState);
    super.broadcastMessage(se);
  }

  /**
   * Enables broadcasting of enqueued messages, and all subsequent messages
   * immediately.
   */
  @Override
  public synchronized void enableBroadcast() {
    // Each entry is removed before it is broadcast, and any Throwable is only logged, so one
    // failing listener cannot stop the rest of the queue from draining.
    while(!_sQueue.isEmpty()) {
      try {
        QueueEntry qe = _sQueue.remove(0);
        _broadcastMessage(qe.shortcut, qe.appState);
      }
      catch (Throwable t) {
        // should never happen
        if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
          Trace.logSevere(Utility.FrameworkLogger, SiriEventSource.class, "enableBroadcast", t.getClass().getName());
          Trace.log(Utility.FrameworkLogger, Level.FINE, SiriEventSource.class, "enableBroadcast", t.getLocalizedMessage());
        }
      }
    }
    // Cleared only after the queue is empty, so queued events always go out before new ones.
    _sQueueEvents = false;
  }

  /**
   * Disable broadcasting messages, and enqueue them for later broadcast.
   */
  @Override
  public synchronized void disableBroadcast() {
    _sQueueEvents = true;
  }

  private static boolean _sQueueEvents;
  private static List<QueueEntry> _sQueue;

  private static class QueueEntry {
    SiriShortcut shortcut;
    int appState;
    AdfException error;
  }    

}
