package oracle.adfmf.config.client.handler;

import java.io.IOException;

import oracle.adfmf.config.client.Application;
import oracle.adfmf.config.client.Artifact;
import oracle.adfmf.config.client.delivery.transport.ConfigurationTransport;
import oracle.adfmf.config.client.handler.store.ConfigurationStore;
import oracle.adfmf.util.Utility;

/**
 * Serves as an abstract base class for all configuration handlers.
 * 
 * Subclasses should override the stage method to cause contents described by artifacts transferred using 
 * associated transports to be staged into the associated store. For example, the AppManifestConfigurationHandler
 * extends this class and implements the stage method to process an application configuration manifest.
 * The configuration handler processes manifest contents and stages the resources 
 * described in the manifest.
 * 
 */
public abstract class ConfigurationHandler {

  /**
   * Stages a copy of the specified artifact with the specified location.
   * 
   * A newly created artifact is created from the specified artifact.  The location to apply to this artifact is set
   * on this newly created artifact.
   * 
   * @param artifact the resource to stage
   * @param location the location of the resource
   * @throws IOException if an error occurs staging content described by an artifact.
   */
  public void stage(Artifact artifact, String location) throws IOException {
    // The location is set on a new Artifact, leaving the passed artifact's location as it was.
    Artifact value = new Artifact(artifact);
    value.setLocation(location);
    stage(value);
  }

  /**
   * Stages the resource contents described by the specified artifact into the associated configuration handler store. 
   * 
   * @param artifact the resource to stage
   * @throws IOException if an error occurs staging content described by an artifact.
   */
  public abstract void stage(Artifact artifact) throws IOException;
  
  /**
   * Returns <code>true</code> if a configuration can be activate.
   * 
   * @param version the version of artifacts to be activated
   * @param allowRestart allow this call to kill this process
   * @return one the success of the action.
   */
  public boolean canActivate(String version, boolean allowRestart) {
    // check to see if we are in a position where we can 'activate' the new version
    Application app = Application.getInstance();
    
    // first check version
    // second check restart
    return app.isVersionAvailable(version) &&
           ( (allowRestart && restartRequired) ||  !restartRequired );
  }  
  
  /**
   * Directs the System to use the configuration changes represented by the specified version. 
   * 
   * Sub-classes implementing concrete behavior complete the activation of the specified version and its artifacts.
   *
   * @param version the version(s) of artifacts to be activated
   * @param allowRestart allow this call to kill this process
   * @return a flag indicating whether the activation successful
   */
  public abstract boolean activate(String version, boolean allowRestart);
  
  /**
   * Returns the name of this handler as it is known within the system.
   * 
   * @return the name of this handler.
   */
  public String getName() {
    // "unknown" until setName is called.
    return name;
  }

  /**
   * Returns the configuration store associated with this handler.
   * 
   * @return the store associated with this handler.
   */
  public ConfigurationStore getStore() {
    // null until setStore is called.
    return store;
  }

  /**
   * Gets the configuration transport associated with this handler.
   * 
   * @return the configuration transport associated with this handler.
   */
  public ConfigurationTransport getTransport() {
    return transport;
  }

  /**
   * Returns the version of the artifact associated with this handler.  
   * 
   * If no version has been assigned to this handler, this value is "unknown"; otherwise,
   * the assigned version is returned. 
   * @return the version of the artifact associated with this handler. 
   */
  public String getVersion() {
    // "unknown" until setVersion is called.
    return version;
  }

  /**
   * Returns whether this handler requires a restart after activation.
   * @return <code>true</code> if the handler requires restart
   */
  public boolean isRestartRequired() {
    return restartRequired;
  }

  /**
   * Sets the name of this handler as it is known to the system.
   * 
   * @param name the name of this handler.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Sets the version assigned by the transport associated with this handler.
   * @param version the versionf of the associated artifact.
   */
  public void setVersion(String version) {
    this.version = version;
  }
  
  /**
   * Sets whether this handler requires a restart after activation.
   * @param restartRequired set to <code>true</code> to require a restart
   */
  public void setRestartRequired(boolean restartRequired) {
    this.restartRequired = restartRequired;
  }

  /**
   * Sets the configuration store associated with this handler.
   * 
   * @param store the store to associate with this handler.
   */
  public void setStore(ConfigurationStore store) {
    this.store = store;
  }

  /**
   * Sets the transport to be associated with this handler.
   * 
   * @param transport the transport to associate with this handler.
   */
  public void setTransport(ConfigurationTransport transport) {
    this.transport = transport;
  }
  
  /**
   * Returns <code>true</code> if the specified property is private. 
   * 
   * Tests the specified name to determine whether it appears to denote a private configuration property.
   * 
   * @param name the name to test for private context
   * @return <code>true</code> if the name refers to a private setting.
   * 
   * @throws IllegalStateException if the specified name is <code>null</code> or empty.
   */
  protected boolean isPrivateProperty(String name) {
    // A null or empty name is rejected rather than reported as not private.
    if (Utility.isEmpty(name)) {
      throw new IllegalStateException("invalid setting");
    }
    
    // Any leading underscore counts, so "__ALL__" is private too.
    return name.startsWith("_");
  }
    
  // The following values may be valid/used when the handler is associated with an artifact when performing staging actions. 
  
  /**
   * The logical name of this handler.
   * 
   * Required/Valid for all handlers 
   */
  protected String name = "unknown";
  
  /**
   * The verson of the resource handled by the handler.  
   * 
   * Possibly required/valid for all handlers or possibly common/overridden, for example in manifest handler 
   */
  protected String version = "unknown";
  
  /**
   * Whether activating this configuration requires a restart.
   */
  protected boolean restartRequired = true;
  
  /**
   * The transport to apply when staging all resource contents described by artifacts.
   * 
   * Possibly required/valid for all handlers or possibly common/overridden, for example manifest handler 
   */
  protected ConfigurationTransport transport = null;

  /**
   * The store associated with this handler.
   */
  protected ConfigurationStore store = null;
}
