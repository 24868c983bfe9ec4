package oracle.adfmf.bindings;

import java.util.HashMap;
import java.util.Map;

import oracle.adfmf.metadata.cache.MetaDataFrameworkManager;
import oracle.adfmf.metadata.dcx.XmlBasedDataControlDefinition;

/**
 * The operations registered for the beans of a feature, found again for the data control whose
 * bean class has that bean definition.
 */
public class OperationDelegateManager {
  private final Map<String, OperationDelegate> delegates = new HashMap<String, OperationDelegate>();

  public synchronized void register(String beanId, String operation, OperationDelegate delegate) {
    delegates.put(beanId + "." + operation, delegate);
  }

  /**
   * The data control's bean class names the bean definition whose operations are searched; a data
   * control without metadata is searched under its own name.
   */
  public synchronized OperationDelegate getCustomOperation(DataControl dc, String dcName, String operation) {
    String beanId = dcName;
    if (dc.getMetadataDefinition() != null) {
      String beanClass = new XmlBasedDataControlDefinition(dc.getMetadataDefinition()).getBeanClass();
      beanId = MetaDataFrameworkManager.getInstance().getJavaBeanDefinitionByName(beanClass).getId();
    }
    return delegates.get(beanId + "." + operation);
  }

  public synchronized void release() {
    delegates.clear();
  }
}
