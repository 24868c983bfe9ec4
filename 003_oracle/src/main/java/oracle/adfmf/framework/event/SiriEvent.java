package oracle.adfmf.framework.event;

import oracle.adfmf.json.JSONObject;
import oracle.maf.api.platform.ios.SiriShortcut;

/**
 * This event is fired when an iOS Siri Shortcut is invoked and opens the app
 * via a Shortcut.
 */
public class SiriEvent extends Event {
	
	/**
	 * Default Serial Version UID
	 */
	private static final long serialVersionUID = 3855327445102652761L;

	public SiriEvent(EventSource source, SiriShortcut shortcut, int appState) {
		super(source, shortcut, appState);
	}

	/**
	* Gets the specific payload for this event instance.
	*
	* @return the shortcut as a JSON string
	* @see Event#getPayload
	*/
	@Override
	public String getPayload() {
		// Each call builds a new JSON string from the shortcut.
		SiriShortcut shortcut = getPayloadObject();
		final JSONObject jsonShortcut = new JSONObject(shortcut);
		return jsonShortcut.toString();
	}

	/**
	* Returns the specific type of payload object for this event.
	*
	* @return the Siri shortcut
	*/
	@Override
	public SiriShortcut getPayloadObject() {
		// Throws ClassCastException if the stored payload is not a SiriShortcut.
		return (SiriShortcut)payloadObj;
	}

}
