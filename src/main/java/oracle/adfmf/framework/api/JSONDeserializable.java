package oracle.adfmf.framework.api;

/**
 * An object that fills itself from its JSON form.
 */
public interface JSONDeserializable {
    Object fromJSON(Object json) throws Exception;
}
