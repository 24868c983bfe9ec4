/*
 * Evaluates a constraint operator against two operands without holding any state. evaluate sends
 * "contains" to a substring search over the first operand turned into a collection, and every
 * other operator to compareValues. compareValues gets an ordering result from compare and turns it
 * into a boolean through _evaluateOperations. A first operand that is an array or Collection
 * supports only equal, where some element must match, and not, where no element may match.
 */
package oracle.adfmf.container.metadata.shell.feature.constraint;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;

import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Class to abstract the evaluation of values
 * 
 */
public class ConstraintOperations
{
  public static final String OP_CONTAINS   = "contains";
  public static final String OP_EQUAL      = "equal";
  public static final String OP_NOT        = "not";
  public static final String OP_MORE       = "more";
  public static final String OP_LESS       = "less";

  /**
   * Any operator other than contains, including an unrecognized one, goes to compareValues; for
   * scalar operands an unrecognized operator ends as false in _evaluateOperations.
   */
  public static boolean evaluate(String operator, Object firstOperand, Object secondOperand)
  {
    if (OP_CONTAINS.equals(operator))
      return contains(firstOperand, secondOperand);
    return compareValues(operator, firstOperand, secondOperand);
  }

  /**
   * Compares the two values using the given operator.
   * 
   * @param operator the operation to apply (equal, not, more or less); arrays
   * and collections only support equal and not
   * @param firstOperand which operand to evaluate first
   * @param secondOperand which operand to evaluate last
   * @return true if the comparison satisfies the operator, false if it does not
   * or if either operand is null
   */
  public static boolean compareValues(String operator, Object firstOperand,
                               Object secondOperand)
    throws AdfException
  {
    if (firstOperand == null || secondOperand == null) {
      return false;
    }

    // Array or Collection first operands are checked element by element; any operator other than
    // equal or not is logged at SEVERE and then thrown as an AdfException.
    if ((firstOperand != null &&
         firstOperand.getClass().isArray()) ||
      firstOperand instanceof Collection) {
      if (operator.equals(OP_EQUAL) || operator.equals(OP_NOT)) {
        return _evaluateEqualOrNotOperationInCollection(operator,
                                                        firstOperand,
                                                        secondOperand);
      }
      Trace.log(Utility.FrameworkLogger, Level.SEVERE,
                ConstraintOperations.class, "compareValues", 
                "oracle.adfmf.resource.CDCErrorBundle", 
                "ADF-MF-11280", new Object[] {operator});
      throw new AdfException("ERROR",
                             "oracle.adfmf.resource.CDCErrorBundle",
                             "ADF-MF-11280", new Object[] {operator});
    }

    int result = compare(firstOperand, secondOperand);
    return _evaluateOperations(operator, result);
  }

  /**
   * Operands of the same Comparable class use their natural order. Otherwise, if either operand is
   * a Number, both are parsed from their string form as BigDecimal, so Integer 10 against String
   * "9" gives 10 > 9 and returns 1. A non-numeric string on this path makes the BigDecimal
   * constructor throw NumberFormatException. Everything else is compared as strings, where "10"
   * sorts before "9".
   */
  public static int compare(Object op1, Object op2)
  {
    if ((op1 instanceof Comparable && op2 instanceof Comparable) && 
        op1.getClass() == op2.getClass()) {
      return ((Comparable)op1).compareTo((Comparable)op2);
    }
    if (op1 instanceof Number || op2 instanceof Number) {
      BigDecimal op1NumberValue =
        new BigDecimal(String.valueOf(op1));
      BigDecimal op2NumberValue =
        new BigDecimal(String.valueOf(op2));
      return op1NumberValue.compareTo(op2NumberValue);
    }
    return String.valueOf(op1).compareTo(String.valueOf(op2));
  }

  private static boolean _evaluateEqualOrNotOperationInCollection(String operand,
                                                                  Object firstOperand,
                                                                  Object secondOperand)
  {
    boolean result = false;
    if (operand.equals(OP_EQUAL))
      result = _evaluateEqualOperationInCollection(firstOperand, secondOperand);
    else if (operand.equals(OP_NOT))
      result = _evaluateNotOperationInCollection(firstOperand, secondOperand);
    return result;
  }

  /**
   * Returns true at the first element that compares equal; an empty collection yields false.
   */
  private static boolean _evaluateEqualOperationInCollection(Object firstOperand,
                                                             Object secondOperand)
  {
    Collection<Object> c = _generateCollectionFromOperand(firstOperand);
    for (Object o : c) {
      if (_evaluateOperations(OP_EQUAL, compare(o, secondOperand))) {
        return true;
      }
    }
    return false;
  }

  private static boolean _evaluateNotOperationInCollection(Object firstOperand,
                                                           Object secondOperand)
  {
    // Starts as true, so an empty collection satisfies not; the first element that compares equal
    // turns the result to false.
    boolean result = true;
    Collection<Object> c = _generateCollectionFromOperand(firstOperand);
    for (Object o : c) {
      if (!_evaluateOperations(OP_NOT, compare(o, secondOperand))) {
        result = false;
        break;
      }
    }
    return result;
  }

  private static boolean _evaluateContainsOperationInCollection(Collection<Object> c,
                                                                Object other)
  {
    // Matching is by substring of toString, so "ab" is contained in a collection holding "cab".
    String testString = other.toString();
    for (Object obj : c) {
      if (obj.toString().indexOf(testString) > -1)
        return true;
    }
    return false;
  }

  /**
   * The checks run in sequence and later ones overwrite earlier ones. A String becomes a
   * one-element list, and any value that is not an array, Collection or String becomes an empty
   * list, so contains on such a value returns false.
   */
  private static Collection<Object> _generateCollectionFromOperand(Object operand)
  {
    Collection<Object> collection = null;
    if (operand.getClass().isArray()) {
      collection = Arrays.asList((Object[])operand);
    }
    if (operand instanceof Collection) {
      collection = (Collection<Object>)operand;
    }
    if (operand instanceof String)
    {
      collection = new ArrayList<Object>();
      collection.add(operand.toString());
    }
    if (collection == null) {
      collection = Collections.emptyList();
    }

    return collection;
  }


  public static boolean contains(Object firstOperand, Object secondOperand)
  {
    if (firstOperand != null && secondOperand != null)
    {
      Collection<Object> collectionFirstOperand = _generateCollectionFromOperand(firstOperand);
      return _evaluateContainsOperationInCollection(collectionFirstOperand, secondOperand);
    }
    return false;
  }


  /**
   * Maps the sign of a compare result to a boolean, so equal, not, more and less test zero,
   * non-zero, positive and negative; any other operator yields false.
   */
  private static boolean _evaluateOperations(String operator,
                                             int result)
  {
    if (OP_EQUAL.equals(operator))
      return result == 0;
    if (OP_NOT.equals(operator))
      return result != 0;
    if (OP_MORE.equals(operator))
      return result > 0;

    if (OP_LESS.equals(operator))
      return result < 0;

    return false;
  }
}
