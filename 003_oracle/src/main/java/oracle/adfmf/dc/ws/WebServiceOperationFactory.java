package oracle.adfmf.dc.ws;

import oracle.adfmf.dc.ws.rest.RestWebServiceOperation;
import oracle.adfmf.metadata.dcx.rest.RestDefinitionDefinition;
import oracle.adfmf.metadata.dcx.rest.RestSourceDefinition;

public class WebServiceOperationFactory {
    private static WebServiceOperationFactory m_instance = null;

    public static WebServiceOperationFactory getInstance() {

        if( null == m_instance ){
            // Created on the first call and reused after that.
            m_instance = new WebServiceOperationFactory();
        }//if None created
        return ( m_instance );
    }
    public WebServiceTransportLayer createNewWebServiceOp(RestSourceDefinition srcDef,
                                                          String op) {
        //Retrieves the definition describitive info for the given operation
        WebServiceTransportLayer wstl = null;
        // A null source or an unknown operation name returns null rather than throwing.
        if(null != srcDef){
            //The name of the operation needs to exist for this given wsDef in order to be cool.

            RestDefinitionDefinition restDefDef = srcDef.getDefinitionDefinition( op);

            if( restDefDef != null ){
              // Only REST operations are produced by this factory.
              wstl = new RestWebServiceOperation(restDefDef,op);
            } //if there is a definition
        } // Is there are definitions object?

        return (wstl);
    }   

}
