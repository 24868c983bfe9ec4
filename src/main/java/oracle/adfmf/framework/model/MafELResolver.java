/*
 * A resolver that answers only two kinds of lookup: a top-level name (a null base), or a missing
 * key on a ManagedBeanAwareScope base, which it fills from that scope's managed bean definitions.
 * It marks the property resolved only when it produces a non-null value, so the resolvers after it
 * in MafElContext's chain get every other lookup. It gives no type information, ignores writes and
 * never reports read-only, so setting a value is left to the later resolvers.
 */
package oracle.adfmf.framework.model;

import java.beans.FeatureDescriptor;
import java.util.Iterator;

import javax.el.ELContext;
import javax.el.ELResolver;

import oracle.adf.model.datacontrols.device.PreferenceScope;
import oracle.adfmf.bindings.dbf.AmxBindingContext;
import oracle.adfmf.framework.EMMAppConfigScope;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.ManagedBeanAwareScope;
import oracle.adfmf.util.EmbeddedUtility;

/**
 * Resolves the framework's top-level names (the scopes, bindings, data, securityContext, deviceScope,
 * environmentScope, emmAppConfig) and managed beans: a bare name is looked up in the view,
 * page-flow and application scopes, then created from its managed bean definition.
 */
class MafELResolver extends ELResolver {
    @Override
    public Object getValue(ELContext context, Object base, Object property) {
        // A null property gives null, and the resolved flag stays unset.
        if (property == null)
            return null;
        String name = property.toString();
        Object value = null;
        if (base == null) {
            value = _resolveName(name);
        } else if (base instanceof ManagedBeanAwareScope && !((ManagedBeanAwareScope) base).containsKey(name)) {
            value = ((ManagedBeanAwareScope) base).getOrCreateManagedBean(name);
        }
        // Leaving the flag unset on null lets the composite resolver go on to its next resolver.
        if (value != null)
            context.setPropertyResolved(true);
        return value;
    }

    @Override
    public Class<?> getType(ELContext context, Object base, Object property) {
        return null;
    }

    @Override
    public void setValue(ELContext context, Object base, Object property, Object value) {
    }

    @Override
    public boolean isReadOnly(ELContext context, Object base, Object property) {
        return false;
    }

    @Override
    public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base) {
        return null;
    }

    @Override
    public Class<?> getCommonPropertyType(ELContext context, Object base) {
        // Top-level names are strings; for any non-null base no common type is declared.
        return base == null ? String.class : null;
    }

    private static Object _resolveName(String name) {
        EmbeddedFeatureContextManager fcm = EmbeddedFeatureContextManager.getInstance();
        // These five names resolve with or without a feature attached to the thread.
        switch (name) {
            case "applicationScope":
                return fcm.getApplicationScope();
            case "preferenceScope":
                return PreferenceScope.getInstance();
            case "deviceScope":
                return fcm.getDeviceProperties();
            case "environmentScope":
                return fcm.getEnvironment();
            case "emmAppConfig":
                return EMMAppConfigScope.getInstance();
            default:
                break;
        }
        // Without an attached feature only the application scope is searched for beans, so names
        // such as viewScope or bindings fall through to a bean lookup.
        if (!EmbeddedFeatureContext.isFeatureContextAvailable())
            return _bean(new ManagedBeanAwareScope[] { fcm.getApplicationScope() }, name);
        EmbeddedFeatureContext efc = EmbeddedFeatureContext.getInstance();
        switch (name) {
            case "viewScope":
                return efc.getViewScope();
            case "pageFlowScope":
                // Peeks at the current page-flow scope, the one on top, without creating or
                // removing one.
                return efc.peekPageFlowScope();
            case "securityContext":
                return efc.getSecurityContext();
            case "bindings":
                return EmbeddedUtility.getAmxBindingContainer(efc);
            case AmxBindingContext.BINDINGCONTEXT_SCOPE_NAME:
                return efc.getBindingContext();
            default:
                // A bare name is searched in the order view, page-flow, application, and the first
                // scope that holds it wins.
                return _bean(new ManagedBeanAwareScope[] { (ManagedBeanAwareScope) efc.getViewScope(),
                                                           efc.peekPageFlowScope(), fcm.getApplicationScope() }, name);
        }
    }

    /**
     * A bean already held by one of the scopes, else one created from its definition.
     */
    private static Object _bean(ManagedBeanAwareScope[] scopes, String name) {
        // All scopes are checked for a stored entry before any creation, so a bean already in
        // application scope is returned rather than a new view-scope bean being built for the same
        // name.
        for (ManagedBeanAwareScope s : scopes) {
            if (s.containsKey(name))
                return s.get(name);
        }
        // Creation follows the same order; null results when no scope has a definition for the
        // name.
        for (ManagedBeanAwareScope s : scopes) {
            Object bean = s.getOrCreateManagedBean(name);
            if (bean != null)
                return bean;
        }
        return null;
    }
}
