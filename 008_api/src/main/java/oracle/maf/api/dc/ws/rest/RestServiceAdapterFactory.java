package oracle.maf.api.dc.ws.rest;

/**
 * Factory to create a new RestServiceAdapter instance. The
 * RestServiceAdapter interface is used to perform synchronous REST
 * service invocations.
 * @see RestServiceAdapter
 */
public abstract class RestServiceAdapterFactory {

    private static final String IMPL_CLASS = "oracle.maf.impl.dc.ws.rest.RestServiceAdapterFactoryImpl";

    /**
     * Protected so that only subclasses, such as the implementation loaded by newFactory, can
     * create instances.
     */
    protected RestServiceAdapterFactory() {
        super();
    }

    /**
     * Method to create and return a new RestServiceAdapter instance.
     *
     * @return RestServiceAdapter instance
     */
    public abstract RestServiceAdapter createRestServiceAdapter();

    /**
     * Method to create and return a new MCS RestServiceAdapter instance.
     *
     * @return RestServiceAdapter instance
     */
    public abstract RestServiceAdapter createMcsRestServiceAdapter();

    /**
     * Method to return an instance of RestServiceAdapterFactory.
     *
     * @return RestServiceAdapterFactory instance
     */
    public static RestServiceAdapterFactory newFactory() {
        // Unlike the singleton lookups, every call loads and instantiates a fresh factory.
        RestServiceAdapterFactory factory = null;
        try {
            Class<?> clazz = Thread.currentThread().getContextClassLoader().loadClass(IMPL_CLASS);
            // asSubclass throws ClassCastException, which is not caught here, if the loaded class
            // does not extend this one.
            Class<? extends RestServiceAdapterFactory> implClass = clazz.asSubclass(RestServiceAdapterFactory.class);
            factory = implClass.newInstance();
        } catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
            // Load and instantiation failures surface as unchecked exceptions, so callers need no
            // throws clause.
            throw new RuntimeException(e);
        }
        return factory;
    }

}
