package oracle.adfmf.framework.api;

/**
 * Marks an object whose JSON form is transient.
 */
public interface TransitiveObject {
}
