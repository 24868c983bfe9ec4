/*
 * Immutable record of one bean property: its name, its type, and the getter and setter found for
 * it. Only code in this package can build one.
 */
package oracle.adfmf.beans;

import java.lang.reflect.Method;

/**
 * One property of a bean class: its name, type and accessors.
 */
public class PropertyDescriptor {
    PropertyDescriptor(String name, Class propertyType, Method readMethod, Method writeMethod) {
        this.name = name;
        this.propertyType = propertyType;
        this.readMethod = readMethod;
        this.writeMethod = writeMethod;
    }

    public String getName() {
        return name;
    }

    public Class getPropertyType() {
        return propertyType;
    }

    /**
     * Null when the property has no getter; the write method is likewise null when there is no
     * setter.
     */
    public Method getReadMethod() {
        return readMethod;
    }

    public Method getWriteMethod() {
        return writeMethod;
    }

    private final String name;
    private final Class propertyType;
    private final Method readMethod;
    private final Method writeMethod;
}
