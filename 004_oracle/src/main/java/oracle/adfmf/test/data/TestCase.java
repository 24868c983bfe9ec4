/*
 * Holds one test's name, comment and two arrays of name/value pairs used as its preconditions and
 * postconditions. Each setter stores the reference it is given, and each getter returns that same
 * array, so changes made through it show up here.
 */
package oracle.adfmf.test.data;

import oracle.adfmf.framework.contract.adf.NameValuePair;

public class TestCase {
  public String getComment() {
    return comment;
  }
  public String getName() {
    return name;
  }
  public NameValuePair[] getPostconditions() {
    return postconditions;
  }
  public NameValuePair[] getPreconditions() {
    return preconditions;
  }
  public void setComment(String value) {
    this.comment = value;
  }
  public void setName(String value) {
    this.name = value;
  }
  public void setPostconditions(NameValuePair[] value) {
    this.postconditions = value;
  }
  public void setPreconditions(NameValuePair[] value) {
    this.preconditions = value;
  }

  protected String comment;
  protected String name;
  protected NameValuePair[] postconditions;
  protected NameValuePair[] preconditions;
}
