package oracle.adfmf.bindings.event;

/**
 * Told when the selected row keys of an iterator change.
 */
public interface SelectedRowKeysSelectionListener {
  void selectionChange(SelectedRowKeysChangeEvent event);
}
