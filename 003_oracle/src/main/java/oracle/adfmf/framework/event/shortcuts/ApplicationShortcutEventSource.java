package oracle.adfmf.framework.event.shortcuts;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.adfmf.framework.event.ApplicationShortcutEvent;
import oracle.adfmf.framework.event.EventSource;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.api.platform.ios.ApplicationShortcutItem;

/**
 * <p>Application shortcuts event source which holds ApplicationShortcut values.</p>
 */
public class ApplicationShortcutEventSource extends EventSource 
  {
    /**
     * Per instance and set at declaration, so each new source starts queuing with its own empty
     * queue.
     */
    private boolean _sQueueEvents = true;
    /**
     * ArrayList is not synchronized itself; every access is inside a synchronized method of this
     * object.
     */
    private List<QueueEntry> _sQueue = new ArrayList<QueueEntry>();
        
    /**
     * Create an ApplicationShortcutEventSource to support communication with
     * the platform.
     */
    public ApplicationShortcutEventSource() 
      {
        super("ApplicationShortcutEventSourceName");
      }

    /**
     * Returns the name of this event source.
     * @return Returns the name of this event source.
     */
    @Override
    public String getName() 
      {
        // Same string as passed to the super constructor.
        return "ApplicationShortcutEventSourceName";
      }

    /**
     * <p>Register the ApplicationShortcutItem that invoked the application. If the
     * channel is assumed to not be in an enabled state both the application
     * shortcut and application state will be queued until the channel is
     * enabled to guarantee the order of events
     *  using {@link EventSource#enableBroadcast} to address the queue.</p>
     * @param applicationShortcut The ApplicationShortcutItem that was used to invoke the application.
     * @param appstate The state of the application at the time the application
                       shortcuts was invoked.
     */
    public synchronized void onApplicationShortcut(
                                 ApplicationShortcutItem applicationShortcut, 
                                 int appstate) 
      {
        // Queuing is the initial state, so shortcuts delivered before enableBroadcast are kept
        // rather than lost.
        if (_sQueueEvents) 
          {
            QueueEntry qe = new QueueEntry();
            qe.applicationShortcut = applicationShortcut;
            qe.appState = appstate;
            _sQueue.add(qe);        
          }
        else 
          {
            _broadcastApplicationShortcut(applicationShortcut, appstate);
          }
      }

    /**
     * Broadcast ApplicationShortcutEvent with the supplied application shortcut item, and application state.
     * @param applicationShortcut The ApplicationShortcutItem that was used to invoke the application.
     * @param appstate The state of the application at the time the application
                       shortcuts item was invoked.
     */
    private void _broadcastApplicationShortcut(ApplicationShortcutItem applicationShortcut, int appstate) 
      {
        // The app state is forwarded unchanged from the native call.
        ApplicationShortcutEvent e = new ApplicationShortcutEvent(this,
                                                                  applicationShortcut, 
                                                                  appstate);
        super.broadcastMessage(e);
      }    

    /**
     * Internal platform use only. This method is used to enable broadcasting 
     * ApplicationShortcuts events.
     */
    @Override
    public synchronized void enableBroadcast() 
      {
        // Replays oldest first; a listener failure is logged by class name at SEVERE, message at
        // FINE, and the next entry still runs.
        while (!_sQueue.isEmpty()) 
          {
            try 
              {
                QueueEntry qe = _sQueue.remove(0);
                _broadcastApplicationShortcut(qe.applicationShortcut, qe.appState);
              } 
            catch (Throwable t) 
              {
                if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
                  {
                    Trace.logSevere(Utility.FrameworkLogger, ApplicationShortcutEventSource.class, "enableBroadcast",
                                    t.getClass().getName());
                    Trace.log(Utility.FrameworkLogger, Level.FINE, ApplicationShortcutEventSource.class, "enableBroadcast",
                              t.getLocalizedMessage());
                  }
              }
          }
        // Switched off only after the queue is empty, and under the same lock as
        // onApplicationShortcut, so no shortcut slips between queue and direct broadcast.
        _sQueueEvents = false;
      }
        
    /**
     * Internal platform use only. This method is used to disable broadcasting 
     * of ApplicationShortcuts events.
     */
    @Override
    public synchronized void disableBroadcast() 
      {
        // Later shortcuts queue again until the next enableBroadcast.
        _sQueueEvents = true;
      }

    /**
     * A private helper class for storing ApplicationShortcutItem objects.
     */
    private static class QueueEntry 
      {
        ApplicationShortcutItem applicationShortcut;
        int appState;
      }
  }
