package oracle.adfmf.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import oracle.adfmf.framework.exception.AdfException;

import org.junit.jupiter.api.Test;

/**
 * Bundle messages with arguments, and the failures made from them.
 */
public class UtilityTest
{
  @Test
  public void bundleMessageWithArguments()
  {
    assertEquals("The feature Approvals does not exist.",
                 Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11126", "Approvals"));
    assertEquals("The connection EBSRestConn does not exist. Known connections: A, B",
                 Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11131",
                                           new Object[] { "EBSRestConn", "A, B" }));
    // the app looks for this text in failed web service calls
    assertEquals(true, Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40086")
                              .startsWith("HTTP Status Code 401 Unauthorized:"));
    // a missing id or bundle gives the id
    assertEquals("ADF-MF-99999", Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-99999"));
    assertEquals("X", Utility.getResourceString("no.such.Bundle", "X"));

    AdfException e = new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11134",
                                      new Object[] { "my.Bundle" });
    assertEquals("The resource bundle my.Bundle could not be found.", e.getMessage());
    assertEquals("ERROR", e.getSeverity());
  }
}
