/*
 * A virtual bean object whose operations run against REST definitions. registerBean stores the
 * source or describe metadata and registers the matching bean definition. When the framework asks
 * for an operation, the private createOperation asks WebServiceOperationFactory for a transport
 * layer that matches the stored RestSourceDefinition. Only the RestSourceDefinition overload of
 * registerBean sets that field, so it must run before operations are created.
 */
package oracle.adfmf.dc.ws;

import java.util.List;
import java.util.logging.Level;

import oracle.adf.model.adapter.DataControlAdaptee;
import oracle.adfmf.dc.GenericJavaBeanDataControlManager;
import oracle.adfmf.dc.JavaBeanOperation;
import oracle.adfmf.dc.VirtualJavaBeanObject;
import oracle.adfmf.metadata.bean.JavaBeanDefinition;
import oracle.adfmf.metadata.dcx.AdapterDataControlDefinition;
import oracle.adfmf.metadata.dcx.XmlBasedDataControlDefinition;
import oracle.adfmf.metadata.dcx.rest.DescribeDefinition;
import oracle.adfmf.metadata.dcx.rest.RestSourceDefinition;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

public class WebServiceObject extends VirtualJavaBeanObject implements DataControlAdaptee { 
    public WebServiceObject() { super(); }

    public WebServiceObject(String namespace, String id, JavaBeanDefinition jbd) {
    super(namespace, id, jbd);
    }

    @Override
    public String getDataControlAdapterClassName() {
    if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) 
        log(Level.FINEST,
        "getDataControlAdapterClassName",
        "DataControlAdapterClassName class wise:" + WebServiceDataControlAdapter.class.getName());
    // Ties this object type to WebServiceDataControlAdapter.
    return WebServiceDataControlAdapter.class.getName();
    }

    @Override
    protected JavaBeanOperation createOperation(String op,List params) {
        WebServiceTransportLayer wstl = null;
        if (Utility.FrameworkLogger.isLoggable(Level.FINE))
            log(Level.FINE, "createOperation",
                "Creating operation: " + getClass().getName() + "." + op +
                "( parameter list )");
        // Input parameters are added only when a transport layer exists; otherwise null is
        // returned.
        if ((wstl = createOperation(op)) != null) {
            addInputParameters(wstl,params);
        }
        return wstl;
    }

    @Override
    protected JavaBeanOperation createOperation(String op,JavaBeanDefinition pbd) {
        WebServiceTransportLayer wstl = null;
        if (Utility.FrameworkLogger.isLoggable(Level.FINE))
            log(Level.FINE, "createOperation",
            "Creating operation: " + getClass().getName() + "." + op +
            "(" + (pbd!=null?pbd.getId():"") + ")");
        // With no parameter bean definition, the operation is returned without input.
        if ((wstl = createOperation(op)) != null && pbd != null) {
            VirtualJavaBeanObject param = new VirtualJavaBeanObject(pbd.getPackage(), pbd.getId(), pbd);
            // The parameter object is registered under its bean class before it becomes the
            // operation's input.
            GenericJavaBeanDataControlManager.addJavaBeanObject(pbd.getBeanClass(),param);
            wstl.setInput(param);
        }
        return wstl;
    } 
    
    public void registerBean(AdapterDataControlDefinition adc, RestSourceDefinition srcDef) {
    m_srcDef = srcDef;
    if (adc != null) {
        // The bean definition is looked up by the control's bean class name; a null definition
        // object skips registration but still stores srcDef.
        registerJavaBean(mdfm.getJavaBeanDefinitionByName(adc.getBeanClass()));
    }
    }
    
    public void registerBean(XmlBasedDataControlDefinition dcd, DescribeDefinition descDef) {
    m_descDef = descDef;
    if (dcd != null) {
        registerJavaBean(mdfm.getJavaBeanDefinitionByName(dcd.getBeanClass()));
    }
    }
    
    private WebServiceTransportLayer createOperation(String op) {
        WebServiceTransportLayer wstl = null;
        if( m_srcDef != null ) {
            // Returns null when the source definition has no entry for this operation name, and
            // callers check for that.
            wstl = WebServiceOperationFactory.getInstance().createNewWebServiceOp(m_srcDef, op);
        } else if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
            Trace.logSevere(Utility.FrameworkLogger, WebServiceObject.class,
            "createOperation", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11016");
        }
        return wstl;
    }
    
    //This is the metadata definition for a particular operation
    protected DescribeDefinition m_descDef = null;
    /**
     * Must be set through registerBean before any operation can be created.
     */
    protected RestSourceDefinition m_srcDef = null;

}
