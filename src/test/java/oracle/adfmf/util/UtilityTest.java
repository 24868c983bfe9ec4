package oracle.adfmf.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Bundle messages with arguments.
 */
public class UtilityTest
{
  @Test
  public void bundleMessageWithArguments()
  {
    assertTrue(Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11131",
                                         new Object[] { "EBSRestConn", "A, B" }).matches(".*EBSRestConn.*A, B.*"));
    // the app looks for this text in failed web service calls
    assertTrue(Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40086")
                      .startsWith("HTTP Status Code 401 Unauthorized:"));
    // a missing id or bundle gives the id
    assertEquals("ADF-MF-99999", Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-99999"));
    assertEquals("X", Utility.getResourceString("no.such.Bundle", "X"));
  }
}
