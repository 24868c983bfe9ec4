package oracle.adfmf.framework.api;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import oracle.adfmf.util.Utility;

/**
 * The <code>MafNativeLocalNotificationOptions</code> is used to configure local notification
 * parameters.
 */
public class MafNativeLocalNotificationOptions
{
  /** Option key for the notification title text 
   * @see #getTitle
   * @see #setTitle(String)
   */
  public final static String TITLE_KEY = "title";
  
  /** Option key for the notification alert text 
   * @see #getAlert
   * @see #setAlert(String)
   */
  public final static String ALERT_KEY = "alert";
  
  /** Option key for the notification date 
   * @see #getDate
   * @see #setDate(LocalDateTime)
   */
  public final static String DATE_KEY = "date";
  
  /** Option key for the notification recurring interval 
   * @see #getRepeat
   * @see #setRepeat(RepeatInterval)
   */
  public final static String REPEAT_KEY = "repeat";
  
  /** Option key for the notification badge 
   * @see #getBadge
   * @see #setBadge(int)
   */
  public final static String BADGE_KEY = "badge";
  
  /** Option key for the notification sound 
   * @see #getSound
   * @see #setSound(String)
   */
  public final static String SOUND_KEY = "sound";
  
  /** Option key for the notification payload 
   * @see #getPayload
   * @see #setPayload(HashMap)
   */
  public final static String PAYLOAD_KEY = "payload";
  
  /** Option key for the notification vibration 
   * @see #getVibration
   * @see #setVibration(String)
   */
  public final static String VIBRATION_KEY = "vibration";
  /** 
   * A specifier for the currently set system default notification sound
   * for the sound option
   */
  public final static String SOUND_DEFAULT_SYSTEM = "SYSTEM_DEFAULT";

  /** 
   * A specifier for the currently set system default vibration pattern
   * for the vibration option
   */
  public final static String VIBRATION_DEFAULT_SYSTEM = "SYSTEM_DEFAULT";
  /**
   * The fields stay null or 0 until set. Null ones are left out of getOptionsMap.
   */
  protected String title;
  protected String alert;
  protected LocalDateTime date;
  protected RepeatInterval repeat;
  protected int badge;
  protected String sound;
  protected String vibration;
  /**
   * The field and getter use a wildcard value type, while the setter accepts only HashMap<String,
   * Object>.
   */
  protected HashMap<String, ?> payload;

  public MafNativeLocalNotificationOptions()
  {
    super();
  }
  
  /** Repeating intervals to use when creating recurring local notifications 
   * @see #getRepeat
   * @see #setRepeat(RepeatInterval)
  */
  public enum RepeatInterval { MINUTELY, HOURLY, DAILY, WEEKLY, MONTHLY, YEARLY };
  
  /**
   * Gets the notification title
   * @return the title
   */
  public String getTitle()
  {
    return title;
  }

  /**
   * Sets the notification title
   * @param pTitle the title
   */
  public void setTitle(String pTitle)
  {
    this.title = pTitle;
  }

  /**
   * Gets the notification alert message
   * @return the alert message
   */
  public String getAlert()
  {
    return alert;
  }

  /**
   * Sets the notification alert message
   * @param pAlert The alert message
   */
  public void setAlert(String pAlert)
  {
    this.alert = pAlert;
  }

  /**
   * Gets the notification date
   * @return the fire date
   */
  public LocalDateTime getDate()
  {
    return date;
  }

  /**
   * Sets the notification date
   * @param pDate The date at which to fire this notification
   */
  public void setDate(LocalDateTime pDate)
  {
    this.date = pDate;
  }

  /**
   * Gets the repeating notification interval
   * @return The repeating interval for this notification
   */
  public RepeatInterval getRepeat()
  {
    return repeat;

  }

  /**
   * Sets the repeating notification interval
   * @param pRepeat The repeat interval
   */
  public void setRepeat(RepeatInterval pRepeat)
  {
    this.repeat = pRepeat;
  }

  /**
   * Gets the notification badge 
   * @return The badge number
   */
  public int getBadge()
  {
    return badge;
  }

  /**
   * Sets the notification badge 
   * @param pBadge the badge number
   */
  public void setBadge(int pBadge)
  {
    this.badge = pBadge;
  }

  /**
   * Gets the notification sound
   * @return The notification sound
   */
  public String getSound()
  {
    return sound;
  }

  /**
   * Sets the notification sound
   * @param pSound the notification sound to play
   */
  public void setSound(String pSound)
  {
    this.sound = pSound;
  }

  /**
   * Gets the notification vibration pattern
   * @return the vibration pattern
   */
  public String getVibration()
  {
    return vibration;
  }

  /**
   * Sets the notification vibration pattern
   * @param pVibration The vibration pattern
   */
  public void setVibration(String pVibration)
  {
    this.vibration = pVibration;
  }

  /**
   * Gets the notification payload
   * @return the notification payload
   */
  public HashMap<String, ?> getPayload()
  {
    return payload;
  }

  /**
   * Sets the notification payload
   * @param payload the notification payload
   */
  public void setPayload(HashMap<String, Object> payload)
  {
    this.payload = payload;
  }

  /**
   * Builds the option map from set values only. Null fields and an empty payload are left out, and
   * the badge is always present.
   */
  protected Map<String, Object> getOptionsMap()
  {
    Map<String, Object> ret = new HashMap<String, Object>();
    if (getTitle() != null) {
      ret.put(TITLE_KEY, getTitle());
    }
    if (getAlert() != null) {
      ret.put(ALERT_KEY, getAlert());
    }
    if (getDate() != null) {
      // The local date-time is taken in the device's zone and written in UTC ('Z'), with
      // millisecond precision.
      String fireDate = date.atZone(java.time.ZoneId.systemDefault()).withZoneSameInstant(java.time.ZoneOffset.UTC)
                            .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
      if (Utility.isNotEmpty(fireDate)) {
        ret.put(DATE_KEY, fireDate);
      }
    }
    if (getRepeat() != null) {
      // The interval is sent as its lowercased enum name, so WEEKLY becomes "weekly".
      ret.put(REPEAT_KEY, getRepeat().toString().toLowerCase());
    }
    // The badge is primitive, so it is always sent. An unset badge is 0.
    ret.put(BADGE_KEY, getBadge()); 
    if (getSound() != null) {
      ret.put(SOUND_KEY, getSound());
    }
    if (getVibration() != null) {
      ret.put(VIBRATION_KEY, getVibration());
    }

    // An empty payload is treated like a missing one.
    if (getPayload() != null && !getPayload().isEmpty()) {
      ret.put(PAYLOAD_KEY, (Map<String, ?>) getPayload());
    }

    return ret;
  }
}
