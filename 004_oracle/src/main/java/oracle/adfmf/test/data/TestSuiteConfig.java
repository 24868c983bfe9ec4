/*
 * Holds a named, versioned set of TestCaseConfig entries with a comment, as plain fields that are
 * set and read through accessors.
 */
package oracle.adfmf.test.data;

public class TestSuiteConfig {
  public String getComment() {
    return comment;
  }
  public String getName() {
    return name;
  }
  public TestCaseConfig[] getTest() {
    return test;
  }
  public String getVersion() {
    return version;
  }
  public void setComment(String value) {
    this.comment = value;
  }
  public void setName(String value) {
    this.name = value;
  }
  public void setTest(TestCaseConfig[] value) {
    this.test = value;
  }
  public void setVersion(String value) {
    this.version = value;
  }

  /**
   * A new instance starts with this placeholder comment and version "1.0" until the setters
   * replace them, while name and test start as null.
   */
  protected String comment = "<required field>";
  protected String name;
  protected TestCaseConfig[] test;
  protected String version = "1.0";
}
