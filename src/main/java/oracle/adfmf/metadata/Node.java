package oracle.adfmf.metadata;

/**
 * A metadata node that a Visitor can visit.
 */
public interface Node {
  void accept(Visitor visitor);
}
