/*
 * Keeps the EL variables of one feature in a HashMap guarded by the instance lock, so every read,
 * write and clear is serialized.
 */
package oracle.adfmf.framework.model;

import java.util.HashMap;
import java.util.Map;

import javax.el.ValueExpression;
import javax.el.VariableMapper;

/**
 * The EL variables of one feature (loaded bundles, page variables).
 */
public class MafVariableMapper extends VariableMapper {
    @Override
    public synchronized ValueExpression resolveVariable(String variable) {
        return variables.get(variable);
    }

    @Override
    public synchronized ValueExpression setVariable(String variable, ValueExpression expression) {
        // A null expression removes the variable; either way the previous expression, or null if
        // there was none, is returned.
        return expression == null ? variables.remove(variable) : variables.put(variable, expression);
    }

    public synchronized void clear() {
        variables.clear();
    }

    private final Map<String, ValueExpression> variables = new HashMap<String, ValueExpression>();
}
