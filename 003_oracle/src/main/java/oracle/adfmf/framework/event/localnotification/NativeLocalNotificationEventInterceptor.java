/*
 * Forwards a local notification arriving from the native side to the event source registered as
 * "NativeLocalNotification", invoking its onLocalNotification method by name through
 * Utility.invokeIfPossible.
 */
package oracle.adfmf.framework.event.localnotification;

import java.util.HashMap;

import oracle.adfmf.framework.event.EventSource;
import oracle.adfmf.framework.event.EventSourceFactory;
import oracle.adfmf.util.Utility;

public class NativeLocalNotificationEventInterceptor 
  {
    public static void onLocalNotification(HashMap<String, Object> notification, int appstate) 
      {
        EventSource eventSource = EventSourceFactory.getEventSource("NativeLocalNotification");
        // Integer.TYPE names the primitive int parameter, so the boxed appstate matches
        // onLocalNotification(HashMap, int).
        Utility.invokeIfPossible(eventSource, "onLocalNotification",
                                 new Class []  { java.util.HashMap.class, java.lang.Integer.TYPE },
                                 new Object []  { notification, new Integer (appstate) });
      }
  }
