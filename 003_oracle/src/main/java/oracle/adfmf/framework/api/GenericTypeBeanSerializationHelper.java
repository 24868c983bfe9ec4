/*
 * Converts between ordinary Java beans and GenericType attribute trees, in both directions.
 * toGenericType looks up a named virtual bean definition, reads each bean property through its
 * introspected getter and defines one attribute per value, recursing into nested custom beans,
 * arrays and lists. fromGenericType creates or fills a bean and writes attributes back through
 * setters, rebuilding arrays and nested beans along the way. Both directions handle bean
 * properties first; if the bean is also a Map, its entries are handled next, and a shared list of
 * handled names stops a map key from overriding a property of the same name.
 */
package oracle.adfmf.framework.api;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.adfmf.beans.BeanInfo;
import oracle.adfmf.beans.IntrospectionException;
import oracle.adfmf.beans.Introspector;
import oracle.adfmf.beans.PropertyDescriptor;
import oracle.adfmf.dc.VirtualJavaBeanObject;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.metadata.bean.AccessorAttributeDefinition;
import oracle.adfmf.metadata.bean.JavaBeanDefinition;
import oracle.adfmf.metadata.cache.MetaDataFrameworkManager;
import oracle.adfmf.misc.ISO8601DateTimeUtil;
import oracle.adfmf.util.AttributeInfo;
import oracle.adfmf.util.GenericType;
import oracle.adfmf.util.GenericVirtualType;
import oracle.adfmf.util.MafClass;
import oracle.adfmf.util.MonitorUtil;
import oracle.adfmf.util.Utility;

/**
 * Utility class to provide bidirectional translation between bean classes
 * and GenericType objects.
 */
public class GenericTypeBeanSerializationHelper
{
    /**
     * Private constructor.
     */
    private GenericTypeBeanSerializationHelper()
    {
    }

    /**
     * The definition name is required even for a null bean, because a null bean still yields an
     * empty GenericVirtualType carrying that definition's package and id.
     */
    public static GenericType toGenericType(final String pVirtualBeanName,
                                            final Object pBean)
    {
        return MonitorUtil.monitorFunction("Serialize Java object",
            Level.FINEST, "Serialization." + "GenericType" + "to" + "GenericType", () -> 
            {
                // An unknown definition name fails with ADF-MF-11115 before the bean is touched.
                final JavaBeanDefinition jbd = MetaDataFrameworkManager.getInstance().getJavaBeanDefinitionByName(pVirtualBeanName);
                if (jbd == null)
                {
                    throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11115", new Object[] { pVirtualBeanName });
                }
                final GenericVirtualType gvt = new GenericVirtualType(jbd.getPackage(), jbd.getId());
                if (pBean == null)
                {
                    return gvt;
                }
                // This object is only a source of attribute metadata: its AttributeInfo decides
                // which properties are written, and its definition resolves nested bean types.
                final VirtualJavaBeanObject jbo = new VirtualJavaBeanObject(jbd.getPackage(), jbd.getId(), jbd);
                final Class beanClass = pBean.getClass();
                // Arrays other than byte arrays (see isArray) cannot be top-level beans; they are
                // only supported as repeated values of one attribute.
                if (GenericTypeBeanSerializationHelper.isArray(beanClass)) 
                {
                    throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11119", new Object[] { beanClass });
                }
                GenericTypeBeanSerializationHelper.setAttributesForGenericType(gvt,
                                                       jbo,
                                                       pBean,
                                                       beanClass);
                return gvt;
            });
    }

    /**
     * With no attribute name, the whole GenericType is mapped onto the existing instance rather
     * than one of its nested attributes.
     */
    public static void fromGenericType(final Object pBean,
                                       final GenericType pGenericType)
    {
        fromGenericType(pBean, pGenericType, null);
    }

    public static Object fromGenericType(final Class pBeanClass,
                                         final GenericType pGenericType)
    {
        return fromGenericType(pBeanClass, pGenericType, null);
    }

    /**
     * pAttributeName selects a nested attribute; for array classes it is mandatory, since array
     * items are stored as repeated values under one attribute name.
     */
    public static Object fromGenericType(final Class pBeanClass,
                                         final GenericType pGenericType,
                                         final String pAttributeName)
    {
        return MonitorUtil.monitorFunction("Deserialize generic type",
            Level.FINEST, "Serialization." + "GenericType" + "from" + "GenericType", () -> fromGenericTypeActual(pBeanClass, pGenericType, pAttributeName));
    }

    private static Object fromGenericTypeActual(final Class pBeanClass,
                                                final GenericType pGenericType,
                                                final String pAttributeName)
    {
        Object retval = null;
        if (isArray(pBeanClass))
        {
            if (Utility.isEmpty(pAttributeName))
            {
                throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11118", new Object[] { pGenericType.getName() });
            }
            retval = fromGenericTypeArray(pGenericType, pAttributeName, pBeanClass);
        }
        else
        {
            try {
                // newInstance needs an accessible no-argument constructor; the List and Map
                // interfaces throw InstantiationException and are replaced by ArrayList and
                // HashMap so such targets can still be filled.
                retval = pBeanClass.newInstance();
            } catch (InstantiationException e) {
                if (pBeanClass != null && pBeanClass.equals(java.util.List.class)) {
                    retval = new ArrayList();    
                } else if (pBeanClass != null && pBeanClass.equals(java.util.Map.class)) {
                    retval = new HashMap();    
                } else {
                    throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11162", new Object[] { pBeanClass });
                }
            } catch (IllegalAccessException e) {
                throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11163", new Object[] { pBeanClass });
            } catch (Exception e) {
                // Any other failure, including the NullPointerException from a null pBeanClass, is
                // reported as ADF-MF-11117.
                throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11117", new Object[] { pBeanClass });
            }
            // The new instance is filled in place, so retval itself does not change.
            fromGenericTypeActual(retval, pGenericType, pAttributeName);
        }

        return retval;
    }

    private static void fromGenericType(final Object pBeanInstance,
                                        final GenericType pGenericType,
                                        final String pAttributeName)
    {
        MonitorUtil.monitorFunction("Deserialize generic type",
            Level.FINEST, "Serialization." + "GenericType" + "from" + "GenericType", () -> 
            {
                fromGenericTypeActual(pBeanInstance, pGenericType, pAttributeName);
            });
    }
    private static void fromGenericTypeActual(final Object pBeanInstance,
                                        final GenericType pGenericType,
                                        final String pAttributeName)
    {
        GenericType gtActual = pGenericType;
        if (!Utility.isEmpty(pAttributeName))
        {
            // The named attribute must itself hold a GenericType, or this cast throws.
            gtActual = (GenericType)pGenericType.getAttribute(pAttributeName);
        }
        // The runtime class is introspected, so properties declared on a subclass of the declared
        // type are included.
        setAttributesForBean(gtActual, pBeanInstance, pBeanInstance.getClass());
    }

    /**
     * byte[] and Byte[] count as scalars so binary data stays a single attribute value; for
     * example int[] gives true, while byte[] and null give false.
     */
    private static boolean isArray(Class pClass)
    {
        if (pClass == null)
        {
            return false;
        }
        else if (!pClass.isArray())
        {
            return false;
        }
        else if (pClass == byte[].class)
        {
            return false;
        }
        else if (pClass == Byte[].class)
        {
            return false;
        }

        return true;
    }

    private static PropertyDescriptor[] getPropertyDescriptors(Class pClass)
    {
        BeanInfo beanInfo = null;
        try
        {
            // An introspection failure is reported as ADF-MF-11111 with the offending class.
            beanInfo = Introspector.getBeanInfo(pClass);
        }
        catch (IntrospectionException ie)
        {
            throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11111", new Object[] { pClass });
        }

        return beanInfo.getPropertyDescriptors();
    }

    /**
     * Arrays and Lists are flattened into repeated defineAttribute calls under the same name, so a
     * List of three strings for "tags" yields three "tags" values, which fromGenericTypeArray
     * later counts with getAttributeCount. An empty array or list defines nothing, and nested
     * collections recurse.
     */
    private static void setAttributeImpl(final GenericVirtualType pGenericVirtualType,
                                         final VirtualJavaBeanObject pVirtualJavaBeanObject,
                                         final AttributeInfo pAttributeInfo,
                                         Object pValue)
    {
        // The declared attribute type is reused for every flattened element, not each element's
        // own class.
        final Class classType = (Class)pAttributeInfo.getType();

        if ((pValue != null) && isArray(pValue.getClass()))
        {
            int length = Array.getLength(pValue);
            for (int i = 0; i < length; i++)
            {
                setAttributeImpl(pGenericVirtualType,
                                 pVirtualJavaBeanObject,
                                 pAttributeInfo,
                                 Array.get(pValue, i));
            }

            return;
        }
        else if ((pValue != null) && (pValue instanceof java.util.List))
        {
            List l = (List)pValue;
            Iterator li = l.iterator();
            while (li.hasNext())
            {
                Object oi = li.next();
                setAttributeImpl(pGenericVirtualType,
                                 pVirtualJavaBeanObject,
                                 pAttributeInfo,
                                 oi);
            }

            return;
        }
        else if ((pValue != null) && (!Utility.isStandardType(pValue.getClass())) && (!ISO8601DateTimeUtil.isDateType(pValue.getClass())))
        {
            // A value that is neither a standard type nor a date is treated as a nested custom
            // bean and needs an accessor definition, found by attribute name first and then by
            // source name.
            final JavaBeanDefinition jbd = pVirtualJavaBeanObject.getDefinition();

            AccessorAttributeDefinition aad = null;
            if (jbd != null)
            {
                aad = jbd.getAccessorAttributeDefinition(pAttributeInfo.getName());
                if (aad == null)
                {
                    aad = jbd.getAccessorAttributeDefinitionBySourceName(pAttributeInfo.getName());
                }
            }

            if (aad == null)
            {
                throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11114", new Object[] { pAttributeInfo.getName(), jbd == null ? null : jbd.getBeanClass() });
            }

            //Convert the nested custom bean into its own generic type.

            pValue = toGenericType(aad.getBeanClass(), pValue);
        }
        else
        {
            // Standard types, dates and null are coerced to the declared type; a null value still
            // defines the attribute.
            pValue = Utility.coerceToType(pValue, classType);
        }

        pGenericVirtualType.defineAttribute(pGenericVirtualType.getNamespace(),
                                            pAttributeInfo.getName(),
                                            classType,
                                            pValue);
    }

    /**
     * Only String keys are considered, and each name is marked handled before the attribute-info
     * check, so a later duplicate name is ignored even when the first occurrence was skipped.
     */
    private static void setAttributesForGenericType(final GenericVirtualType pGenericVirtualType,
                                    final VirtualJavaBeanObject pVirtualJavaBeanObject,
                                    final Map pMap,
                                    List pHandledAttrs)
    {
        final Set entrySet = pMap.entrySet();
        Iterator it = entrySet.iterator();
        while (it.hasNext())
        {
            final Map.Entry entry = (Map.Entry)it.next();
            final Object key = entry.getKey();
            if (!(key instanceof String))
                continue;
            final String name = (String)key;

            if (pHandledAttrs.contains(name))
                continue;

            pHandledAttrs.add(name);

            // Keys without attribute info in the virtual definition are silently dropped.
            final AttributeInfo info = pVirtualJavaBeanObject.getAttributeInfo(name);
            if (info == null)
                continue;

            //Retrieve the value of this attribute from this instance
            final Object value = entry.getValue();

            setAttributeImpl(pGenericVirtualType,
                             pVirtualJavaBeanObject,
                             info,
                             value);
        }
    }

    private static void setAttributesForGenericType(final GenericVirtualType pGenericVirtualType,
                                    final VirtualJavaBeanObject pVirtualJavaBeanObject,
                                    final Object pBean,
                                    final Class pBeanClass)
    {
        // Every property name is recorded as handled before any filtering, so a property skipped
        // for lacking a getter or being transient still blocks a map entry with the same name.
        PropertyDescriptor[] pds = getPropertyDescriptors(pBeanClass);

        List<String> handledAttrs = new ArrayList<String>();

        MafClass mafClass = MafClass.getInstance(pBeanClass);

        for (PropertyDescriptor pd : pds)
        {
            final String name = pd.getName();
            handledAttrs.add(name);

            final Method m = pd.getReadMethod();
            if (m == null)
            {
                continue;
            }

            // The getter's variable name is what the transient-field check looks up, which may
            // differ from the property name.
            final String variable = Utility.getGetterVariable(m);
            if (Utility.isEmpty(variable))
            {
                continue;
            }

            // Fields declared transient are excluded; properties without a backing field are still
            // serialized.
            if (!mafClass.isFieldTransientIfExists(variable))
            {
                final AttributeInfo info = pVirtualJavaBeanObject.getAttributeInfo(name);
                if (info == null)
                {
                    continue;
                }

                // Retrieve the value of this attribute from this instance.
                Object value = null;
                Exception ex = null;
                // Only reflective access and invocation failures are converted to ADF-MF-11113;
                // other runtime exceptions from invoke propagate unchanged.
                try
                {
                    value = m.invoke(pBean);
                }
                catch (InvocationTargetException ite)
                {
                    ex = ite;
                }
                catch (IllegalAccessException iae)
                {
                    ex = iae;
                }

                if (ex != null)
                {
                    throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11113", new Object[] { name, pBean.getClass() });
                }

                // Ok to put null value, the list of keys are determined by the Property Descriptors of the Java Bean and not by iterating over all properties.

                setAttributeImpl(pGenericVirtualType,
                                 pVirtualJavaBeanObject,
                                 info,
                                 value);
            }
        }
        
        // If this object is also a Map, then that should be considered to be a collection of attributes as well, so we should process the attributes within as well.
        if (pBean instanceof java.util.Map)
        {
            Map m = (Map)pBean;
            // Map entries run after all properties, with the same handled list, so property values
            // always win over map keys.
            setAttributesForGenericType(pGenericVirtualType, pVirtualJavaBeanObject, m, handledAttrs);
        }
    }

    /**
     * The array length equals the number of values stored under pItemName; for example, three
     * "tags" values produce a three-element array.
     */
    private static Object fromGenericTypeArray(final GenericType pGenericType,
                                               final String pItemName,
                                               final Class pBeanClass)
    {
        final int arrayLength = pGenericType.getAttributeCount(pItemName);
        Class componentType = null;
        if (pBeanClass == null)
        {
            // With no target class (the Map path), the component type comes from the attribute's
            // declared type, and GenericType elements become HashMaps.
            componentType = (Class)pGenericType.getAttributeInfo(pItemName).getType();
            if (GenericType.class.isAssignableFrom(componentType))
            {
                componentType = HashMap.class;
            }
        }
        else
        {
            componentType = pBeanClass.getComponentType();
        }

        // A null result from createArray is reported as ADF-MF-10020 with the component type and
        // length.
        final Object retval = Utility.createArray(componentType, arrayLength);
        if (retval == null)
        {
            throw new AdfException("ERROR", "oracle.adfmf.resource.SharedErrorBundle", "ADF-MF-10020", new Object[] { componentType, new Integer(arrayLength) });
        }

        for (int arrayIndex = 0; arrayIndex < arrayLength; arrayIndex++)
        {
            Object item = pGenericType.getAttribute(pItemName, arrayIndex);

            GenericType gtActual = null;
            if (item instanceof GenericType)
            {
                // A GenericType element is held separately and item is cleared, so item is only
                // set again by unwrapping or by building a nested bean.
                gtActual = (GenericType)item;
                item = null;
            }

            // A GenericType element destined for a standard component type may be a wrapper with a
            // single attribute named like the item; for String[] "item", the element {item:"a"} is
            // unwrapped to "a".
            if ((gtActual != null) && Utility.isStandardType(componentType))
            {
                if (pItemName == null)
                {
                    throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11118", new Object[] { pGenericType.getName() });
                }

                // Unwrapping happens only if the wrapper has exactly one attribute and one value
                // under that name; otherwise the GenericType remains and is built as a bean below.
                if ((gtActual.getAttributeCount() == 1) && (gtActual.getAttributeCount(pItemName) == 1))
                {
                    final Object innerValue = gtActual.getAttribute(pItemName);
                    if (innerValue instanceof GenericType)
                    {
                        gtActual = (GenericType)innerValue;
                    }
                    else
                    {
                        gtActual = null;
                        item = innerValue;
                    }
                }
            }

            if (gtActual != null)
            {
                // Any remaining GenericType element is deserialized as a new instance of the
                // component type, recursing through fromGenericTypeActual.
                item = fromGenericTypeActual(componentType, gtActual, null);
            }

            // Every element is coerced to the component type before being stored, so mismatched
            // scalar types are converted.
            item = Utility.coerceToType(item, componentType);

            Array.set(retval, arrayIndex, item);
        }

        return retval;
    }

    /**
     * Names already set through bean properties are skipped, and each remaining attribute becomes
     * one map entry.
     */
    private static void setAttributesForBean(final GenericType pGenericType,
                                             final Map pMap,
                                             final List pHandledAttrs)
    {
        int attrCount = pGenericType.getAttributeCount();
        for (int i = 0; i < attrCount; i++)
        {
            final AttributeInfo info = pGenericType.getAttributeInfo(i);
            final String name = info.getName();

            if (pHandledAttrs.contains(name))
                continue;

            pHandledAttrs.add(name);

            Object retval;
            int itemCount = pGenericType.getAttributeCount(name);
            // Only names with more than one value become arrays; a name with exactly one value
            // stays a scalar, so "ids" holding 1 and 2 becomes an array, while "ids" holding only
            // 1 becomes 1.
            if (itemCount > 1)
            {
                retval = fromGenericTypeArray(pGenericType, name, null);
            }
            else
            {
                retval = pGenericType.getAttribute(name);
                if (retval instanceof GenericType)
                {
                    // A single nested GenericType is rebuilt as a HashMap, since a plain map
                    // carries no property type to target.
                    retval = fromGenericTypeActual(HashMap.class, (GenericType)retval, null);
                }
            }

            pMap.put(name, retval);
        }
    }

    private static void setAttributesForBean(final GenericType pGenericType,
                                    final Object pBean,
                                    final Class pBeanClass)
    {
        // Setter pass mirroring the getter pass: names are marked handled before any filtering so
        // the map pass below cannot override them.
        PropertyDescriptor[] pds = getPropertyDescriptors(pBeanClass);

        List<String> handledAttrs = new ArrayList<String>();

        MafClass mafClass = MafClass.getInstance(pBeanClass);

        for (PropertyDescriptor pd : pds)
        {
            final String name = pd.getName();

            handledAttrs.add(name);

            final Method m = pd.getWriteMethod();
            if (m == null)
            {
                continue;
            }

            final String variable = Utility.getSetterVariable(m);
            if (Utility.isEmpty(variable)) 
            {
                continue;
            }

            try
            {
                // doesFieldExist is checked first so isFieldTransient only runs for existing
                // fields; if it still throws NoSuchFieldException, that is wrapped in
                // AdfException.
                if (mafClass.doesFieldExist(variable) && mafClass.isFieldTransient(variable))
                {
                    continue;
                }
            }
            catch (NoSuchFieldException nsfe)
            {
                throw new AdfException(nsfe);
            }

            // Properties with no matching attribute keep their current value.
            final AttributeInfo info = pGenericType.getAttributeInfo(name);
            if (info == null)
            {
                continue;
            }

            Object value;

            final Class pdType = pd.getPropertyType();
            if (isArray(pdType))
            {
                // Array-typed properties collect every repeated value under the property name.
                value = fromGenericTypeArray(pGenericType, name, pdType);
            }
            else
            {
                value = pGenericType.getAttribute(name);

                if (value instanceof GenericType)
                {
                    // A nested GenericType is built as an instance of the property's declared
                    // type.
                    value = fromGenericTypeActual(pdType, (GenericType)value, null);
                }
            }

            // Set the value extracted from the GenericType onto this instance.

            Exception ex = null;
            try
            {
                // The value is coerced to the property type before the setter runs; reflective
                // failures are reported as ADF-MF-11112 with the value and property name.
                value = Utility.coerceToType(value, pd.getPropertyType());
                m.invoke(pBean, value);
            }
            catch (InvocationTargetException ite)
            {
                ex = ite;
            }
            catch (IllegalAccessException iae)
            {
                ex = iae;
            }

            if (ex != null)
            {
                throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11112", new Object[] { value, name, pBean.getClass() });
            }
        }
        
        // If this object is also a Map, then that should be considered to be a collection of attributes as well, so we should process the attributes within as well.
        if (pBean instanceof java.util.Map)
        {
            Map m = (Map)pBean;
            // Attributes not consumed as properties are copied into the bean's own map entries.
            setAttributesForBean(pGenericType, m, handledAttrs);
        }
    }
}
