package oracle.adfmf.metadata.page;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * An executable of a page definition (iterator or invokeAction) with its Refresh mode and
 * RefreshCondition.
 */
public class ExecutableDefinition extends XmlAnyDefinition {
  /** Refresh absent, "default", "ifNeeded" or any other mode: refreshed when the page is. */
  public static final int REFRESH_IF_NEEDED = 0;
  /** Refresh="always": refreshed in every phase. */
  public static final int REFRESH_ALWAYS = 1;
  /** Refresh="never". */
  public static final int REFRESH_NEVER = 2;

  public ExecutableDefinition(XmlAnyDefinition any) {
    super(any);
  }

  public String getId() {
    return getAttributeStringValue(ID_ATTRIBUTE);
  }

  public String getBinds() {
    return getAttributeStringValue("Binds");
  }

  public String getDataControl() {
    return getAttributeStringValue("DataControl");
  }

  public String getRefreshCondition() {
    return getAttributeStringValue("RefreshCondition");
  }

  public int getRefreshIntValue() {
    String refresh = getAttributeStringValue("Refresh");
    if ("always".equalsIgnoreCase(refresh)) {
      return REFRESH_ALWAYS;
    }
    if ("never".equalsIgnoreCase(refresh)) {
      return REFRESH_NEVER;
    }
    return REFRESH_IF_NEEDED;
  }

  /**
   * @param phase 0 when the page's bindings are refreshed, 1 when they are only resynchronized.
   */
  public boolean needsRefresh(int phase) {
    int refresh = getRefreshIntValue();
    return (refresh == REFRESH_ALWAYS) || (refresh == REFRESH_IF_NEEDED && phase == 0);
  }
}
