/*
 * Builds and caches one configuration handler per artifact type, reading the handler and store
 * class names for each type from a JSON document of handler definitions. The first lookup of any
 * type loads and parses that document, and it is kept from then on. Each new handler gets a
 * transport built from the location of the current delivery mechanism. Setting a delivery
 * mechanism empties the cache, so later lookups build handlers with the new transport. Every
 * method is synchronized on the one shared instance, so the cache, the parsed definitions and the
 * delivery share one lock.
 */
package oracle.adfmf.config.client.handler;

import java.util.HashMap;
import java.util.Map;

import oracle.adfmf.config.client.delivery.DeliveryMechanism;
import oracle.adfmf.config.client.delivery.transport.ConfigurationTransport;
import oracle.adfmf.config.client.handler.store.ConfigurationStore;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.json.JSONObject;

/**
 * Builds the configuration handlers by artifact type from the handler definitions (handlers.json: per
 * type the handler and store classes), one handler per type, each with the transport of the current
 * delivery.
 */
public class HandlerFactory
{
  /**
   * Synchronized and static, so concurrent first calls still create only one factory.
   */
  public static synchronized HandlerFactory getInstance()
  {
    if (s_instance == null)
      s_instance = new HandlerFactory();
    return s_instance;
  }

  public synchronized ConfigurationHandler getHandlerByType(String type)
  {
    ConfigurationHandler handler = _handlers.get(type);
    // A miss builds the handler; a hit returns the same object on every call until the cache is
    // cleared.
    if (handler == null)
    {
      try
      {
        // Parsed only once, on the first miss; clearing the handlers leaves the parsed definitions
        // in place.
        if (_definitions == null)
          _definitions = new JSONObject(_loader.loadJsonAsString());
        JSONObject def = _definitions.getJSONObject(type);
        // Both classes need a no-argument constructor; any failure here or in the lookup above is
        // caught and wrapped below.
        handler = (ConfigurationHandler)Class.forName(def.getString("handler")).getDeclaredConstructor().newInstance();
        handler.setName(type);
        handler.setStore((ConfigurationStore)Class.forName(def.getString("store")).getDeclaredConstructor().newInstance());
        Object location = _delivery == null ? null : _delivery.get(DeliveryMechanism.LOCATION);
        // Without a delivery, or without a location in it, the handler gets a null transport.
        handler.setTransport(location == null ? null : new ConfigurationTransport(location.toString()));
        if (handler instanceof AppManifestConfigurationHandler)
          ((AppManifestConfigurationHandler)handler).setManifestName(def.optString("manifest"));
      }
      catch (Exception e)
      {
        // Nothing is cached on failure, so the next call for this type tries again.
        throw new AdfException(e, "ERROR");
      }
      _handlers.put(type, handler);
    }
    return handler;
  }

  public synchronized DeliveryMechanism getDeliveryMechanism()
  {
    return _delivery;
  }

  /**
   * Sets the delivery the handlers work for; the handlers are built anew for it.
   */
  public synchronized void setDeliveryMechanism(DeliveryMechanism delivery)
  {
    _delivery = delivery;
    // Handlers returned earlier keep their old transport; only handlers built after this use the
    // new delivery.
    _handlers.clear();
  }

  private final JsonLoader _loader = new DefaultHandlersJsonFileLoader();
  private JSONObject _definitions = null;
  private DeliveryMechanism _delivery = null;
  private final Map<String, ConfigurationHandler> _handlers = new HashMap<String, ConfigurationHandler>();
  private static HandlerFactory s_instance = null;
}
