package oracle.adfmf.dc;

import java.util.Map;
import java.util.logging.Level;

import oracle.adf.model.DataControlFactory;
import oracle.adfinternal.model.adapter.url.URLDCDefinition;
import oracle.adfmf.bindings.DataControl;
import oracle.adfmf.bindings.SharedInstanceDCConfig;
import oracle.adfmf.bindings.dbf.AmxBindingContext;
import oracle.adfmf.dc.bean.ConcreteJavaBeanDataControlAdapter;
import oracle.adfmf.dc.ws.WebServiceDataControl;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.metadata.dcx.XmlBasedDataControlDefinition;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * The FactoryClass of the data controls declared in DataControls.dcx. The dcx ImplDef class is
 * the data control's definition: a URL (web service) definition gets a web-service data control,
 * any other (the bean definition) a bean data control over an instance of BeanClass.
 */
public class DataControlFactoryImpl implements DataControlFactory {
  public DataControl createDataControl(AmxBindingContext ctx, XmlBasedDataControlDefinition dcd,
                                       Map<String, String> params) {
    String name = params.get("name");
    Object definition;
    try {
      definition = Utility.loadClass(dcd.getImplDef()).newInstance();
    } catch (Exception e) {
      throw new AdfException(e);
    }

    GenericJavaBeanDataControlAdapter dc = (definition instanceof URLDCDefinition) ?
      new WebServiceDataControl() : new ConcreteJavaBeanDataControlAdapter();
    dc.setName(name);
    dc.setMetadataDefinition(dcd);

    SharedInstanceDCConfig shared = EmbeddedFeatureContextManager.getInstance().getSharedInstanceDCConfig().get(name);
    if (shared != null) {
      dc.setSharedInstance(true);
      dc.setSecuredSharedInstance(shared.isSecurityEnabled());
    }

    if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
      Trace.log(Utility.FrameworkLogger, Level.FINE, DataControlFactoryImpl.class, "createDataControl",
                "Creating data control {0} as {1}", new Object[] { name, dc.getClass().getName() });
    }
    dc.setDataProvider(definition);
    return dc;
  }
}
