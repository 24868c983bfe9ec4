/*
 * Parses command-line switches against a fixed set of Option objects, fills in their values, and
 * checks each option's occurrence limits. The constructor builds a lookup map and an ordered list
 * of short names. parse() walks argv and stores values on the matching Option objects, then calls
 * getValidationErrors(). That method runs each option's validate() and collects the failures. When
 * asked to, parse() then prompts on the console for options that had too few occurrences. usage()
 * prints the registered options in the order they were given.
 */
package oracle.adfmf.util.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.cli.exception.InvalidOptionException;
import oracle.adfmf.util.cli.exception.OptionNotFoundException;

public class CommandLineArguments
{
  public CommandLineArguments(Option[] options)
  {
    // Each option is stored under four keys: the short name, "-" plus the short name, the long
    // name and "--" plus the long name, so lookups accept any of these forms.
    oMap   = new HashMap(options.length);
    sNames = new ArrayList(options.length);
    for (int o=0; o < options.length; o++)
    { 
      String s = options[o].getShortName();
      String l = options[o].getLongName();
      // An empty short name is rejected because the short name is the key that validation and
      // usage() iterate over.
      if (Utility.isEmpty(s))
        throw new oracle.adfmf.framework.exception.IllegalArgumentException(); // TODO: Message needed here
      else
        sNames.add(s);
      oMap.put(s,       options[o]);
      oMap.put("-"+s,   options[o]);
      oMap.put(l,       options[o]);
      oMap.put("--"+l,  options[o]);
    }
  }

  public Option getOption(String shortOrLongName)
  {
    return getOption(shortOrLongName, false);
  }

  public Option getOption(String shortOrLongName, boolean promptIfNeedBe)
  {
    // The name must match a key exactly; an unknown name yields null.
    Option o=(Option)oMap.get(shortOrLongName);
    if (promptIfNeedBe)
      promptForOption(o);
    return o;
  }

  public AdfException[] getValidationErrors()
  {
    List errors=new ArrayList();
    for (Iterator ki=sNames.iterator();ki.hasNext();)
    {
      String s=(String)ki.next();
      Option o=getOption(s);
      try
      {
        o.validate();
      }
      catch (AdfException e)
      {
        errors.add(e);
      }
      catch (Throwable t)
      {
        errors.add(new AdfException(t, "ERROR"));
      }
    }
    // Returns null rather than an empty array when every option is valid, so callers test for
    // null.
    return (AdfException[])(errors.size() > 0? errors.toArray(new AdfException[errors.size()]) : null);
  }

  public boolean parse(String[] argv, boolean askIfMissing) throws Exception
  {
    AdfException[] errors = null;
    for (int i=0; i < argv.length; i++) // Scan content of command line for supported switches
    {
      // Tokens without a leading dash are skipped, and so are dashed tokens that match no key. For
      // example, with an option "f" that needs an argument, {"-f","a.txt","x"} stores "a.txt" on f
      // and ignores "x".
      if (!(argv[i].startsWith("-") || argv[i].startsWith("--")))
        continue;
      Option o = (Option)oMap.get(argv[i]);
      if (o!=null)
        if (o.isArgumentRequired())
        {
          if ((i+1) >= argv.length)
            throw new InvalidOptionException(o);
          else
          {
            // The next token is consumed as the value even if it starts with a dash.
            i++;
            o.setArg(argv[i]);
          }
        }
        else
          o.setArg();
    }

    errors=getValidationErrors();

    if (askIfMissing && (errors != null))
      for (int e=0; e < errors.length; e++)    // Identify missing options
        if (errors[e] instanceof OptionNotFoundException)
          promptForOption(((OptionNotFoundException)errors[e]).getOption());

    // Returns true only when no prompting was requested and validation found no errors; with
    // askIfMissing set the result is always false, even after prompts succeed.
    return (!askIfMissing) && (errors == null);
  }

  public void promptForOption(Option o)
  {
    promptForOption(o, o.getMinOccurrence());
  }

  public void promptForOption(Option o, int minNeeded)
  {
    // Prompts from the current occurrence count up to the larger of minNeeded and the option's
    // minimum; for example, with a minimum of 2 and one value already set, it asks once. A null
    // answer from ask() is added as a value.
    for (int i=o.getNumberOfOccurrences(); i < Math.max(minNeeded, o.getMinOccurrence()); i++)
      o.setArg(ask(o.getDescription()));
  }

  public String usage(String app, String description, String[] argv)
  {
    StringBuilder buf = new StringBuilder(1024);
    String        nl  = System.getProperty("line.separator");

    buf.append("usage: ");
    buf.append(app);
    if (!Utility.isEmpty(description))
      {
        buf.append(" -- ");
        buf.append(description);
      }
    buf.append(nl);

    for (int i = 0; i < sNames.size(); i++)
    {
      String s = (String)sNames.get(i);
      buf.append(oMap.get(s).toString());
      buf.append(nl);
    }
    return buf.toString();
  }

  protected String ask(String question)
  {
    // The reader is static and created lazily, so every instance shares one buffered reader over
    // System.in.
    if (stdin == null)
      stdin = new BufferedReader(new InputStreamReader(System.in));
    String         buf = null;
    try
    {
      // Repeats the question until a non-empty line is read or input ends (null is then returned);
      // after an IOException the last value read, possibly null, is returned.
      do 
      {
        System.out.print(question);
        buf = stdin.readLine();
      } 
      while (buf != null && Utility.isEmpty(buf));
    }
    catch (IOException ioe) { System.err.println("Error: " + ioe); };
    return buf;
  }

  /**
   * Maps all four name forms to the same Option instance.
   */
  protected HashMap oMap;
  /**
   * Short names in constructor order; this list drives validation order and the usage listing.
   */
  protected List    sNames;
  private static BufferedReader stdin;
}
