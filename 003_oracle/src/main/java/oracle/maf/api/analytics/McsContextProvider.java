/*
 * Builds the property object that the analytics handler places in its system context events: the
 * timezone offset, the device's cached location when one exists, and the device model and OS
 * details. The location step has its own catch, so a failure there only drops latitude and
 * longitude. Any other JSON failure is logged, and whatever was gathered up to that point is still
 * returned.
 */
package oracle.maf.api.analytics;

import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;

import oracle.adf.model.datacontrols.device.GeolocationProxy;
import oracle.adf.model.datacontrols.device.Location;
import oracle.adfmf.framework.DeviceProperties;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.json.JSONException;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * The McsContextProvider implements the ContextProvider 
 * and generates the following context values:
 *  - timezone
 *  - latitude
 *  - longitude
 *  - model
 *  - os name
 *  - os version
 *  
 *  @see ContextProvider
 */
public class McsContextProvider implements ContextProvider {

    @Override
    public JSONObject generateContext() {      
      // Created before the try so that a partly filled object is returned after a JSONException;
      // this method never returns null.
      JSONObject properties = new JSONObject();    
      try {
          // Get timezone offset in seconds
          Date date = new Date();
          // getOffset gives milliseconds for the current instant, daylight saving included; for
          // example, UTC+5:30 gives 19800000, stored as "19800".
          int offset = TimeZone.getDefault().getOffset(date.getTime())/1000;
          properties.put("timezone", new Integer(offset).toString());

          // Get location to send in context
          try {
              Location loc = _geolocation.getCachedPosition();
              // With no cached position, latitude and longitude are left out and the device keys
              // below are still added.
              if (loc != null) {
                  properties.put("latitude", new Double(loc.getLatitude()).toString());
                  properties.put("longitude", new Double(loc.getLongitude()).toString());
              }
          }
          catch (JSONException | AdfException ex) {
              if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                  Trace.logSevere(Utility.FrameworkLogger, McsContextProvider.class, "generateContext", new Object[] {ex.getClass().getName()});
                  Trace.log(Utility.FrameworkLogger, Level.FINE, McsContextProvider.class, "generateContext", ex.getLocalizedMessage());
              }                
          }

          // Get device properties (Mobile phone model, OS name, OS version)
          DeviceProperties deviceProp = new DeviceProperties();
          // These puts run after the location catch, so a location failure cannot stop them; a
          // JSONException here skips the keys after it.
          properties.put("model",deviceProp.getModel());
          properties.put("osName",deviceProp.getOs());
          properties.put("osVersion",deviceProp.getVersion());

      }
      catch (JSONException ex) {
          if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
              Trace.logSevere(Utility.FrameworkLogger, McsContextProvider.class, "generateContext", "oracle.adfmf.resource.CDCErrorBundle", 
                              "ADF-MF-11219",
                              new Object[] {ex.getClass().getName()});
              Trace.log(Utility.FrameworkLogger, Level.FINE, McsContextProvider.class, "generateContext", ex.getLocalizedMessage());
          }            
      }
      
      // Return the collected context properties
      return properties;
    }    

    /**
     * One proxy per provider instance, reused by every generateContext call.
     */
    private GeolocationProxy _geolocation = new GeolocationProxy();
    
}
