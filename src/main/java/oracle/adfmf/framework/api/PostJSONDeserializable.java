package oracle.adfmf.framework.api;

import oracle.adfmf.json.JSONObject;

/**
 * A bean that completes itself from its JSON after JSONBeanSerializationHelper filled it.
 */
public interface PostJSONDeserializable {
    Object modifyObject(JSONObject json) throws Exception;
}
