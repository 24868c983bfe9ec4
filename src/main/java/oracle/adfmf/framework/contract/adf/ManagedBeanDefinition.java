/*
 * Holds one managed bean declaration and can build an instance of it. createBean loads the class
 * by name, calls its declared no-argument constructor and applies each managed property through a
 * public one-argument setter found by name. Expression values are first evaluated through
 * AdfmfJavaUtilities, and every value is converted with the EL expression factory of the
 * framework's EL context. Any exception along the way comes out as an AdfException of severity
 * ERROR. setManagedProperties stores the given array itself, so later changes to that array show
 * up here.
 */
package oracle.adfmf.framework.contract.adf;

import java.lang.reflect.Method;

import javax.el.ExpressionFactory;

import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.Utility;

/**
 * A managed bean: name, class and scope ("application", "pageFlow", "view"), with its managed
 * properties.
 */
public class ManagedBeanDefinition {
    /**
     * Lets the definition be filled through its setters instead of the full constructor.
     */
    public ManagedBeanDefinition() {
    }

    public ManagedBeanDefinition(String beanName, String fqnClassname, String scope,
                                 ManagedPropertyDefinition[] managedProperties) {
        this.beanName = beanName;
        this.fqnClassname = fqnClassname;
        this.scope = scope;
        this.managedProperties = managedProperties;
    }

    public String getBeanName() {
        return beanName;
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    public String getFqnClassname() {
        return fqnClassname;
    }

    public void setFqnClassname(String fqnClassname) {
        this.fqnClassname = fqnClassname;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public ManagedPropertyDefinition[] getManagedProperties() {
        return managedProperties;
    }

    public void setManagedProperties(ManagedPropertyDefinition[] managedProperties) {
        this.managedProperties = managedProperties;
    }

    /**
     * Creates an instance of the bean class and sets its managed properties; a value written as
     * an expression is evaluated first, and each value is coerced to the setter's type.
     */
    public Object createBean() {
        try {
            // Needs a no-argument constructor; a class without one throws here, and that failure
            // is wrapped like all the others below.
            Object bean = Utility.loadClass(fqnClassname).getDeclaredConstructor().newInstance();
            // With no properties, the bean is returned exactly as its constructor left it.
            if (managedProperties != null) {
                ExpressionFactory ef = EmbeddedFeatureContextManager.getInstance().getMafELContext().getExpressionFactory();
                for (ManagedPropertyDefinition p : managedProperties) {
                    Object value = p.getValue();
                    // A value that is not an expression stays the literal string and relies on
                    // coercion below.
                    if (Utility.isExpression(p.getValue()))
                        value = AdfmfJavaUtilities.getELValue(p.getValue());
                    // The setter name comes from the property name, e.g. "maxRows" gives
                    // "setMaxRows". An empty name makes charAt(0) throw, and that becomes an
                    // AdfException.
                    String setter = "set" + Character.toUpperCase(p.getName().charAt(0)) + p.getName().substring(1);
                    // getMethods covers public methods only, inherited ones included; the first
                    // one-argument match wins. A property with no matching setter is skipped
                    // without error.
                    for (Method m : bean.getClass().getMethods()) {
                        if (m.getName().equals(setter) && m.getParameterCount() == 1) {
                            // Coercion converts to the setter's parameter type, e.g. the string
                            // "25" to an int for setMaxRows(int). A failed conversion throws, and
                            // that is wrapped below.
                            m.invoke(bean, ef.coerceToType(value, m.getParameterTypes()[0]));
                            break;
                        }
                    }
                }
            }
            return bean;
        } catch (Exception e) {
            // Reflection, EL and setter failures all end up here; Errors are not caught.
            throw new AdfException(e, "ERROR");
        }
    }

    @Override
    public String toString() {
        // For example "cart(app.Cart, pageFlow)".
        return beanName + "(" + fqnClassname + ", " + scope + ")";
    }

    private String beanName;
    private String fqnClassname;
    private String scope;
    private ManagedPropertyDefinition[] managedProperties;
}
