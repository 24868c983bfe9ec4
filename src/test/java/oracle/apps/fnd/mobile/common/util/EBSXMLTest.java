/*
 * Checks EBSXML, which maps a server reply onto beans. Each child element of a row is matched to a
 * bean property through the framework's Introspector, and the element text is converted to that
 * property's type. The second test reads the error text out of an error reply.
 */
package oracle.apps.fnd.mobile.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * EBSXML fills beans from a server reply through the framework's Introspector.
 */
public class EBSXMLTest {

  /** A row bean; element names match its properties whatever their case or prefix. */
  public static class Row {
    /**
     * The three property types let the test check conversion to String, Integer and BigDecimal.
     */
    private String subject;
    private Integer notificationId;
    private BigDecimal amount;

    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }
    public Integer getNotificationId() { return notificationId; }
    public void setNotificationId(Integer notificationId) { this.notificationId = notificationId; }
    public BigDecimal getAmount() { return amount; }
    public void setAmount(BigDecimal amount) { this.amount = amount; }
  }

  @Test
  public void fillsOneBeanPerRow() throws Exception {
    // The first row uses a wf: prefix on AMOUNT and adds an UNKNOWN element that no property
    // matches; the second row has an empty AMOUNT.
    String reply =
      "<response><NOTIFICATIONS count=\"2\">" +
      "<ROW><SUBJECT>Approve PO 7</SUBJECT><NOTIFICATIONID>101</NOTIFICATIONID>" +
      "<wf:AMOUNT>12.50</wf:AMOUNT><UNKNOWN>x</UNKNOWN></ROW>" +
      "<ROW><SUBJECT>Expense</SUBJECT><NOTIFICATIONID>102</NOTIFICATIONID><AMOUNT></AMOUNT></ROW>" +
      "</NOTIFICATIONS></response>";
    // NOTIFICATIONS names the list element and ROW names the element of each bean.
    EBSXML<Row> xml = new EBSXML<Row>(reply, "NOTIFICATIONS", "ROW", Row.class);
    List<Row> rows = new ArrayList<Row>();
    // The beans are added to the list passed in, one per ROW.
    xml.EBSListXMLToListBean(rows);

    assertEquals(2, xml.getRowCount());
    assertEquals(2, rows.size());
    assertEquals("Approve PO 7", rows.get(0).getSubject());
    assertEquals(Integer.valueOf(101), rows.get(0).getNotificationId());
    // The prefixed wf:AMOUNT still fills amount, and the BigDecimal keeps the scale of 12.50.
    assertEquals(new BigDecimal("12.50"), rows.get(0).getAmount());
    assertEquals(Integer.valueOf(102), rows.get(1).getNotificationId());
    // The empty AMOUNT element leaves the property null instead of failing to convert.
    assertNull(rows.get(1).getAmount());
  }

  @Test
  public void errorTextOfAReply() throws Exception {
    // The ERROR and lower-case error texts are joined with a space, giving Session expired Sign in
    // again, while the STATUS value is left out.
    assertEquals("Session expired Sign in again",
                 new EBSXML<Row>("<response><ERROR>Session expired</ERROR><STATUS>E</STATUS><error>Sign in again</error></response>")
                   .EBSXMLToError());
  }
}
