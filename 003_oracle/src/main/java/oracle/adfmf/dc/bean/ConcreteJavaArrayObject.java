/*
 * Exposes a Java array as a list-like collection: elements are read and written by index through
 * java.lang.reflect.Array, and accessor names are ignored. A write goes to the index of the most
 * recent indexed read, so getAttribute(index) must come before setAttribute.
 */
package oracle.adfmf.dc.bean;

import java.lang.reflect.Array;

public class ConcreteJavaArrayObject extends ConcreteJavaCollectionObject
{
  protected ConcreteJavaArrayObject(Class beanClass, 
                                     Object beanInstance)
  {
    super(beanClass, beanInstance);
  }

  public int getAttributeCount()
  {
    // All we're going to return here is the size of the array
    // This makes it work actually the same as a list
    if (beanInstance != null)
      return Array.getLength(beanInstance);

    return -1;
  }

  public Object getAttribute(int index)
  {
    Object element = null;
    if ((index >= 0) && (this.getAttributeCount() > index))
      element = Array.get(beanInstance, index);
    // Recorded even when the index is out of range.
    lastIndexAccessed = index;                                                                                    
    return element!=null?wrapValue(element,index):null;
  }
  
  public Class getAttributeType(String name) {
      // Ignores the name; for a String[] bean class this yields String.class.
      return beanClass.getComponentType();
  }  

  public Object getAttribute(String name, int index)
  {
      return getAttribute(index);
  }

  public int getAttributeCount(String name)
  {
    return this.getAttributeCount();
  }  
  
  public void setAttribute(String name, Object value)
  {
    // Writes to the slot of the last getAttribute(index) call, whatever name is passed.
    if (beanInstance!=null)
      Array.set(beanInstance, lastIndexAccessed, value);
  }

  protected int _indexOfChildImpl(String accessor, Object child)
  {
    ConcreteJavaBeanObjectBase cjb = (ConcreteJavaBeanObjectBase)child;
    int length = this.getAttributeCount();
    if (beanInstance != null)
    {
      for (int i = 0; i < length; i++)
      {
        Object element = Array.get(beanInstance, i);
        // Identity is checked first; otherwise a Comparable child matches an element that compares
        // equal, such as two distinct Integer 5 objects.
        if (element == cjb.beanInstance)
          return i;
        else if (element != null && cjb.beanInstance instanceof Comparable) 
        {
           Comparable compObj = (Comparable)cjb.beanInstance;
           try
           {
             if (compObj.compareTo(element) == 0)
               return i;
           }
           catch (ClassCastException e)
           {
             // element is of a type the child cannot be compared with; not a match
           }
        }
      }
    }
    // No element matched, or the array is null.
    return -1;
  }
}
