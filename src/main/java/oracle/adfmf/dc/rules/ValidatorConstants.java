package oracle.adfmf.dc.rules;

/**
 * Names used in validator metadata.
 */
public class ValidatorConstants {
  /**
   * Severity names, indexed by Validator severity: 0 is the default.
   */
  public static final String[] mSeverityVals = { "WARNING", "ERROR", "FATAL" };

  /**
   * Comparison operators of CompareType (length) and Operator (compare) attributes.
   */
  public static final String EQUALTO = "EQUALTO";
  public static final String NOTEQUALTO = "NOTEQUALTO";
  public static final String LESSTHAN = "LESSTHAN";
  public static final String GREATERTHAN = "GREATERTHAN";
  public static final String LESSOREQUALTO = "LESSOREQUALTO";
  public static final String GREATEROREQUALTO = "GREATEROREQUALTO";
}
