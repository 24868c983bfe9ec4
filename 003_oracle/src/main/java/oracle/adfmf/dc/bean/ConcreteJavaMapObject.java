/*
 * Presents a Map bean as data-control attributes, where each key is an attribute name and an
 * attribute index is the key's position in the map's iteration order. getAccessorNames rebuilds
 * that key order on every indexed call. Reads go through m.get and then wrapValue, which hands
 * back nested non-standard values as wrappers. Writes go straight into the map with put. Indexed
 * reads and getAttributeInfo give consistent results only while the map's iteration order stays
 * the same between calls.
 */
package oracle.adfmf.dc.bean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.adfmf.util.AttributeInfo;
import oracle.adfmf.misc.ISO8601DateTimeUtil;
import oracle.adfmf.util.Utility;

/**
 * Implementation of ConcreteJavaBeanObject for Java maps
 */
public class ConcreteJavaMapObject extends ConcreteJavaBeanObjectBase {

    protected ConcreteJavaMapObject(Class beanClass, Object beanInstance) {
        super(beanClass, beanInstance);
    }

    /**
     * Copies the keys into a new list on each call, so position i is the i-th key in the current
     * iteration order. A null bean gives an empty list.
     */
    private List getAccessorNames() {
        List names = new ArrayList();
        if (beanInstance != null) {        
            Map m = (Map)beanInstance;
            Iterator keysIter = m.keySet().iterator();
            while (keysIter.hasNext()) {
                names.add(keysIter.next());
            }
        }
        return names;
    }
    
    protected Object wrapValue(String name, Object value) {
        // Null and standard-type values (strings, boxed numbers, dates) are returned as is. Every
        // other value gets a new wrapper on each call.
        if ((value != null) && !Utility.isStandardType(value.getClass()) &&
            !ISO8601DateTimeUtil.isDateType(value.getClass())) {
            ConcreteJavaBeanObjectBase wrappedValue = ConcreteJavaBeanObjectBase.newInstance(this, name, value.getClass(), value);
            return wrappedValue;
        } else {
            return value;
        }
    }
    
    /**
     * For example, with keys iterated as "a" then "b", i=1 reads "b" and i=2 returns null.
     */
    public Object getAttribute(int i) {
        List names = getAccessorNames();

        if (i < names.size()) {
            String accessorName = (String)names.get(i);        
            return getAttribute(accessorName);
        } else {
            return null;
        }
    }

    /**
     * A null bean counts as 0 here, whereas the list class returns -1.
     */
    public int getAttributeCount() {
        if (beanInstance != null) {
            Map m = (Map)beanInstance;
            return m.size();
        } else {
            return 0;
        }
    }

    /**
     * A missing key and a key mapped to null both come back as null, because wrapValue passes null
     * through unchanged.
     */
    public Object getAttribute(String name) {
        Object value = null;
        if (beanInstance != null) {
            Map m = (Map)beanInstance;
            value = m.get(name);
        }
        return wrapValue(name, value);
    }
    
    /**
     * The index is used only when the named value is a collection (whose wrapper is the parent of
     * the element wrapper returned for it). Otherwise it is ignored and the value itself is returned.
     */
    public Object getAttribute(String name, int i) {
        // This may be a new wrapper, created by wrapValue on this call.
        Object attr = getAttribute(name);
        if ((attr instanceof ConcreteJavaBeanObjectBase) &&
            (((ConcreteJavaBeanObjectBase)attr).getParent() instanceof ConcreteJavaCollectionObject)) {
            return ((ConcreteJavaBeanObjectBase)attr).getParent().getAttribute(i);
        } else {
            return attr;
        }
    }

    public Object getAttribute(String namespace, String name) {
        return getAttribute(name);
    }    

    /**
     * The name is used as the map key as it stands. When there is no bean instance, the write is
     * dropped without notice.
     */
    public void setAttribute(String name, Object value) {
        if (beanInstance != null) {
            Map m = (Map)beanInstance;
            m.put(name,value);
        }
    }

    /**
     * Returns 0 when the key is absent or there is no bean. Returns the collection's row count
     * when the value's wrapper has a collection parent. Otherwise returns 1, which includes a key
     * that is present but mapped to null.
     */
    public int getAttributeCount(String name) {
        if ((beanInstance != null) && (((Map)beanInstance).containsKey(name))) {
            Object attr = getAttribute(name);

            if ((attr instanceof ConcreteJavaBeanObjectBase) &&
                (((ConcreteJavaBeanObjectBase)attr).getParent() instanceof ConcreteJavaCollectionObject)) {
                return ((ConcreteJavaBeanObjectBase)attr).getParent().getAttributeCount();
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }
    
    /**
     * The type comes from the current value's runtime class, so a null value reports
     * java.lang.Object. The namespace is always empty, and an index past the end returns null.
     */
    public AttributeInfo getAttributeInfo(int i) {
        List names = getAccessorNames();
        if (i < names.size()) {
            AttributeInfo ai = new AttributeInfo();
            ai.setName((String)names.get(i));
            ai.setNamespace("");
            ai.setType(getAttributeType(ai.getName()).getName());

            return ai;
        } else {
            return null;
        }
    }
    
    /**
     * This is the value's runtime class, not a declared type, so the result can change as values
     * are replaced.
     */
    public Class getAttributeType(String name) {
        Class c = java.lang.Object.class;      
        if (beanInstance != null) {
            Map m = (Map)beanInstance;
            Object value = m.get(name);
            if (value != null) c = value.getClass();
        }
        return c;
    }
    
    /**
     * This is the position in values() iteration order, matched by identity. As in the list
     * class, child wrappers are unwrapped first.
     */
    protected int _indexOfChildImpl(String accessorName, Object child) {
        if (child instanceof ConcreteJavaBeanObjectBase) {
            child = ((ConcreteJavaBeanObjectBase)child).beanInstance;
        }
        // Matching uses ==, so a value that is equal to the child but is a distinct object is not
        // found and -1 is returned.
        if (beanInstance != null) {
            Map m = (Map)beanInstance;
            Iterator valuesIter = m.values().iterator();
            Object val;
            int i = 0;
            while (valuesIter.hasNext()) {
                val = valuesIter.next();
                if (child == val) {
                    return i;
                }
                ++i;
            }
        }
        return -1;
    }
}
