package oracle.adfmf.cache;

/**
 * Loads the value a cache does not hold yet.
 */
public interface CacheProvider {
    Object fetch(Object key, Object type);
}
