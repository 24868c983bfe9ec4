package oracle.adfmf.bindings.event;

/**
 * The new selected row keys of an iterator.
 */
public class SelectedRowKeysChangeEvent {
  private final String iteratorId;
  private final Object[] selectedKeys;

  public SelectedRowKeysChangeEvent(String iteratorId, Object[] selectedRowKeys) {
    this.iteratorId = iteratorId;
    this.selectedKeys = selectedRowKeys;
  }

  public String getIteratorId() {
    return iteratorId;
  }

  public Object[] getSelectedKeys() {
    return selectedKeys;
  }
}
