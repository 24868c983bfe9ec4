/*
 * Plain holder for one managed property, filled through the constructor or the setters.
 * ManagedBeanDefinition.createBean builds the setter name from name, evaluates value when it is an
 * expression, and lets the setter's parameter type decide the conversion; className is not read
 * there.
 */
package oracle.adfmf.framework.contract.adf;

/**
 * A managed-property of a managed bean: name, class and value (a literal or an EL expression).
 */
public class ManagedPropertyDefinition {
    public ManagedPropertyDefinition() {
    }

    public ManagedPropertyDefinition(String name, String className, String value) {
        this.name = name;
        this.className = className;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Always a string here; any conversion to the target type happens when the bean is created.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    private String name;
    private String className;
    private String value;
}
