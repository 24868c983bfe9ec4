/*
 * Holds a bean's property descriptors; each read returns a shallow array copy and leaves the
 * stored array untouched.
 */
package oracle.adfmf.beans;

/**
 * The properties of a bean class.
 */
public class BeanInfo {
    BeanInfo(PropertyDescriptor[] descriptors) {
        this.descriptors = descriptors;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return descriptors.clone();
    }

    private final PropertyDescriptor[] descriptors;
}
