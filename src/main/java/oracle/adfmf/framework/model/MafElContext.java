/*
 * Builds one composite resolver chain, with MafELResolver first, so framework names and managed
 * beans win over plain map, list, array and bean property access. The chain is wrapped so that
 * every getValue and setValue step appends to a per-thread resolution path before delegating.
 * Variables are taken from whichever feature is attached to the calling thread at the moment of
 * the call, and every flag that one evaluation changes is a ThreadLocal, so evaluations on
 * different threads do not see each other's state.
 */
package oracle.adfmf.framework.model;

import javax.el.ArrayELResolver;
import javax.el.BeanELResolver;
import javax.el.CompositeELResolver;
import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.ExpressionFactory;
import javax.el.FunctionMapper;
import javax.el.ListELResolver;
import javax.el.MapELResolver;
import javax.el.ResourceBundleELResolver;
import javax.el.VariableMapper;

import oracle.adfmf.framework.EmbeddedFeatureContext;

/**
 * The EL context of the application. One instance is shared by all features: variables come from
 * the feature attached to the calling thread, and the per-evaluation state (resolved flag, current
 * expression, resolution path, set-value flag) is kept per thread.
 */
public class MafElContext extends ELContext {
    public MafElContext() {
        // Tracking happens before delegation, so the path also records steps that no resolver
        // manages to resolve.
        resolver = new CompositeELResolver() {
            @Override
            public Object getValue(ELContext context, Object base, Object property) {
                _track(base, property);
                return super.getValue(context, base, property);
            }

            @Override
            public void setValue(ELContext context, Object base, Object property, Object value) {
                _track(base, property);
                super.setValue(context, base, property, value);
            }
        };
        // The composite asks each resolver in turn until one marks the property resolved, so this
        // order decides precedence.
        resolver.add(new MafELResolver());
        resolver.add(new ResourceBundleELResolver());
        resolver.add(new MapELResolver());
        resolver.add(new ListELResolver());
        resolver.add(new ArrayELResolver());
        resolver.add(new BeanELResolver());
    }

    @Override
    public ELResolver getELResolver() {
        return resolver;
    }

    @Override
    public FunctionMapper getFunctionMapper() {
        return null;
    }

    /**
     * The variables of the feature attached to this thread.
     */
    @Override
    public VariableMapper getVariableMapper() {
        // With no feature attached, every thread shares the one noFeatureVariables mapper.
        return EmbeddedFeatureContext.isFeatureContextAvailable() ?
               EmbeddedFeatureContext.getInstance().getVariableMapper() : noFeatureVariables;
    }

    @Override
    public boolean isPropertyResolved() {
        // Each thread keeps its own flag, so concurrent evaluations cannot mark each other's
        // properties as resolved.
        return propertyResolved.get();
    }

    @Override
    public void setPropertyResolved(boolean resolved) {
        propertyResolved.set(resolved);
    }

    public ExpressionFactory getExpressionFactory() {
        return factory;
    }

    public String getCurrentExpression() {
        return currentExpression.get();
    }

    public void setCurrentExpression(String expression) {
        currentExpression.set(expression);
    }

    /**
     * Marks the expression being evaluated as one whose value must be read again on every request.
     */
    public void registerCurrentExpressionAsVolatile() {
        // Without an expression or an attached feature the call does nothing; the volatile set
        // belongs to the attached feature.
        String expr = currentExpression.get();
        if (expr != null && EmbeddedFeatureContext.isFeatureContextAvailable())
            EmbeddedFeatureContext.getInstance().getVolatileExpressions().add(expr);
    }

    public boolean isCurrentExpressionVolatile() {
        String expr = currentExpression.get();
        // An expression counts as volatile only within the feature that registered it.
        return expr != null && EmbeddedFeatureContext.isFeatureContextAvailable() &&
               EmbeddedFeatureContext.getInstance().getVolatileExpressions().contains(expr);
    }

    public boolean isResolvingSetValue() {
        return resolvingSetValue.get();
    }

    public void setResolvingSetValue(boolean resolving) {
        resolvingSetValue.set(resolving);
    }

    /**
     * The dotted path resolved so far in the current evaluation, e.g. "bindings.name.inputValue".
     */
    public String getCurrentELResolutionPath() {
        return resolutionPath.get().toString();
    }

    private void _track(Object base, Object property) {
        // For bindings.name.inputValue, the null-base step for "bindings" resets the path to
        // "bindings", then "name" makes it "bindings.name" and "inputValue" makes it
        // "bindings.name.inputValue"; the next top-level name starts the path again.
        StringBuilder path = resolutionPath.get();
        if (base == null)
            path.setLength(0);
        else
            path.append('.');
        path.append(property);
    }

    private final CompositeELResolver resolver;
    /**
     * Each context gets its own factory from ExpressionFactory.newInstance, made once at
     * construction.
     */
    private final ExpressionFactory factory = ExpressionFactory.newInstance();
    private final VariableMapper noFeatureVariables = new MafVariableMapper();
    private final ThreadLocal<String> currentExpression = new ThreadLocal<String>();
    /**
     * The Boolean.FALSE initial values mean get() never yields null, so unboxing in the getters
     * cannot fail.
     */
    private final ThreadLocal<Boolean> propertyResolved = ThreadLocal.withInitial(() -> Boolean.FALSE);
    private final ThreadLocal<Boolean> resolvingSetValue = ThreadLocal.withInitial(() -> Boolean.FALSE);
    private final ThreadLocal<StringBuilder> resolutionPath = ThreadLocal.withInitial(StringBuilder::new);
}
