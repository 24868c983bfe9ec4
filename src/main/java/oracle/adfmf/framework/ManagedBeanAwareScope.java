package oracle.adfmf.framework;

import java.util.List;
import java.util.Map;

import oracle.adfmf.framework.contract.adf.ManagedBeanDefinition;

/**
 * A scope whose missing keys may name managed beans: the first get of such a name creates the
 * bean from its definition (feature registry first, then adfc-mobile-config.xml application beans)
 * and keeps it in this scope.
 */
public class ManagedBeanAwareScope extends Scope {
    private static final long serialVersionUID = 1L;

    public ManagedBeanAwareScope(String scopeName) {
        super(scopeName);
    }

    /**
     * Returns the managed bean of that name for this scope, creating it when it is defined here
     * and not yet present; null when no definition applies.
     */
    public Object getOrCreateManagedBean(String name) {
        if (containsKey(name))
            return get(name);
        ManagedBeanDefinition def = findDefinition(name);
        if (def == null)
            return null;
        Object bean = def.createBean();
        put(name, bean, false);
        return bean;
    }

    private ManagedBeanDefinition findDefinition(String name) {
        ManagedBeanDefinition def = null;
        if (EmbeddedFeatureContext.isFeatureContextAvailable())
            def = matching(EmbeddedFeatureContext.getInstance().getBeanDefinitionRegistry(), name);
        if (def == null && "applicationScope".equals(scopeName))
            def = matching(EmbeddedFeatureContextManager.getInstance().getAppScopeBeanDefinitions(), name);
        return def;
    }

    private ManagedBeanDefinition matching(Map defs, String name) {
        List list = defs == null ? null : (List) defs.get(name);
        if (list != null) {
            for (Object o : list) {
                ManagedBeanDefinition def = (ManagedBeanDefinition) o;
                String s = def.getScope();
                if (s != null && scopeName.equals(s.endsWith("Scope") ? s : s + "Scope"))
                    return def;
            }
        }
        return null;
    }
}
