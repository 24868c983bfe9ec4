/*
 * Connects the data-control framework to web-service-backed bean objects. invokeOperation looks up
 * a custom OperationDelegate for the control and operation name, runs it, and stores its result on
 * the invoke method. setDataProvider registers a WebServiceObject with the DataProviderManager
 * under the control's name, but only the first time for that name, and then loads the control's
 * collections. createDataProvider builds the WebServiceObject from the bean definition named in
 * the iterator metadata, through overridable factory methods.
 */
package oracle.adfmf.dc.ws;

import java.util.Map;
import java.util.logging.Level;

import oracle.adfinternal.model.adapter.url.URLDCDefinition;
import oracle.adfmf.amx.event.RangeChangeEvent;
import oracle.adfmf.bindings.OperationBinding;
import oracle.adfmf.bindings.OperationDelegate;
import oracle.adfmf.bindings.dbf.AmxInvokeMethod;
import oracle.adfmf.dc.DataProviderManager;
import oracle.adfmf.dc.GenericJavaBeanDataControlAdapter;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.metadata.bean.JavaBeanDefinition;
import oracle.adfmf.metadata.dcx.AdapterDataControlDefinition;
import oracle.adfmf.metadata.dcx.XmlBasedDataControlDefinition;
import oracle.adfmf.metadata.page.AccessorIteratorDefinition;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

public abstract class WebServiceDataControlAdapter extends GenericJavaBeanDataControlAdapter { 
    public WebServiceDataControlAdapter() {
        if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) 
            log(Level.FINEST, "WebServiceDataControlAdapter",
                "Creating WebServiceDataControlAdapter");
    }

    /**
     * Hook that picks the key for the custom-operation lookup in invokeOperation; by default it is
     * the method's own operation name.
     */
    protected String getOperationName(OperationBinding action,AmxInvokeMethod method) {
        return method.getOperationName();
    }

    @Override
    public boolean invokeOperation (Map bindingContext, OperationBinding action) {
    AmxInvokeMethod method = (AmxInvokeMethod)action.getOperationInfo();
        // Without invoke-method info there is nothing to dispatch, so the call reports false
        // instead of throwing.
        if ( method == null ) {
            return false;
        }
        // The delegate is found by this adapter, the control name and the operation name;
        // subclasses that override getOperationName change which delegate matches.
        OperationDelegate del = ((EmbeddedFeatureContext)AdfmfJavaUtilities.getFeatureContext()).getOperationDelegateManager().getCustomOperation(this, getName(), getOperationName(action,method));
        if (del == null) { 
            if (Utility.FrameworkLogger.isLoggable(Level.WARNING))
                Trace.logWarning(Utility.FrameworkLogger, WebServiceDataControlAdapter.class,
                                 "invokeOperation",                                 
                                 "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11004", 
                                 new Object[] {getName(),method.getOperationName() });
            // A missing delegate is logged as a warning and reported as failure; no result is set
            // on the method.
            return false;
                    
        }
        // The delegate gets the invoke target and the binding's parameter map. Its return value
        // becomes the method's result, so later reads of the binding see it.
        Object result = del.execute(method.getInvokeInstance(), action.getParamsMap());
        method.setResult(result);
        return true;
    }    
   
    @Override
    public void setDataProvider (Object prov) {
        DataProviderManager dpm = getDataProviderManager();
        String name = getName();
        // A provider already stored under this control's name makes the whole call a no-op.
        Object provider = dpm.getDataProvider(name);
        
        // only run through the logic if don't already have a provider
        // else we'll lose any request parameter settings from the results of the first run!
        if (provider == null) {

            //On failure, reset the data provider to null
            try {
                if (Utility.FrameworkLogger.isLoggable(Level.FINE))
                    log(Level.FINE, "setDataProvider",
                        "Setting the data provider for the Web Service Data Control");

                   
                // A null provider is only logged as severe; nothing is registered and no exception
                // is raised.
                if (null != prov){
                    //Determine if creating WebServiceObject or passing one in
                    if ( prov instanceof URLDCDefinition){
                      //Case of the Add Web Service dialog being used
                      XmlBasedDataControlDefinition xbdc = null;
                      // For a URLDCDefinition the object starts empty. The bean class comes from
                      // the adapter's stored metadataDef; prov itself only selects this branch.
                      WebServiceObject wso  = createWebServiceObject();
                      
                      xbdc = new XmlBasedDataControlDefinition(metadataDef);
                      //Load the corresponding collections for this metadata
                      dpm.setSimpleDataProviderInstance(name, wso);
                      // Collections are loaded only after the object is registered under the name.
                      loadDataControl(xbdc.getBeanClass());
                      
                    }else if (prov instanceof WebServiceObject){
                      WebServiceObject wso  = (WebServiceObject)prov;
                      //Load the corresponding collections for this metadata              
                      dpm.setSimpleDataProviderInstance(name, wso);
                      // A ready WebServiceObject is loaded by the name of its own runtime class.
                      loadDataControl(prov.getClass().getName());
                    }else{
                        if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
                            Trace.logSevere(Utility.FrameworkLogger, WebServiceDataControlAdapter.class,
                                            "setDataProvider",
                                            "oracle.adfmf.resource.CDCErrorBundle",
                                            "ADF-MF-11013");
                    }
                }else{
                    if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
                        Trace.logSevere(Utility.FrameworkLogger, WebServiceDataControlAdapter.class,
                                        "setDataProvider",
                                        "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11012");                       
                }
            } catch (Exception ex) {
                // Clearing the registration means a later call is not skipped by the null-provider
                // check above.
                dpm.setSimpleDataProviderInstance(name, (Object)null);
                throw ex;
            }
        }
    }

    
    
    //Sets up the definition information to be used for invoking the service
    @Override
    public Object createDataProvider (XmlAnyDefinition metadataDef) {
        WebServiceObject webserviceObj  = null;
        if (metadataDef == null) {
            // With no metadata passed in, the adapter's own metadata definition is wrapped and
            // used instead.
            metadataDef = new AdapterDataControlDefinition(getMetadataDefinition());
        }
        AccessorIteratorDefinition aid = new AccessorIteratorDefinition(metadataDef);        
        JavaBeanDefinition jbd = mdfm.getJavaBeanDefinitionByName(aid.getBeanClass());
        // Builds the provider through the overridable factory hook, so subclasses can return their
        // own WebServiceObject subtype.
        webserviceObj = createWebServiceObject(jbd, aid);
        return webserviceObj;
        
    }
    
    protected WebServiceObject createWebServiceObject(JavaBeanDefinition jbd,AccessorIteratorDefinition aid){
        // The bean definition's package and id become the object's namespace and id.
        return( new WebServiceObject(jbd.getPackage(), jbd.getId(),jbd));
    }
    
    protected WebServiceObject createWebServiceObject(){
        return (new WebServiceObject());
    }
    
    /**
     * A range change registers providers again, with the more-data flag set to the negation of
     * isDataExhausted.
     */
    public void rangeChange(RangeChangeEvent e) {
    // determine if there is more data, or if the data has been exhausted
    addProviders(e.getProviderKey() , e.getKeyAttribute(),  
                 new Object[]{}, 
                 !e.isDataExhausted(), false);
    }

}
