package oracle.adfmf.bindings;

/**
 * A data control that commits and rolls back its changes.
 */
public interface TransactionalDataControl extends DataControl {
  void commitTransaction();

  void rollbackTransaction();
}
