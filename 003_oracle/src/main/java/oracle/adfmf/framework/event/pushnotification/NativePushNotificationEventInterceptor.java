/*
 * Routes push-notification callbacks from the native side to the event source registered as
 * "NativePushNotification", invoking its onToken, onMessage or onError method by name through
 * Utility.invokeIfPossible with matching parameter types.
 */
package oracle.adfmf.framework.event.pushnotification;

import oracle.adfmf.framework.event.EventSource;
import oracle.adfmf.framework.event.EventSourceFactory;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.Utility;

public class NativePushNotificationEventInterceptor 
  {
    public static void receivedToken(String token) 
      {
        EventSource eventSource = EventSourceFactory.getEventSource("NativePushNotification");
        Utility.invokeIfPossible(eventSource, "onToken",
                                 new Class []  { java.lang.String.class },
                                 new Object []  { token });
      }
    
    public static void receivedRemoteNotification(String notification, int appstate, String token) 
      {
        EventSource eventSource = EventSourceFactory.getEventSource("NativePushNotification");
        // The token travels as the third argument, and the event source sets it as its id before
        // broadcasting the message.
        Utility.invokeIfPossible(eventSource, "onMessage",
                                 new Class []  { java.lang.String.class, java.lang.Integer.TYPE, java.lang.String.class },
                                 new Object []  { notification, new Integer(appstate), token });
      }

    public static void receivedError(String error) 
      {
        EventSource eventSource = EventSourceFactory.getEventSource("NativePushNotification");
        // The raw error string is wrapped in an AdfException with "ERROR" as its second argument,
        // matching onError(AdfException).
        Utility.invokeIfPossible(eventSource, "onError",
                                 new Class []  { oracle.adfmf.framework.exception.AdfException.class },
                                 new Object []  { new AdfException (error, "ERROR") });
      }
  }
