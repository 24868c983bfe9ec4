package oracle.adfmf.dc;

import oracle.adfmf.metadata.bean.JavaBeanDefinition;
import oracle.adfmf.util.AttributeInfo;
import oracle.adfmf.util.GenericType;
import oracle.adfmf.util.GenericVirtualType;

/**
 * This class defers all of its initialization until a method is invoked on it.   The
 * object has to support both getAttribute() and getAttributeCount() so it can be
 * bound to things, so it's important that these pass through to the actual
 * lazily created object.
 */
public class VirtualJavaBeanObjectDeferred
  extends VirtualJavaBeanObject
{
  private static class GenericVirtualTypeDeferred extends GenericVirtualType
  {
    private String name = null;
    private String namespace = null;
    private VirtualJavaBeanObject owner = null;
    
    // The idea here is to make it possible to do some things without triggering
    // lazy creation
    public GenericVirtualTypeDeferred(String namespace, String name, VirtualJavaBeanObject owner)
    {
      super();
      this.namespace = namespace;
      this.name = name;
      this.owner = owner;
    }
    
    /**
     * Init runs on every forwarding call made through this instance, and each run replaces
     * owner.gtImpl and registers the bean again.
     */
    private void init()
    {
      // preserve the relationship with this's parent
      GenericType parentGT = super.getParent();
      // supplant the delegate
      owner.gtImpl = new GenericVirtualType(namespace,name);
      // register it, passing in the cached JavaBeanDefinition object.
      owner.registerJavaBean(owner.getDefinition());
      // Hook up the relationship
      owner.gtImpl.setParent(parentGT);
    }
    
    public int getAttributeCount()
    {
      init();
      return owner.getAttributeCount();
    }
    
    public Object getAttribute(int place)
    {
      init();
      return owner.getAttribute(place);
    }
    
    public Object getAttribute(String name)
    {
      init();
      return owner.getAttribute(name);      
    }

    public Object getAttribute(String namespace, String name)
    {
      init();
      return owner.getAttribute(namespace,name);
    }
    
    public Object getAttribute(String name, int index)
    {
      init();
      return owner.getAttribute(name,index);
    }

    public int getAttributeCount(String name)
    {
      init();
      return owner.getAttributeCount(name);
    }
    
    public AttributeInfo getAttributeInfo(String name)
    {
      init();
      return owner.getAttributeInfo(name);
    }

    public AttributeInfo getAttributeInfo(int index)
    {
      init();
      return owner.getAttributeInfo(index);
    }
    
    public Class getAttributeType(String name)
    {
      init();
      return owner.getAttributeType(name);
    }
    
    /**
     * Answered without init() so the bean can be checked for deferral without building it.
     */
    public boolean isDeferred()
    {
      // Always return true
      return true;
    }

    /**
     * Reports unmodified without init(); a deferred bean has had no values set through it.
     */
    public boolean isModified()
    {
      // Always return false
      return false;
    }
    
    public boolean isUpdateable(String name)
    {
      init();
      return owner.isUpdateable(name);
    }
    
    public String getNamespace()
    {
      return namespace;
    }
    
    public String getName()
    {
      return name;
    }
    
    public String getType()
    {
      return super.getType();
    }
    
    public GenericType getParent()
    {
      return super.getParent();
    }
    
    public Object getDataProvider()
    {
      init();
      return owner.getDataProvider();
    }
    
    public boolean isComplexType() {
        return true;
    }
    public void copy(GenericType gt, boolean shallow) {
        super.copy(gt, shallow);
    }
    public void setAttribute(String name,
          Object value) {
        init();
        owner.setAttribute(name, value);
    }
      public void setParent(GenericType parent) {
        super.setParent(parent);
    }
    public Object insertChild(String accessor, int index,
                              Object childValue) {
        init();
        return owner.insertChild(accessor, index, childValue);
    }
    public Object removeChild(String accessor,
                              int index) {
        init();
        return owner.removeChild(accessor, index);
    }
      
  }
  
  public VirtualJavaBeanObjectDeferred(JavaBeanDefinition jbd)
  {
    // Pass in the deferred flag
    super(true);
    this.jbd = jbd;
    // Create a local implementation to squeeze by basic validation while deferring init
    this.gtImpl = new GenericVirtualTypeDeferred(jbd.getPackage(),jbd.getId(), this);    
  }

  public void restoreDefaults() {
    this.gtImpl = new GenericVirtualTypeDeferred(jbd.getPackage(),jbd.getId(), this);
  }
}
