package oracle.adfmf.dc.bean;

import java.util.Map;

import oracle.adf.model.adapter.bean.BeanDCDefinition;
import oracle.adf.model.adapter.bean.BeanDefinition;
import oracle.adfmf.amx.event.RangeChangeEvent;
import oracle.adfmf.amx.event.RangeChangeListener;
import oracle.adfmf.bindings.OperationBinding;
import oracle.adfmf.bindings.OperationParameter;
import oracle.adfmf.bindings.dbf.AmxInvokeMethod;
import oracle.adfmf.dc.DataProviderManager;
import oracle.adfmf.dc.GenericJavaBeanDataControlAdapter;
import oracle.adfmf.dc.JavaBeanObject;
import oracle.adfmf.framework.api.Model;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.metadata.dcx.AdapterDataControlDefinition;
import oracle.adfmf.metadata.dcx.DefinitionDefinition;
import oracle.adfmf.metadata.dcx.XmlBasedDataControlDefinition;
import oracle.adfmf.metadata.page.BeanBindingIteratorBaseDefinition;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;

public class ConcreteJavaBeanDataControlAdapter extends GenericJavaBeanDataControlAdapter
{

  protected void loadDataControlDefinition(String group, DefinitionDefinition def)
  {
    //Override from data control adapter. This method doesn't need to in do anything for bean data controls
  }


  protected void loadDataControlDefinition(XmlBasedDataControlDefinition ddc) {
    //Override from data control adapter. This method doesn't need to in do anything for bean data controls    
  }

  protected boolean isSupported(XmlBasedDataControlDefinition dcd)
  {
    //we always return true in the case of java beans, since we instrospect the definitions at runtime.
    return true;
  }
  
  /**
   * Builds the provider without default values; used by setDataProvider.
   */
  private JavaBeanObject createDataProvider(String beanClassName)
  {
     return createDataProvider(beanClassName, false);
  }
    
  /**
   * The bean class needs a public no-argument constructor. Every failure, including a missing
   * class, surfaces as an AdfException.
   */
  private JavaBeanObject createDataProvider(String beanClassName, boolean applyDefaultValues)
  {
    try
    {
      Class beanClass = Utility.loadClass(beanClassName);
      Object beanInstance = beanClass.newInstance();
      return new ConcreteJavaBeanObjectBase.Builder(null, beanClass, beanInstance).
                                            setApplyDefaultValues( applyDefaultValues ).build();
    }
    catch (ClassNotFoundException ex)
    {
      throw new AdfException(ex);
    }
    catch (Exception ex)
    {
      throw new AdfException(ex);
    }
  }

  /**
   * With no metadata, the bean class comes from the data control's own definition. Metadata that
   * is not an iterator definition yields null. Both built paths apply default values.
   */
  public Object createDataProvider(XmlAnyDefinition metadataDef)
  {
    JavaBeanObject jbo = null;
    if (metadataDef != null)
    {
      BeanBindingIteratorBaseDefinition iterDef = testIncomingIteratorMetadataDef(metadataDef);
      if (iterDef != null)
      {
        jbo = this.createDataProvider(iterDef.getBeanClass(), true);
      }
    }
    else
    {
      AdapterDataControlDefinition adc = new AdapterDataControlDefinition(this.getMetadataDefinition());
      jbo = this.createDataProvider(adc.getBeanClass(), true);
    }
    return jbo;
  }
  
  /**
   * Java Bean Data Controls have both static and non-static providers. 
   * Simple data providers are static while method iterator and Java iterator 
   * data providers are non-static. However, this method will only set the 
   * instance on simple data providers that have not been set yet. In all other
   * cases, this method will do nothing. This ensures we always use the same 
   * instance of a given data provider -  static case. Where as in the 
   * non-static case, there are multiple provider instances stored under the 
   * same DC name and so the composite key is the DC name and provider instance.
   * So, in this case, we need to know all of the different instances at DC 
   * load time which makes it impossible to populate in the DCX.
   * 
   * @param provider
   */
  public void setDataProvider(Object provider)
  {
    // Only the first simple provider is stored under the data control name. Later calls, or
    // providers of other types, leave the manager unchanged.
    DataProviderManager dpm = getDataProviderManager();
    String name = getName();
    Object defaultProvider = dpm.getDataProvider(name);
      if (defaultProvider == null) {
          if (provider instanceof BeanDefinition ||
              provider instanceof BeanDCDefinition) {
              AdapterDataControlDefinition adc =
                  new AdapterDataControlDefinition(metadataDef);
              JavaBeanObject jbo = createDataProvider(adc.getBeanClass());
              dpm.setSimpleDataProviderInstance(name, jbo);
          }
    }
  }

 /**
  * Returns false when the binding has no method info or no instance to call on. Otherwise it
  * returns true after storing the result on the method.
  */
 public boolean invokeOperation(Map bindingContext, OperationBinding action)
 {
   AmxInvokeMethod method = (AmxInvokeMethod)action.getOperationInfo();
   if (method == null)
     return false;

   ConcreteJavaBeanObjectBase providerInstance =
       (ConcreteJavaBeanObjectBase)method.getInvokeInstance();
   if (providerInstance == null)
     return false;

   Map paramsMap = action.getParamsMap();
   OperationParameter[] operationParameters = method.getParameters();
   // A method without declared parameters is invoked with none.
   if (operationParameters == null)
     operationParameters = new OperationParameter[0];
   Class[] paramTypes = new Class[operationParameters.length];
   Object[] params = new Object[operationParameters.length];
   for (int i = 0; i < operationParameters.length; i++)
   {
    // Values are looked up by parameter name, and a missing entry is passed as null.
    params[i] = paramsMap.get(operationParameters[i].getName());
    try {
         paramTypes[i] = Model.loadClassObj(operationParameters[i].getTypeName());
     }
     catch (ClassNotFoundException ex) {
         // Fall back to the runtime type of the value, or Object if there is none
         paramTypes[i] = params[i] != null ? params[i].getClass() : Object.class;
     }
   }

   Object result = providerInstance.invokeMethod(method.getOperationName(),paramTypes,params);
   method.setResult(result);

   return true;
 }
    
    /**
     * A provider that handles range changes itself receives the event. Otherwise no rows are
     * added, and only the "more data" flag is updated from isDataExhausted().
     */
    public void rangeChange(RangeChangeEvent e) {
        if (getDataProvider() instanceof RangeChangeListener) {
            Utility.invokeIfPossible(getDataProvider(), "rangeChange",new Class[]{RangeChangeEvent.class },new Object[]{e});
        }
        else {
            // Simply pass through
            addProviders(e.getProviderKey(), e.getKeyAttribute(), new Object[0],
                         !e.isDataExhausted(), false);
        }
    }
  
}
