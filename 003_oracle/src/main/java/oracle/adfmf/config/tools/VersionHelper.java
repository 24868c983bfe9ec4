package oracle.adfmf.config.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.adfmf.config.client.ConfigConstant;
import oracle.adfmf.config.client.handler.AppManifestConfiguration;
import oracle.adfmf.config.util.CompareAction;
import oracle.adfmf.config.util.CopyAction;
import oracle.adfmf.config.util.DirectoryWalker;
import oracle.adfmf.framework.api.JSONBeanSerializationHelper;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.cli.CommandLineArguments;
import oracle.adfmf.util.cli.Option;

/**
 * Command-line tool with four commands, chosen by the number given to option "c": cleanup,
 * extract, compare and compress. Each command reads its source and destination trees from options
 * "s" and "d".
 */
public class VersionHelper 
{
  public VersionHelper()
  {
    super();
    in = new BufferedReader(new InputStreamReader(System.in));
    out = System.out;
  }
  
  
  /**
   * Copy the source to the destination and remove the localized resources of
   * the languages that are not to be kept.
   */
  public void cleanup(CommandLineArguments cli)
  {
     // Each step below has its own try block, so one failing step does not stop the later ones. If
     // the copy fails, the later steps still run against whatever is in dst.
     File src = new File(cli.getOption(OPTION_SRC, true).getArg());
     File dst = new File(cli.getOption(OPTION_DST, true).getArg());
     // Languages to keep are joined into one space-separated string. A name is kept if it occurs
     // anywhere in that string, so with "en-US fr" a directory "en" is also kept.
     String languages = cli.getOption(OPTION_LANGUAGE, true).getFlattenArg(" ");
     long cleaned = 0L;
     
     try
     {
       Utility.copy(src, dst);
     }
     catch (Throwable t)
     {
       t.printStackTrace();
     }
     
     try
     {
       boolean skipMap = Utility.isTrueOrYes(cli.getOption(OPTION_MAP, true).getArg());

       if (skipMap)
       {
        //Delete the thematicMap directory
        File dd = new File(dst.getAbsolutePath() + "/www/js/thematicMap");
        // Counted before deleting, because the listing is gone afterwards. This counts only the
        // direct entries of the directory. If it does not exist, list() returns null and the
        // NullPointerException is caught below.
        int c = dd.list().length;
        Utility.delete(dd);
        cleaned += c;    
       }
     }
     catch (Throwable t)
     {
       t.printStackTrace();
     }
     
          
     try
     {
       String[] language = null;

       //Delete the iOS language files
       language = getMatchingDirectories(dst, "..\\.lproj",
                                         "([a-z,A-Z][a-z,A-Z])(.*)",
                                         1);
       for (int i=0; i<language.length; i++)
       {
        // Null entries are names the display pattern did not match; they are left alone.
        if (language[i] != null)
        {
          if (languages.indexOf(language[i]) == -1)
          {
            //Delete this language directory
             File dd = new File(dst.getAbsolutePath() + ConfigConstant.FILE_PATH_SEPARATOR + language[i] + ".lproj");
             Utility.delete(dd);
             cleaned ++;
          }
        }
       }
       
       //Delete the iOS language files, but for the new naming scheme. i.e. en-US.lproj
       language = getMatchingDirectories(dst, "..-.*\\.lproj",
                                         "([a-z,A-Z][a-z,A-Z]-.*).lproj",
                                         1);
       for (int i=0; i<language.length; i++)
       {
        if (language[i] != null)
        {
          if (languages.indexOf(language[i]) == -1)
          {
            //Delete this language directory
             File dd = new File(dst.getAbsolutePath() + ConfigConstant.FILE_PATH_SEPARATOR + language[i] + ".lproj");
             Utility.delete(dd);
             cleaned ++;
          }
        }
       }
     }
     catch (Throwable t)
     {
       t.printStackTrace();
     }          
         
     
     try
     {
       String[] language = null;
       File jsdir = new File(dst.getAbsolutePath() + "/www/js/resource/");

       // Group 0 is the whole match, so the base name is included. For example, "messages_fr.js"
       // yields "messages_fr", which is also the name rebuilt with ".js" below; the language is the part
       // after the last "_". Files without an
       // "_xx" suffix yield null and are always kept. If the directory is missing, the array is
       // null and the NullPointerException is caught below.
       language = getMatchingDirectories(jsdir, ".*\\.js", "(.*)_([a-z,A-Z][a-z,A-Z])", 0);
       for (int i=0; i<language.length; i++)
       {
        if (language[i] != null)
        {
          if (languages.indexOf(language[i].substring(language[i].lastIndexOf('_') + 1)) == -1)
          {
            //Delete this language file
             File dd = new File(jsdir.getAbsolutePath() + ConfigConstant.FILE_PATH_SEPARATOR + language[i] + ".js");
             Utility.delete(dd);
             cleaned ++;
          }
        }
      }
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }          
         
     
    try
    {
      String[] language = null;
      File jsdir = new File(dst.getAbsolutePath() + "/www/js/toolkit/resource/");

      language = getMatchingDirectories(jsdir, ".*\\.js", "(.*)_([a-z,A-Z][a-z,A-Z])", 0);
      for (int i=0; i<language.length; i++)
      {
        if (language[i] != null)
        {
          if (languages.indexOf(language[i].substring(language[i].lastIndexOf('_') + 1)) == -1)
          {
            //Delete this language file
            File dd = new File(jsdir.getAbsolutePath() + ConfigConstant.FILE_PATH_SEPARATOR + language[i] + ".js");
            Utility.delete(dd);
            cleaned ++;
          }
        }
      }
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }          
      
    System.out.println("   Cleaned up "+cleaned+" files.");
  }

  /**
   * Compare two trees, generating a manifest file.
   * 
   * @param cli the command line options
   */
  public void compare(CommandLineArguments cli)
  {
    DirectoryWalker dw = new DirectoryWalker();
    CompareAction[] handler = new CompareAction[1];
    File src = new File(cli.getOption(OPTION_SRC, true).getArg());
    File dst = new File(cli.getOption(OPTION_DST, true).getArg());
    OutputStream out = null;
    FilePattern[] fp = null;
    
    try
    {
      // The file patterns depend on whether src holds a ".xcodeproj" entry. config must already be
      // loaded by readConfiguration, otherwise the NullPointerException is reported by the catch
      // below.
      xcodeProject = isXCodeProject(src);
      fp = xcodeProject ? config.xcodeExtensibleFiles : config.appExtensibleFiles;
      
      // The walker takes an array of actions, so the single action is held in a one-element array.
      // The dst tree is walked and compared against src.
      handler[0] = new CompareAction(src, dst);
      dw.walk(dst.getCanonicalPath(), fp, handler);
  
      try
      {
        // The report is written into the compared tree itself. compress later reads it from its
        // source tree.
        String amp = dst.getAbsolutePath()+"/adfmf-manifest.properties";
        
        out = new FileOutputStream(amp);
        handler[0].getReport().store(out, "src:"+src+" dst:"+dst);
        
        System.out.println("   Determined "+handler[0].sameCount()+" similar files and "+handler[0].diffCount()+" differences.");
        System.out.println("   Wrote "+amp);
      }
      finally
      {
        Utility.closeSilently(out);
      }
    } // try...
    catch (Throwable t)
    {
      System.err.println("   Error: "+t.getLocalizedMessage());
    } // catch...
  }
  
  
  /**
   * Compress the files in the source to the destination by removing those 
   * files that were not added, deleted or touched.  This operation is dependent 
   * on having results of a compare or extract action as seen by the existence 
   * of the adfmf-manifest.properties.
   * 
   * @param cli the command line arguments
   */
  public void compress(CommandLineArguments cli)
  {
    Properties  manifest = new Properties();
    FileInputStream fis = null;
    File src = new File(cli.getOption(OPTION_SRC, true).getArg());
    File dst = new File(cli.getOption(OPTION_DST, true).getArg());
    int copied = 0;
    int skipped = 0;
    
    try
    {
        try
        {
          // Needs the manifest written by compare or extract in src. If it is absent, the
          // FileNotFoundException is only printed, and the counts print as zero.
          fis = new FileInputStream(new File(src+"/adfmf-manifest.properties"));
          manifest.load(fis);
          Enumeration ke = manifest.keys();
          String fn = null;
          String json = null;
          AppManifestConfiguration amc = null;
          while (ke.hasMoreElements())
          {
            amc = null;
            fn = (String)ke.nextElement();
            // A missing value falls back to an empty JSON object. Its operation is then null, so
            // the entry is counted as skipped.
            json = manifest.getProperty(fn,"{}");          
            amc = (AppManifestConfiguration) JSONBeanSerializationHelper.fromJSON(AppManifestConfiguration.class, json);

            // Only entries marked "raw" are copied; every other entry is counted as skipped.
            if ("raw".equalsIgnoreCase(amc.getOperation()))
              {
                File sf = new File(src + ConfigConstant.FILE_PATH_SEPARATOR + fn);
                File df = new File(dst + ConfigConstant.FILE_PATH_SEPARATOR + fn);
  
                Utility.copy(sf, df);
                copied++;
              }
            else
            {
              skipped++;
            }
            
          }
          //Finally, copy over the adfmf-manifest.properties file
          Utility.copy(new File(src+"/adfmf-manifest.properties"), new File(dst+"/adfmf-manifest.properties"));
        } // try...
        catch (FileNotFoundException e)
        {
          e.printStackTrace();
        } // catch...
        finally
        {
          // Runs even after a failure, so the counts show how far the loop got.
          System.out.println("   Compressed " + (copied + skipped) + " files into "+copied);
          Utility.closeSilently(fis);
        } // finally...
    }
    catch (Throwable t)
    {
      System.err.println("   Error: "+t.getLocalizedMessage());
    } // catch...
  }
  
  
  /**
   * Extract the new/modified files from the source.
   * 
   * @param cli the command line options
   */
  public void extract(CommandLineArguments cli)
  {
    DirectoryWalker dw = new DirectoryWalker();
    CopyAction[] handler = new CopyAction[1];
    FilePattern[] fp = null;
    File src = new File(cli.getOption(OPTION_SRC, true).getArg());
    File dst = new File(cli.getOption(OPTION_DST, true).getArg());
    OutputStream out = null;
    
    try
    {
      xcodeProject = isXCodeProject(src);
      fp = xcodeProject ? config.xcodeExtensibleFiles : config.appExtensibleFiles;
      
      handler[0] = new CopyAction(src, dst);
      // Unlike compare, this walks src and copies matching files into dst, then writes the report
      // of copied files there.
      dw.walk(src.getCanonicalPath(), fp, handler);
  
      try
      {
        String amp = dst.getAbsolutePath()+"/adfmf-manifest.properties";
        
        out = new FileOutputStream(amp);
        handler[0].getReport().store(out, "source: " + src);
        
        System.out.println("   Extracted "+handler[0].getReport().size()+" files for the version.");
        System.out.println("   Wrote "+amp);
      }
      finally
      {
        Utility.closeSilently(out);
      }
    } // try...
    catch (Throwable t)
    {
      System.err.println("   Error: " + t.getLocalizedMessage());
    } // catch...
  }
  
  
  public static void main(String[] argv)
  {
     // The command number must agree with the *_COMMAND constants below. The default "-1" falls
     // through to "invalid command selected."
     Option[] opts = {new Option(OPTION_COMMAND, "cmd", "command", 
                                 "Command: 0: cleanup 1: extract 2: compare 3: compress", 1, 1, "-1"),
       new Option(OPTION_SRC, "src", "filename", "Location of the input source", 1, 1),
       new Option(OPTION_LANGUAGE, "langs", "languages", "List of the languages to keep", 1, 50),
       new Option(OPTION_MAP, "thematicMap", null, "Denotes to skip the theMaticMap directory", 0, 1),
       new Option(OPTION_DST, "dst", "filename", "Location of the output destination", 1, 1)
       };
    
    VersionHelper vh = new VersionHelper();
    CommandLineArguments cli = new CommandLineArguments(opts);
    Option opt = null;
    int cmd = -1;
    
    Utility.readLoggerConfig();
    
    try
    {
      //If the user does not provide any command line arguments, query for the answers
      if (argv.length == 0)
      {
        
        // The answer is split on whitespace only, so a path containing spaces becomes several
        // arguments.
        String line = vh.ask("Enter in the command line arguments.");
        StringTokenizer st = new StringTokenizer(line);
        argv = new String[st.countTokens()];
        for (int i = 0;i<argv.length; i++) argv[i] = st.nextToken();
      }

      // Parse errors are only printed. The second block still runs, and a missing required option
      // fails there.
      cli.parse(argv, false);
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }
    
    try
    {
      // Must come before the dispatch, because extract and compare read config.
      vh.readConfiguration();
      cmd = Integer.parseInt(cli.getOption(OPTION_COMMAND, true).getArg());
      opt = cli.getOption(OPTION_SRC, true);

      // Attaches a File to the source and destination options unless one is already set.
      if (opt.getClientData() == null)
      {
        opt.setClientData(new File(opt.getArg()));
      }
      
      opt = cli.getOption(OPTION_DST, true);
      if (opt.getClientData() == null)
      {
        opt.setClientData(new File(opt.getArg()));
      }
      
      switch (cmd)
      {
       case CLEANUP_VERSION_COMMAND:
         vh.cleanup(cli);
         break;
       case EXTRACT_VERSION_COMMAND:
         vh.extract(cli);
         break;
       case COMPARE_VERSIONS_COMMAND:
         vh.compare(cli);
         break;
       case COMPRESS_VERSION_COMMAND:
         vh.compress(cli);
         break;
       default:
         System.out.println("invalid command selected.");
         break;
      }
    }
    catch(Exception e)
    {
       e.printStackTrace();
    }
  }

  /**
   * Ask a question from the user and read back their response.  If the user does
   * not provide any information the question is asked again; at the end of the input null is returned.
   * 
   * @param question  the question to ask the user
   */
  protected String ask(String question)
  {
    String buf = null;
    
    try
    {
      // Repeats the question until a non-empty line is read or the input ends. After an
      // IOException, whatever was last read is returned.
      do
      {
        System.out.print(question);
        buf = in.readLine();
      } while (buf != null && Utility.isEmpty(buf));
    }
    catch (IOException ioe)
    {
      System.err.println("Error: " + ioe);
    }
    
    return buf;
  }


  protected void readConfiguration()
    throws Exception
  {
    InputStream ins = null;
    String json = null;

    try
    {
      // Tries the bare file name first, then the package-qualified path. Any failure, including a
      // parse of missing content, is rethrown as AdfException.
      ins = Utility.getLibraryConfigurationFile(CONFIG_PROPERTY_FILE_NAME);
      if (ins == null)
        ins = Utility.getLibraryConfigurationFile("oracle/adfmf/config/tools/"+CONFIG_PROPERTY_FILE_NAME);
      
      json = Utility.getResourceAsString(ins);
    }
    catch (Throwable t)
    {
      throw new AdfException(t, "ERROR");
    }
    finally
    {
      Utility.closeSilently(ins);
    }
    
    config = (Configuration) JSONBeanSerializationHelper.fromJSON(Configuration.class, json);
  }



  /**
   * Return a list of directories whose name matches the given pattern.
   *
   * @param top the top level directory
   * @param searchPattern a String pattern of the search
   * @param displayPattern a regex pattern of the search string
   * @param group an integer determining the regex group to use
   * @return a String array containing the directories.
   */
  protected String[] getMatchingDirectories(File top, String searchPattern, String displayPattern, int group)
  {
      
     // The search pattern must match the whole name, while the display pattern only needs to be
     // found within it. Names the display pattern misses become null, so the array keeps one slot
     // per listed name.
     Pattern dpattern = Pattern.compile(displayPattern);
     // Null when top is not a directory or cannot be read. Callers that index the result then
     // throw NullPointerException.
     String[] dir = top.list(new MatchNamePatternFilter(searchPattern));
      
     for (int i=0; dir != null && i<dir.length; i++)
      {
        Matcher m = dpattern.matcher(dir[i]);

        if (m.find())
        {
          dir[i] = m.group(group);
        }
        else dir[i] = null;
      }
    
    return dir;
  }
  
  
  protected String __getLanuageDirectories(File f)
  {
    String[] language = getMatchingDirectories(f, "..\\.lproj", "([a-z,A-Z][a-z,A-Z])(.*)", 1);
    // Each name is followed by one space. For example, "en" and "fr" give "en fr ".
    String languages = "";
    for (int i=0; i<language.length; i++)
    {
      languages += language[i];
      languages += " ";
    }
    
    return languages;
  }

  protected String[] promptForDirectories(File top, String message, String searchPattern, String displayPattern)
  {
    String[] dir = null;
    Pattern dpattern = Pattern.compile(displayPattern);
    Vector keep = new Vector();
    
    dir = top.list(new MatchNamePatternFilter(searchPattern));
    
    System.out.println(message);
    for (int i=0; i<dir.length; i++)
    {
      try
      {
        Matcher m = dpattern.matcher(dir[i]);
        String d = null;

        // The result of find() is not used. If a name does not match, group(1) throws
        // IllegalStateException, and that exception leaves the method, because only IOException is
        // caught.
        m.find();
        d = m.group(1);

        System.out.print("  "+d+" ... [y,n]: ");

        if (Utility.isTrueOrYes(in.readLine()))
          keep.add(d);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    
    return (String[])keep.toArray(new String[keep.size()]);
  }
  
  
  /**
   *  Prompt the user for a directory.
   *
   *  @param message the message to the user
   *  @param shouldExists a boolean determining if the directory should exist
   *  @param allowOverwrite a boolean determining if an existing directory may be overwritten
   *  @return a File object representing the directory
   *  @throws FileNotFoundException if the directory should exist but does not
   */
  protected File promptForDirectory(String message, 
                                    boolean shouldExists,
                                    boolean allowOverwrite)
      throws FileNotFoundException
    {
      String buf = null;
      File dir = null;

      buf = ask(message);
      dir = new File(buf);
      // When the directory must exist, a missing path or a plain file raises
      // FileNotFoundException.
      if (shouldExists)
      {
        if (!dir.exists() || !dir.isDirectory())
          throw new FileNotFoundException(buf);
      }
      else // should not exists
      {
        if (dir.exists())
        {
          // An existing plain file, or an existing directory when overwriting is not allowed, is
          // rejected outright. Otherwise the user must confirm.
          if ((!dir.isDirectory()) || (!allowOverwrite))
            throw new RuntimeException("Directory: " + dir + " exists.");
          else // ask them to override
          {
            buf = ask("Would you like to override "+dir+": ");
            if (!Utility.isTrueOrYes(buf))
              throw new RuntimeException("Directory: " + dir + " exists.");
            else
            {
              Utility.delete(dir);
              dir.mkdirs();
            }
          }
        }
        else
        {
          dir.mkdirs();
        }
      }

      return dir;
    }


    /**
     * Accept only names that end with the given extension.
     */
    class MatchExtensionNameFilter implements FilenameFilter
    {
      public MatchExtensionNameFilter(String extension)
      {
        super();
        this.extension = extension;
      }
      
      public boolean accept(File dir, String name)
      {
        // The comparison is case-sensitive.
        return name.endsWith(extension);
      }
      
      String extension = null;
    }

    /**
     * Accept only names that fully match the given regex pattern.
     */
    class MatchNamePatternFilter implements FilenameFilter
    {
      public MatchNamePatternFilter(String pattern)
      {
        super();
        this.pattern = Pattern.compile(pattern);
      }
      
      public boolean accept(File dir, String name)
      {
        Matcher m = pattern.matcher(name);
        
        // matches() requires the whole name to match, unlike find().
        return m.matches();
      }
      
      Pattern pattern = null;
    }
    
    
    private boolean isXCodeProject(File dir)
    {
      String n[] = dir.list( new MatchExtensionNameFilter(XCODE_PROJECT_FILE_EXTENSION) );
      
      // A directory that cannot be listed counts as not being an Xcode project.
      return (n != null) && (n.length > 0);
    }
    
  
  protected BufferedReader in = null;
  protected OutputStream out = null;
  
  protected String inputDir = null;
  
  /**
   * Overwritten by compare and extract before it is used.
   */
  protected boolean xcodeProject = true;
  
  protected Configuration config = null;
  
  private static final boolean DEBUG = false;
  
  //Command line option names
  private static final String OPTION_COMMAND = "c";
  private static final String OPTION_SRC = "s";
  private static final String OPTION_DST = "d";
  private static final String OPTION_LANGUAGE = "l";
  private static final String OPTION_MAP = "t";

  
  protected static final int CLEANUP_VERSION_COMMAND = 0;
  protected static final int EXTRACT_VERSION_COMMAND = 1;
  protected static final int COMPARE_VERSIONS_COMMAND = 2;
  protected static final int COMPRESS_VERSION_COMMAND = 3;
  

  protected static final String CONFIG_PROPERTY_FILE_NAME = "extensibility.json";
  
  protected static final String XCODE_PROJECT_FILE_EXTENSION = ".xcodeproj";
  
}
