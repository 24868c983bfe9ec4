/*
 * Holds one scalar item of a collection, such as a string or boxed number, so that it can be read
 * and edited like a bean property. Every setElement overload ends in setElement(Object). Those
 * taking a primitive first box it, and those taking a boxed type or String cast it to Object.
 * setElement(Object) updates the local copy and writes the value through the parent collection
 * with a null name. Type queries are delegated to the same parent.
 */
package oracle.adfmf.dc.bean;

/**
 * Class used to represent primitive types contained within a collection.
 */
public class JavaCollectionElement
    implements ConcreteJavaBeanObject.TypeInfoProvider {

    private ConcreteJavaBeanObjectBase parentCollection;
    private Object element = null;

    /**
     * Package-private constructor
     * @param element
     * @param parentCollection
     */
    JavaCollectionElement(Object element, ConcreteJavaBeanObjectBase parentCollection) {
        this.element = element;
        this.parentCollection = parentCollection;
    }

    /**
     * The name is passed on unchanged. A list parent answers with the class of its most recently
     * read row.
     */
    public Class getAttributeType(String name) {
        return parentCollection.getAttributeType(name);
    }

    /**
     * Return element value
     * @return Object
     */
    public Object getElement() {
        return element;
    }

    /**
     * Set element value
     * @param value
     */
    public void setElement(Object value) {
        element = value;
        // With a list parent, setAttribute(null, ...) replaces the row at that list's
        // lastIndexAccessed, so the write lands on the row most recently read through that
        // collection.
        parentCollection.setAttribute(null, value);
    }

    /**
     * Boxes the primitive and passes it on, as every primitive overload below does.
     */
    public void setElement(boolean value) {
        setElement(new Boolean(value));
    }

    public void setElement(Boolean value) {
        setElement((Object)value);
    }


    public void setElement(byte value) {
        setElement(new Byte(value));
    }

    public void setElement(Byte value) {
        setElement((Object)value);
    }

    public void setElement(double value) {
        setElement(new Double(value));
    }

    public void setElement(Double value) {
        setElement((Object)value);
    }

    public void setElement(float value) {
        setElement(new Float(value));
    }

    public void setElement(Float value) {
        setElement((Object)value);
    }

    public void setElement(int value) {
        setElement(new Integer(value));
    }

    public void setElement(Integer value) {
        setElement((Object)value);
    }

    public void setElement(long value) {
        setElement(new Long(value));
    }

    public void setElement(Long value) {
        setElement((Object)value);
    }

    public void setElement(short value) {
        setElement(new Short(value));
    }

    public void setElement(Short value) {
        setElement((Object)value);
    }

    public void setElement(String value) {
        setElement((Object)value);
    }
}
