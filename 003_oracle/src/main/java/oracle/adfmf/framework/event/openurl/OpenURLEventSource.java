/*
 * Holds open-URL requests from the platform until broadcasting is enabled, then sends each as an
 * OpenURLEvent. onOpenURL queues a url and app state while the shared flag is set, and otherwise
 * broadcasts at once. enableBroadcast drains the queue in arrival order and clears the flag, and
 * disableBroadcast sets it again. The methods touching the queue are synchronized on the instance.
 */
package oracle.adfmf.framework.event.openurl;

import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import oracle.adfmf.framework.event.EventSource;
import oracle.adfmf.framework.event.OpenURLEvent;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Open URL event source for event broadcast
 */
public class OpenURLEventSource extends EventSource 
  {

    private static boolean _sQueueEvents;
    private static List<QueueEntry> _sQueue;        


    public OpenURLEventSource() 
            {
        super("OpenURL");
        // A new source starts in queueing mode, so nothing is broadcast until enableBroadcast
        // runs.
        _sQueueEvents = true;
        _sQueue = new Vector<QueueEntry>();
    }

    @Override
    public String getName() 
            {
        return "OpenURL";
    }

    public synchronized void onOpenURL(String url, int appState) 
      {
        if (_sQueueEvents) 
          {
            QueueEntry qe = new QueueEntry();
            qe.url = url;
            qe.appState = appState;
            _sQueue.add(qe);        
          }
        else 
          {
            _broadcastOpenURL(url, appState);
          }
      }

    private void _broadcastOpenURL(String url, int appState) 
      {
        OpenURLEvent e = new OpenURLEvent(this, url, appState);
        super.broadcastMessage(e);
      }

    @Override
    public synchronized void enableBroadcast() 
      {
        while (!_sQueue.isEmpty()) 
          {
            try 
              {

                QueueEntry qe = _sQueue.remove(0);
                _broadcastOpenURL(qe.url, qe.appState);
              } 
            catch (Throwable t) 
              {
                // A failing entry has already been removed, so it is logged (class name at SEVERE,
                // message at FINE) and the drain moves on to the next one.
                if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) 
                  {
                    Trace.logSevere(Utility.FrameworkLogger, OpenURLEventSource.class, "enableBroadcast",
                                    t.getClass().getName());

                    Trace.log(Utility.FrameworkLogger, Level.FINE, OpenURLEventSource.class, "enableBroadcast",
                                    t.getLocalizedMessage());
                  }
              }
          }        
        // Example: with two queued URLs, both are broadcast in order, and only then does the next
        // onOpenURL call bypass the queue.
        _sQueueEvents = false;
      }
  
    @Override
    public synchronized void disableBroadcast() 
      {
        _sQueueEvents = true;
      }
        
    private static class QueueEntry 
      {
        String url;
        int appState;
      }
  }
