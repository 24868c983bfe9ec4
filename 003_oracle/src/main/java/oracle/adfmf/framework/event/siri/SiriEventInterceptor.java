package oracle.adfmf.framework.event.siri;

import oracle.adfmf.framework.event.EventSource;
import oracle.adfmf.framework.event.EventSourceFactory;
import oracle.adfmf.util.Utility;
import oracle.maf.api.platform.ios.SiriShortcut;

/**
 * This class provides a static callback method to receive the incoming siri 
 * event at the platform level. 
 * The siri event source queues the events until it starts broadcasting.
 */
public class SiriEventInterceptor {
  
  
  /** 
   * Main entry point when a SiriShortcut is received.
   * The shortcut is handed to the Siri event source, which queues it until it is ready to use it.
   * @param siriShortCut user action
   * @param appState application state
   */
  public static void onSiriShortcut(SiriShortcut siriShortCut, int appState) {
    // The name must match the one SiriEventSource passes to its superclass, or the lookup returns
    // a different source.
    EventSource es = EventSourceFactory.getEventSource("SiriEvent");
    // Called reflectively, so the type array must match onSiriShortcut(SiriShortcut, int) exactly;
    // appState is boxed to go in the Object array.
    Utility.invokeIfPossible(es, "onSiriShortcut",
               new Class[] { SiriShortcut.class, int.class }, new Object[] { siriShortCut, Integer.valueOf(appState) });
  }
}
