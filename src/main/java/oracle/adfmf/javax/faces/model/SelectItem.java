package oracle.adfmf.javax.faces.model;

/**
 * One choice of a selection list: the value stored and the label shown.
 */
public class SelectItem {
  private Object value;
  private String label;

  public SelectItem(Object value, String label) {
    this.value = value;
    this.label = label;
  }

  public Object getValue() {
    return value;
  }

  public String getLabel() {
    return label;
  }
}
