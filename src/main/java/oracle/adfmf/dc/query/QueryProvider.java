package oracle.adfmf.dc.query;

/**
 * Supplies the query parameters appended to a REST operation's URL.
 */
public interface QueryProvider {
  int getQueryParameterCount();

  String getQueryParameterName(int index);

  String getQueryParameterValue(int index);
}
