package oracle.maf.api.analytics;

import oracle.adfmf.json.JSONObject;

/**
 * Supplies the properties of the context event sent ahead of analytics events.
 */
public interface ContextProvider {

    JSONObject generateContext();
}
