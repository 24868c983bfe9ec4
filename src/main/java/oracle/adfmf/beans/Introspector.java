/*
 * Adapts the java.beans introspector to this package's own types, copying each property's name,
 * type, read method and write method into a BeanInfo in the order java.beans reports them.
 */
package oracle.adfmf.beans;

/**
 * Finds the properties of a bean class from its getter and setter methods.
 */
public class Introspector {
    private Introspector() {
    }

    public static BeanInfo getBeanInfo(Class beanClass) throws IntrospectionException {
        try {
            java.beans.PropertyDescriptor[] pds = java.beans.Introspector.getBeanInfo(beanClass).getPropertyDescriptors();
            PropertyDescriptor[] result = new PropertyDescriptor[pds.length];
            for (int i = 0; i < pds.length; i++)
                result[i] = new PropertyDescriptor(pds[i].getName(), pds[i].getPropertyType(), pds[i].getReadMethod(),
                                                   pds[i].getWriteMethod());
            return new BeanInfo(result);
        } catch (java.beans.IntrospectionException e) {
            // The java.beans exception is wrapped with its message and cause kept, so callers
            // catch only this package's type.
            throw new IntrospectionException(e.getMessage(), e);
        }
    }
}
