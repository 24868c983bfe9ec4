package oracle.adfmf.bindings.event;

/**
 * The new selected row keys of an iterator.
 */
public class SelectedRowKeysChangeEvent {
  private final Object[] selectedKeys;

  public SelectedRowKeysChangeEvent(String iteratorId, Object[] selectedRowKeys) {
    this.selectedKeys = selectedRowKeys;
  }

  public Object[] getSelectedKeys() {
    return selectedKeys;
  }
}
