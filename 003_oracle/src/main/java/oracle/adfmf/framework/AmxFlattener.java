package oracle.adfmf.framework;

import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.adfmf.bindings.dbf.AmxBindingContext;
import oracle.adfmf.container.metadata.ContainerMetaDataManager;
import oracle.adfmf.container.metadata.shell.feature.FeatureDefinition;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.metadata.page.PageDefDefinition;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Inlines the content of amx:include files into the including page. It prefixes the included
 * binding references with the include ids and merges the included page definitions into the root
 * page definition.
 */
public class AmxFlattener
{
  /**
   * (?s) lets a tag span lines; the reluctant .*? stops the match at the first '>'.
   */
  private static final String INCLUDE_TAG_PATTERN = "(?s)<amx:include.*?>";
  private static final String SELF_CLOSE_PATTERN = "(?s)/>";
  private static final String ID_ATTR_PATTERN = "(?s) id=[\\s]*?\"";
  /**
   * The leading space keeps attribute names that merely end in "id" from matching; group 1 is the
   * quoted value.
   */
  private static final String ID_ATTRVALUE_PATTERN = "(?s) id=[\\s]*?\"(.+?)\"";
  private static final String PATH_ATTRVALUE_PATTERN = "(?s) path=[\\s]*?\"(.+?)\"";
  /**
   * Used to rename references, e.g. with prefix "inc1_" the text "bindings.name" becomes
   * "bindings.inc1_name".
   */
  private static final String BINDINGS_EXPR_ID_PATTERN = "(?s)bindings\\.";
  private static final String XML_DECL_PATTERN = "(?s)<\\?xml.*?\\?>";
  private static final String VIEW_START_TAG_PATTERN = "(?s)<amx:view.*?>";
  private static final String VIEW_END_TAG_PATTERN = "(?s)</amx:view[\\s]*?>";
  private static final String INCLUDE_TAG_CLOSE="</amx:include>";

  private static Pattern includeTagPattern = null;
  private static Pattern selfClosePattern = null;
  private static Pattern idAttrPattern = null;
  private static Pattern idAttrValuePattern = null;
  private static Pattern pathAttrValuePattern = null;
  private static Pattern bindingsExprIdPattern = null;
  private static Pattern xmlDeclPattern = null;
  private static Pattern amxViewStartPattern = null;
  private static Pattern amxViewEndPattern = null;

  static
  {
    includeTagPattern = Pattern.compile(INCLUDE_TAG_PATTERN);
    selfClosePattern = Pattern.compile(SELF_CLOSE_PATTERN);
    idAttrPattern = Pattern.compile(ID_ATTR_PATTERN);
    idAttrValuePattern = Pattern.compile(ID_ATTRVALUE_PATTERN);
    pathAttrValuePattern = Pattern.compile(PATH_ATTRVALUE_PATTERN);
    bindingsExprIdPattern = Pattern.compile(BINDINGS_EXPR_ID_PATTERN);
    xmlDeclPattern = Pattern.compile(XML_DECL_PATTERN);
    amxViewStartPattern = Pattern.compile(VIEW_START_TAG_PATTERN);
    amxViewEndPattern = Pattern.compile(VIEW_END_TAG_PATTERN);
  }

  private static String getPublicHtmlDir()
  {
    FeatureDefinition fd = ContainerMetaDataManager.getFeatureDefinitionById(AdfmfJavaUtilities.getFeatureId());
    // Falls back to "public_html" when the current feature has no definition.
    return(fd != null ? fd.getPublicHtmlDirRelativeToFAR() : "public_html");
  }

  //fix up the path in case it doesn't make sense
  public static String fixupIncludePath(String path)
  {
    //The include tag is relative to public_html always. Given a path, use it if it makes sense
    //Not assuming that it is lowercase.
    String publicHtmlDir = getPublicHtmlDir();
    // Paths without the directory get it prepended: "pages/a.amx" and "/pages/a.amx" both become
    // "public_html/pages/a.amx". Paths containing it are cut to start there: "x/public_html/a.amx"
    // becomes "public_html/a.amx".
    int publicHtmlDirNdx = path.indexOf(publicHtmlDir);
    if (publicHtmlDirNdx < 0)
    {
      path = publicHtmlDir + (path.startsWith("/") ? path : '/' + path);
    }
    else
    {
      path = path.substring(publicHtmlDirNdx);
    }
    return path;
  }

  public static PageDefDefinition getPageDefFromAmxPath(String path)
  {
    AmxBindingContext bCtx = EmbeddedFeatureContext.getInstance().getBindingContext();
    PageDefDefinition pageDef = null;
    if (bCtx != null)
    {
      String publicHtmlDir = getPublicHtmlDir();

      // Keeps only what follows the public HTML directory, e.g. "public_html/pages/a.amx" gives
      // "/pages/a.amx".
      path = path.substring(path.indexOf(publicHtmlDir)+publicHtmlDir.length());
      pageDef = bCtx.getPageDefByPagePath(path);
    }
    return pageDef;
  }

  private static String getAmxPathFromIncludeTag(String amxInclude)
  {
    Matcher m = pathAttrValuePattern.matcher(amxInclude);
    if (m.find())
    {
      // The pattern has one group, so this is the quoted path value.
      return (m.group(m.groupCount()));
    }
    return null;
  }

  private static String getAmxFileFromIncludeTag(String amxInclude)
  {
    //first get the path
    String path = getAmxPathFromIncludeTag(amxInclude);
    if (path != null)
    {
      try
      {
        path = fixupIncludePath(path);
        return(Utility.getResourceAsString(path));
      }
      catch (Exception e)
      {
        //can't throw error or we lose the rest of the widget
      }
    }
    if (Utility.FrameworkLogger.isLoggable(Level.WARNING))
    {
      Trace.logWarning(Utility.FrameworkLogger,
                       AmxFlattener.class,
                       "getAmxFileFromIncludeTag",
                       "oracle.adfmf.resource.CDCInfoBundle",
                       "ADF-MF-40151",
                       new Object[] {path});
    }
    return (null);
  }

  private static String getIdFromIncludeTag(
    String amxInclude)
  {
    Matcher m = idAttrValuePattern.matcher(amxInclude);
    if (m.find())
    {
      return (m.group(m.groupCount()));
    }
    return null;
  }

  private static String processInner(String amxFile, String prefix)
  {
    //if we don't have a prefix, return the file untouched
    if (Utility.isEmpty(prefix))
    {
      // With no prefix, the XML declaration, view tags and binding names are all left as they are.
      return amxFile;
    }
    //get rid of the processing instruction
    Matcher m = xmlDeclPattern.matcher(amxFile);
    if (m.find())
    {
      // The declaration and the amx:view wrapper are removed so the inner content can sit inside
      // the including page.
      amxFile = m.replaceAll("");
    }

    //get rid of the view elements
    m = amxViewStartPattern.matcher(amxFile);
    if (m.find())
    {
      amxFile = m.replaceAll("");
    }
    m = amxViewEndPattern.matcher(amxFile);
    if (m.find())
    {
      amxFile = m.replaceAll("");
    }

    //now get any bindings
    m = bindingsExprIdPattern.matcher(amxFile);
    if (m.find())
    {      
      // Every "bindings." occurrence in the text is rewritten, not only those inside EL
      // expressions.
      amxFile = m.replaceAll("bindings."+prefix);
    }
    return amxFile;
  }

  public static String flattenAmx(String amxFile, String prefix, PageDefDefinition rootPageDef)
  {
    int nextStart = 0;
    String newPrefix;
    String innerAmx;

    // Scans includes left to right. nextStart moves past inlined content, which recursion has
    // already flattened, so it is never scanned again.
    while(true)
    {
      newPrefix = prefix;
      Matcher includeTagMatcher = includeTagPattern.matcher(amxFile);
      //get the include tag that starts at nextStart
      if (includeTagMatcher.find(nextStart))
      {
        String amxIncludeTag = includeTagMatcher.group();

        //get the prefix and the value of the path attribute in the include tag
        String amxIncludePath = getAmxPathFromIncludeTag(amxIncludeTag);

        //merge the page defs before replacing
        //calculate the prefix for merging
        newPrefix = newPrefix + getIdFromIncludeTag(amxIncludeTag) + "_";

        PageDefDefinition includePageDef =
          amxIncludePath == null ? null : getPageDefFromAmxPath(fixupIncludePath(amxIncludePath));
        if (includePageDef != null)
        {
          //make the root pagedef merge in information from the included page
          //root page def could be null if there is no page calling taskflow
          if (rootPageDef == null)
          {
            // With no root page definition, the first included one becomes the root. This
            // reassignment is visible only to this call and its recursive calls.
            rootPageDef = includePageDef;
          }
          // Page definitions are merged even when the include's file cannot be loaded below.
          rootPageDef.mergeExecutables(includePageDef, newPrefix);
          rootPageDef.mergeBindings(includePageDef, newPrefix);
        }
        //get the content of the file pointed to by amxIncludeTag's path attribute
        innerAmx = getAmxFileFromIncludeTag(amxIncludeTag);
        if (innerAmx != null)
        {
          //at this point include tags of the innermost file are not yet processed
          //process the inner contents
          innerAmx = processInner(innerAmx, newPrefix);
          //recurse on innerAmx
          innerAmx = flattenAmx(innerAmx, newPrefix, rootPageDef);
          //if the include tag looks like <amx:include path="foo/bar"/>
          //convert it to <amx:include ...> and add a </amx:include>
          //</amx:include> is to mark the end of include content, especially for self-closed tags
          Matcher selfCloseMatcher = selfClosePattern.matcher(amxIncludeTag);
          if (selfCloseMatcher.find())
          {
            //convert self closed tag into a proper one
            //there will only be one /> per include tag
            String includeAmxStartTag = selfCloseMatcher.replaceFirst(">");
            amxFile=amxFile.substring(0, includeTagMatcher.start()) +
                    includeAmxStartTag +
                    innerAmx + INCLUDE_TAG_CLOSE +
                    amxFile.substring(includeTagMatcher.end());
            //set nextStart to the position of where the start tag ended (need to save this)
            nextStart = includeTagMatcher.start() + includeAmxStartTag.length() + innerAmx.length() + INCLUDE_TAG_CLOSE.length();
          }
          else
          {
            amxFile=amxFile.substring(0, includeTagMatcher.end()) +
                    innerAmx + 
                    amxFile.substring(includeTagMatcher.end());
            //set nextStart to the position of where the closing tag following the inner tag ended
            //we don't need to do anything cos the closing tag is already there
            nextStart = includeTagMatcher.end() + innerAmx.length() + INCLUDE_TAG_CLOSE.length();
          }
        }
        else
        {
          //the included file could not be loaded, skip past this include tag
          nextStart = includeTagMatcher.end();
        }
      }
      else
      {
        break;
      }
    }
    return amxFile;
  }
}
