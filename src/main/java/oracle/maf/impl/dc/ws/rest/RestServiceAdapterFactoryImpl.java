package oracle.maf.impl.dc.ws.rest;

import oracle.adfmf.dc.ws.rest.RestServiceAdapterImpl;
import oracle.adfmf.dc.ws.rest.mcs.McsRestServiceAdapterImpl;
import oracle.maf.api.dc.ws.rest.RestServiceAdapter;
import oracle.maf.api.dc.ws.rest.RestServiceAdapterFactory;

/**
 * Makes the framework's REST service adapters; the caller names the connection and request
 * afterwards.
 */
public class RestServiceAdapterFactoryImpl extends RestServiceAdapterFactory {

    public RestServiceAdapterFactoryImpl() {
        super();
    }

    @Override
    public RestServiceAdapter createRestServiceAdapter() {
        return new RestServiceAdapterImpl(null, null, null);
    }

    /**
     * @return an adapter that adds the headers of the mobile backend to each request.
     */
    @Override
    public RestServiceAdapter createMcsRestServiceAdapter() {
        return new McsRestServiceAdapterImpl(null, null, null);
    }
}
