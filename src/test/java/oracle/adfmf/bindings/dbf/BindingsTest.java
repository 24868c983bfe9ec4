/*
 * Starts the application once as a user, moves it into the feature, and then works with that
 * feature's binding context on the test thread. The tests call bean data control methods by name,
 * and read and write attribute bindings, execute method actions, and page an iterator and a tree
 * binding of two page definitions. They check each result against what the bean methods report.
 */
package oracle.adfmf.bindings.dbf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import oracle.adfmf.bindings.iterator.BasicIterator;
import oracle.adfmf.dc.bean.ConcreteJavaBeanDataControlAdapter;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Pages;

/**
 * The app's bean data controls and the bindings of its page definitions, in the Approvals feature
 * of the app started by the container stand-in against the server stand-in.
 */
public class BindingsTest {
  private static final String APPROVALS = "oracle.apps.fnd.mobile.approvals.Approvals";
  private static Pages p;

  @BeforeAll
  static void start() throws Exception {
    // Pages starts the application with a user name and password. Every test in the class shares
    // this one instance, which stop shuts down.
    p = new Pages("JROE", "welcome2");
    // Moving into the feature makes its feature context exist before any test looks it up by id.
    p.c.command("goto " + APPROVALS);
  }

  @AfterAll
  static void stop() {
    p.stop();
  }

  /**
   * Attaches the feature's context to the calling thread before its binding context is returned,
   * so the binding and data control calls that follow run against that feature.
   */
  private static AmxBindingContext context() {
    EmbeddedFeatureContext efc =
      (EmbeddedFeatureContext)EmbeddedFeatureContextManager.getInstance().getFeatureContext(APPROVALS);
    efc.threadAttach();
    return efc.getBindingContext();
  }

  /**
   * Calls a data control method by name, giving each argument a positional name and the type
   * String. For example, invoke(dc, "m", "a", "b") passes the names p0 and p1 and the types String
   * and String.
   */
  private static Object invoke(String dc, String method, Object... args) throws Exception {
    String[] names = new String[args.length];
    Class[] types = new Class[args.length];
    for (int i = 0; i < args.length; i++) {
      names[i] = "p" + i;
      types[i] = String.class;
    }
    return AdfmfJavaUtilities.invokeDataControlMethod(dc, null, method, Arrays.asList(names),
                                                      Arrays.asList(args), Arrays.asList(types));
  }

  @Test
  public void invokeDataControlMethodCreatesTheDataControlAndReturnsTheResult() throws Exception {
    AmxBindingContext ctx = context();
    // This first call also creates the data control, which is why it can be found by id on the
    // next line.
    invoke("MessageAppDC", "setMessageDetails", "ERROR", "hello", "true", "-");
    assertTrue(ctx.getDataControlById("MessageAppDC") instanceof ConcreteJavaBeanDataControlAdapter);
    assertEquals("hello", invoke("MessageAppDC", "getMsgText"));
  }

  @Test
  public void attributeAndMethodActionBindingsReadWriteAndExecute() throws Exception {
    AmxBindingContainer bc = context().setCurrentBindingContainer("/respond.amx");
    invoke("MessageAppDC", "setMessageDetails", "ERROR", "first", "true", "-");

    AmxAttributeBinding msgText = (AmxAttributeBinding)bc.get("msgText");
    assertEquals("first", msgText.getInputValue());
    // The value written through the binding is read back by calling the bean's getter directly,
    // which shows the write reached the bean.
    msgText.setInputValue("second");
    assertEquals("second", invoke("MessageAppDC", "getMsgText"));

    ((AmxMethodActionBinding)bc.get("reset")).execute();
    assertEquals("", msgText.getInputValue());
    assertEquals("false", invoke("MessageAppDC", "getMsgRendered"));
  }

  @Test
  public void iteratorAndTreeBindingsPageTheWorklist() throws Exception {
    AmxBindingContext ctx = context();
    // The application-scope value is set before the binding container is made current and
    // refreshed, so the refresh can see it.
    AdfmfJavaUtilities.setELValue("#{applicationScope.ApprovalTypeInternalName}", "OPEN_NOTIFICATIONS_KEY");
    AmxBindingContainer bc = ctx.setCurrentBindingContainer("/notifications.amx");
    ((AmxMethodActionBinding)bc.get("refresh")).execute();

    BasicIterator rows = ((AmxIteratorBinding)bc.get("notificationsIterator")).getIterator();
    // The log is passed as the failure message, so a wrong row count shows what the application
    // logged.
    assertEquals(4, rows.getTotalRowCount(), p.log.toString());
    // Index 2 is the third of the four rows, and the attribute read next comes from that row.
    rows.setCurrentIndex(2);
    assertEquals(2, rows.getCurrentIndex());
    Object subject = rows.getAttributeValue("subject");
    assertTrue(subject != null && subject.toString().length() > 0);

    AmxCollectionModel model = (AmxCollectionModel)((AmxTreeBinding)bc.get("notifications")).getCollectionModel();
    String json = String.valueOf(model.toJSON());
    // The subject of the current row must appear in the JSON of the tree's collection model, which
    // links the iterator rows to the tree binding.
    assertTrue(json.contains(subject.toString()), json);
  }
}
