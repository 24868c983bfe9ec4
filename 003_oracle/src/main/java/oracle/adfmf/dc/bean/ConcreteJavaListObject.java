package oracle.adfmf.dc.bean;

import java.util.List;

/**
 * Implementation of ConcreteJavaBeanObject for Java lists
 */
public class ConcreteJavaListObject extends ConcreteJavaCollectionObject {

    protected ConcreteJavaListObject(Class beanClass, Object beanInstance) {
        super(beanClass, beanInstance);
    }

    public int getAttributeCount() {
        if (beanInstance != null) {
            // Recast beanInstance back to our List
            List l = (List)beanInstance;
            return l.size();
        } else {
            // Returns -1 when there is no list, whereas the map class returns 0.
            return -1;
        }
    }

    public Object getAttribute(int index) {
        Object element = null;

        if (beanInstance != null) {
            // Recast beanInstance back to our List
            List l = (List)beanInstance;
            // An index at or past the size gives null instead of an exception. A negative index
            // still throws from List.get.
            if (index < l.size()) {
                // Retrieve the object corresponding to the row index
                element = l.get(index);
            }
        }
        // The index is recorded even when it is out of range or the element is null, so later
        // setAttribute calls target it anyway.
        lastIndexAccessed = index;

        // Null elements are not wrapped and look the same as an out-of-range row.
        return (element != null) ? wrapValue(element,index) : null;
    }

    public Class getAttributeType(String name) {
        if (beanInstance != null) {
            List l = (List)beanInstance;
            if (lastIndexAccessed < l.size()) {
                Object element = l.get(lastIndexAccessed);
                if (element != null) return element.getClass();
            }
        } 
        return java.lang.Object.class;
    }

    /**
     * Get the row at the given index
     * @param name
     * @param index
     * @return Object
     */
    public Object getAttribute(String name, int index) {
        return getAttribute(index);
    }

    /**
     * Retrieve the number of rows in the list
     * @param name
     * @return int
     */
    public int getAttributeCount(String name) {
        return getAttributeCount();
    }

    /**
     * Set the value of the last accessed row
     * @param name
     * @param value new value of attribute
     */
    public void setAttribute(String name, Object value) {
        // Expected name in this case to be null...
        if (beanInstance != null) {
            List l = (List)beanInstance;
            // JavaCollectionElement.setElement arrives here with a null name. This writes the last
            // accessed row, and List.set throws if that row is out of range.
            l.set(lastIndexAccessed, value);
        }
    }

    public Object insertChild(String accessorName, int index, Object child) {

        if (beanInstance != null) {        
            ConcreteJavaBeanObjectBase parent = (ConcreteJavaBeanObjectBase)getParent();
            int preInsertCount = parent.getAttributeCount(accessorName);
            invokeAddTMethod((ConcreteJavaBeanObjectBase)getParent(), accessorName, index, (ConcreteJavaBeanObject)child);

            // When addT did not grow the count, the element is inserted into the list directly.
            // Bean wrappers are unwrapped first so the list holds the raw bean.
            if (parent.getAttributeCount(accessorName) <= preInsertCount) {
                // need to perform add ourselves
                if (child instanceof ConcreteJavaBeanObjectBase) {
                    ((ConcreteJavaBeanObjectBase)child).setParent(this);
                    child = ((ConcreteJavaBeanObjectBase)child).beanInstance;
                }

                List l = (List)beanInstance;
                l.add(index, child);
            }

            // Re-reading the row wraps the inserted element and caches it at its index.
            return getAttribute(index);
        }

        return null;
    }
    

    public Object removeChild(String accessorName, int index) {
        if (beanInstance != null) {
            ConcreteJavaBeanObjectBase parent = (ConcreteJavaBeanObjectBase)getParent();
            // The row is clamped to the last one, e.g. size 3 and index 5 read and remove row 2.
            int size = getAttributeCount() - 1;
            int row = (index < size) ? index : size;
            
            ConcreteJavaBeanObject child = 
                (ConcreteJavaBeanObject)getAttribute(row);
            int preRemoveCount = parent.getAttributeCount(accessorName);
            
            invokeRemoveTMethod((ConcreteJavaBeanObjectBase)getParent(), accessorName, child);
            // The list is edited directly only when removeT did not shrink the count.
            if (parent.getAttributeCount(accessorName) >= preRemoveCount) {
                List l = (List)beanInstance;
                l.remove(row);
            }
            return child;
        }
        
        return null;                                
    }
    
    /**
     * Optimized indexOf implementation for List
     */
    protected int _indexOfChildImpl(String accessorName, Object child) {
        if (beanInstance != null) {
            if (child instanceof ConcreteJavaBeanObjectBase) {
                child = ((ConcreteJavaBeanObjectBase)child).beanInstance;
            }           
            List l = (List)beanInstance;
            // List.indexOf matches with equals(), unlike the identity match used for the wrapper
            // cache.
            return l.indexOf(child);
        }
        return -1;
    }    
    
}
