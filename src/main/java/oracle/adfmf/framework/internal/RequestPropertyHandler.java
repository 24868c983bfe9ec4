package oracle.adfmf.framework.internal;

/**
 * Gives a credential handler access to the properties of the request being sent.
 */
public interface RequestPropertyHandler {
    Object getRequestProperty(String name);
}
