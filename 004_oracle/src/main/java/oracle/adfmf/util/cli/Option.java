/*
 * Describes one command-line option: its short and long names, an optional argument name, a
 * description, the allowed occurrence range, a default value and the values collected so far.
 * Parsing code appends values with setArg(). validate() compares the count of values against the
 * minimum and maximum. The getters return the default value in place of a missing or empty value.
 * An option with no argument name is a flag: setArg() records "True", and unless another default
 * is supplied the default is "False".
 */
package oracle.adfmf.util.cli;

import java.util.ArrayList;
import java.util.List;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.cli.exception.OptionNotFoundException;
import oracle.adfmf.util.cli.exception.TooManyOccurrenceException;

public class Option
/*
  Describe a command line option or switch
*/
{
  public Option(String shortName, String longName, String name, String description)
  {
    // With the shorter constructors the option may appear 0 to 1 times and has no default, apart
    // from the flag case below.
    this(shortName, longName, name, description, 0, 1, null);
  }

  public Option(String shortName, String longName, String name, String description, int minOccurrence)
  {
    this(shortName, longName, name, description, minOccurrence, 1, null);
  }

  public Option(String shortName, String longName, String name, String description, int minOccurrence, int maxOccurrence)
  {
    this(shortName, longName, name, description, minOccurrence, maxOccurrence, null);
  }

  public Option(String shortName, String longName, String name, String description, int minOccurrence, int maxOccurrence, String defaultValue)
  {
    this.shortName     = shortName;
    this.longName      = longName;
    this.name          = name;
    this.description   = description;
    this.minOccurrence = minOccurrence;
    this.maxOccurrence = maxOccurrence;
    this.defaultValue  = defaultValue;
    occurrences        = new ArrayList();
    clientData         = null;

    // The flag default is set only here, so a later setArgName() call does not change it.
    if (Utility.isEmpty(name) && Utility.isEmpty(defaultValue))
      this.defaultValue = "False";
  }

  public String getArg()
  {
    return getArg(0);
  }

  public String getArg(int occurrence)
  { 
    String v = occurrence < occurrences.size()? (String)occurrences.get(occurrence) : null;
    // An index past the end and an empty stored value both fall back to defaultValue, which may be
    // null.
    return Utility.isEmpty(v)? defaultValue : v;
  }

  public String[] getArgs()
  {
    // Returns the raw values without substituting the default.
    return (String[])(occurrences.toArray(new String[occurrences.size()]));
  }

  public int getMaxOccurrence()
  {
    return maxOccurrence;
  }

  public int getMinOccurrence()
  {
    return minOccurrence;
  }

  public String getDefaultValue()
  {
    return defaultValue;
  }

  public String getDescription()
  {
    return description;
  }

  public String getLongName()
  {
    return longName;
  }

  public int getNumberOfOccurrences()
  {
    return occurrences.size();
  }

  public String getFlattenArg(String delimiter)
  {
    StringBuilder buf = new StringBuilder();
    int oc = occurrences.size();

    for (int i=0; i < oc; i++)
    {
      if (i > 0)
        buf.append(delimiter);
      // getArg() replaces empty values with the default; for example, values {"a","","b"} with
      // default "x" and delimiter "," give "a,x,b".
      buf.append(getArg(i));
    }

    return buf.toString();
  }

  public String getShortName()
  {
    return shortName;
  }

  public boolean isSet()
  {
    return (occurrences.size() > 0);
  }

  public boolean isArgumentRequired()
  {
    // An argument is required exactly when an argument name is set; parse then consumes the
    // following token.
    return !Utility.isEmpty(name);
  }

  public void setArg()
  {
    setArg("True");
  }

  public void setArg(String v)
  {
    // setArg() does not check maxOccurrence; an excess is reported only by validate().
    occurrences.add(v);
  }

  public void setArgName(String name)
  {
    this.name = name;
  }

  public void setDefaultValue(String defaultValue)
  {
    this.defaultValue = defaultValue;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public void setMaxOccurrence(int maxOccurrence)
  {
    this.maxOccurrence = maxOccurrence;
  }

  public void setMinOccurrence(int minOccurrence)
  {
    this.minOccurrence = minOccurrence;
  }

  public void validate()
  {
    // The minimum is checked first, so a count that breaks both limits reports
    // OptionNotFoundException.
    if (occurrences.size() < minOccurrence)
      throw new OptionNotFoundException(this);
    if (occurrences.size() > maxOccurrence)
      throw new TooManyOccurrenceException(this);
  }

  public String toString()
  {
    StringBuilder buff = new StringBuilder(256);

    // Yields text such as " -v  or --verbose [may appear 0 to 1 times] default value = 'False' --
    // Verbose output".
    buff.append(" -" + shortName + " ");
    buff.append(" or --" + longName + " ");
    buff.append("[may appear " + minOccurrence + " to " + maxOccurrence + " times] ");
    if (getDefaultValue() != null)
      buff.append("default value = '" + getDefaultValue() + "' ");

    if (!Utility.isEmpty(description))
    {
      buff.append("-- ");
      buff.append(description);
    }
    return buff.toString();
  }

  public Object getClientData() {
    return clientData;
  }

  public void setClientData(Object data) {
    this.clientData = data;
  }

  protected String shortName;
  protected String longName;
  protected String description;
  protected String name;

  protected int    maxOccurrence, minOccurrence;
  protected List   occurrences;
  protected String defaultValue;
  /**
   * Opaque value for callers; nothing in this class reads it.
   */
  protected Object clientData;
}
