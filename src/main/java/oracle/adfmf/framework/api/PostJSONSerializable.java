package oracle.adfmf.framework.api;

import oracle.adfmf.json.JSONObject;

/**
 * A bean that adjusts the JSON produced for it by JSONBeanSerializationHelper.
 */
public interface PostJSONSerializable {
    JSONObject modifyJSON(JSONObject json) throws Exception;
}
