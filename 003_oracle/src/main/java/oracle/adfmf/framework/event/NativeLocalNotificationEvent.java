package oracle.adfmf.framework.event;

import java.util.HashMap;

import oracle.adfmf.json.JSONObject;

/**
 * Event which is generated when a local notification is received by the native platform.
 *
 */
public class NativeLocalNotificationEvent extends Event {
    
  /**
   * Base constructor.
   * 
   * @param source the event source
   * @param notification the notification data
   * @param appState the application state
   */
    public NativeLocalNotificationEvent(EventSource source,
                                        HashMap<String, Object> notification, 
                                        int appState) 
    {
      super(source, notification, appState);
    }

  /**
   * Gets the specific payload for this event instance.
   *
   * @return the notification as a JSON string
   * @see Event#getPayload
   */
    public String getPayload() {
      HashMap<String, Object> notification = getPayloadObject();
      // Serializes the whole notification map, building a new string on every call.
      final JSONObject jsonNotification =
        new JSONObject(notification);
      return jsonNotification.toString();
    }
  
  /**
   * Returns the specific type of payload object for this event.
   *
   * @return the notification map
   */
  @SuppressWarnings("unchecked")
  public HashMap<String, Object> getPayloadObject() {
      // Unchecked cast; it throws ClassCastException if the stored payload is not a HashMap.
      return (HashMap<String, Object>)payloadObj;
  }
}
