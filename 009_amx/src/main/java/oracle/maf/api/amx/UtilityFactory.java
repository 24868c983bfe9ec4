/*
 * Finds one factory implementation through ServiceLoader when the class is first initialized and
 * shares it through getInstance; subclasses supply views, the node and tag library factories, and
 * named task executors.
 */
package oracle.maf.api.amx;

import java.util.ServiceLoader;

import oracle.adfmf.framework.exception.AdfException;
import oracle.maf.api.amx.metadata.TagLibraryFactory;

/**
 * Access to objects to be created and used within the boundaries of a
 * feature.
 */
public abstract class UtilityFactory {

    private static final UtilityFactory _INSTANCE;

    static {
        final ServiceLoader<UtilityFactory> serviceLoader = ServiceLoader.load(UtilityFactory.class);
        UtilityFactory factory = null;
        // The first non-null provider found wins; any later providers are ignored.
        for (final UtilityFactory uf : serviceLoader) {
            if (uf != null) {
                factory = uf;
                break;
            }
        }

        // With no provider, this throws from the static initializer, so the class fails to
        // initialize.
        if (factory == null) {
            throw new AdfException("ERROR", "oracle.adfmf.resource.AMXErrorBundle", "ADF-MF-15029", new Object[0]);
        }

        _INSTANCE = factory;
    }

    public static UtilityFactory getInstance() {
        return _INSTANCE;
    }

    public abstract View getView(String id);

    public abstract NodeFactory getNodeFactory();

    public abstract TagLibraryFactory getTagLibraryFactory();

    public abstract TaskExecutor getTaskExecutor(String name);

}
