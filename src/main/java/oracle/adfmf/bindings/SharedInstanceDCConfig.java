package oracle.adfmf.bindings;

import oracle.adfmf.container.metadata.shell.SharedInstanceDCDefinition;

/**
 * The application's setting for a data control shared by all features: its id and whether only
 * secured features may use it.
 */
public class SharedInstanceDCConfig {
  private final String dataControlId;
  private final boolean securityEnabled;

  public SharedInstanceDCConfig(SharedInstanceDCDefinition def) {
    this.dataControlId = def.getDataControlId();
    this.securityEnabled = Boolean.parseBoolean(def.getSecurityEnabled());
  }

  public String getDataControlId() {
    return dataControlId;
  }

  public boolean isSecurityEnabled() {
    return securityEnabled;
  }
}
