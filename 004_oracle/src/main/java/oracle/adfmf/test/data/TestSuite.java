/*
 * Groups an array of TestCase entries under a suite name, comment and class name. Setters keep the
 * given references without copying or checking, and the fields are protected so subclasses can
 * reach them.
 */
package oracle.adfmf.test.data;

public class TestSuite {
  public String getClassname() {
    return classname;
  }
  public String getComment() {
    return comment;
  }
  public String getName() {
    return name;
  }
  public TestCase[] getTest() {
    return test;
  }
  public void setClassname(String value) {
    this.classname = value;
  }
  public void setComment(String value) {
    this.comment = value;
  }
  public void setName(String value) {
    this.name = value;
  }
  public void setTest(TestCase[] value) {
    this.test = value;
  }

  protected String classname;
  protected String comment;
  protected String name;
  protected TestCase[] test;
}
