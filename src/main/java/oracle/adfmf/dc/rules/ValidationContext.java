package oracle.adfmf.dc.rules;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Validation state of the current page: the expressions shown but not yet set, those set and
 * valid, and those whose last value was rejected with the reason. A read-only context records
 * nothing.
 */
public class ValidationContext {
  private final String id;
  private final boolean readOnly;
  private final Set<String> unset = new LinkedHashSet<String>();
  private final Set<String> valid = new LinkedHashSet<String>();
  private final Map<String, Throwable> invalid = new HashMap<String, Throwable>();

  public ValidationContext(String id, boolean readOnly) {
    this.id = id;
    this.readOnly = readOnly;
  }

  public String getId() {
    return id;
  }

  public synchronized void addToUnsetList(String expression) {
    if (!readOnly && !valid.contains(expression) && !invalid.containsKey(expression)) {
      unset.add(expression);
    }
  }

  public synchronized void addToValidList(String expression) {
    if (!readOnly) {
      unset.remove(expression);
      invalid.remove(expression);
      valid.add(expression);
    }
  }

  public synchronized void addToInvalidList(String expression, Throwable reason) {
    if (!readOnly) {
      unset.remove(expression);
      valid.remove(expression);
      invalid.put(expression, reason);
    }
  }

  public synchronized void clear() {
    unset.clear();
    valid.clear();
    invalid.clear();
  }
}
