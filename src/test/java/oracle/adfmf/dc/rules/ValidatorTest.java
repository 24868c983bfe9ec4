/*
 * Builds validators from the PERSDEF metadata and checks which values they accept and how they
 * word a rejection. start finds the current feature's id once, from the reply to the "features"
 * command. Each validators call attaches that feature's context, creates a ValidationManager,
 * parses PERSDEF and returns the validation children of one attribute. ValidatorFactory turns one
 * child into a Validator, and passes applies its inverse flag.
 */
package oracle.adfmf.dc.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.util.XmlAnyDefinition;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Pages;

/**
 * The validators of a persdef attribute, built by the factory from their metadata, accept good
 * values and reject bad ones with the framework's message (in a feature of the app started by the
 * container stand-in, where their values are resolved).
 */
public class ValidatorTest {
  /**
   * comment allows at most 5 characters. amount must lie between 1 and 100 and, because its list
   * is inverse, must not be 13.
   */
  private static final String PERSDEF =
    "<PDefViewObject xmlns:validation=\"http://xmlns.oracle.com/adfm/validation\">" +
    "<PDefAttribute Name=\"comment\">" +
    "<validation:LengthValidationBean OnAttribute=\"comment\" CompareType=\"LESSOREQUALTO\" CompareLength=\"5\"/>" +
    "</PDefAttribute>" +
    "<PDefAttribute Name=\"amount\">" +
    "<validation:RangeValidationBean OnAttribute=\"amount\" MinValue=\"1\" MaxValue=\"100\"/>" +
    "<validation:ListValidationBean OnAttribute=\"amount\" Inverse=\"true\">" +
    "<validation:ListValue Value=\"13\"/></validation:ListValidationBean>" +
    "</PDefAttribute></PDefViewObject>";

  private static String featureId;

  @BeforeAll
  static void start() throws Exception {
    // The group captures the run of non-space characters after "current: " in the reply.
    Matcher m = Pattern.compile("current: (\\S+)").matcher(new Pages().c.command("features"));
    assertTrue(m.find());
    featureId = m.group(1);
  }

  private List validators(String attr) {
    ((EmbeddedFeatureContext)EmbeddedFeatureContextManager.getInstance().getFeatureContext(featureId)).threadAttach();
    new ValidationManager(); // registers the validators
    XmlAnyDefinition persdef = XmlAnyDefinition.loadXmlFromStream(
      "test", new ByteArrayInputStream(PERSDEF.getBytes(StandardCharsets.UTF_8)), "PDefViewObject");
    // Children come back in document order, so for amount index 0 is the range validator and index
    // 1 is the list validator.
    return persdef.getChildDefinition("PDefAttribute", "Name", attr).getChildDefinitions("validation:", 1);
  }

  private boolean passes(Validator v, Object value) {
    // XOR with the inverse flag. For the inverse list, 13 is in the list, so true != true gives
    // false (rejected); 12 gives false != true, which is true (accepted).
    return v.validateValue(value) != v.getInverse();
  }

  @Test
  public void lengthRejectsLongText() {
    Validator length = ValidatorFactory.createValidator((XmlAnyDefinition)validators("comment").get(0));
    assertTrue(passes(length, "short"));
    // "short" has exactly 5 characters and passes LESSOREQUALTO; "too long" has 8 and fails.
    assertFalse(passes(length, "too long"));
    assertEquals("The value too long of comment is not valid.", length.createException("too long").getMessage());
  }

  @Test
  public void rangeAndListRejectOutsideValues() {
    List vs = validators("amount");
    Validator range = ValidatorFactory.createValidator((XmlAnyDefinition)vs.get(0));
    Validator list = ValidatorFactory.createValidator((XmlAnyDefinition)vs.get(1));
    assertTrue(passes(range, 100));
    // 100 is on the upper bound and passes, while 100.5 is above it and 0 is below the minimum of
    // 1.
    assertFalse(passes(range, 100.5));
    assertFalse(passes(range, 0));
    assertTrue(passes(list, 12));
    assertFalse(passes(list, 13));
  }
}
