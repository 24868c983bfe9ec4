package oracle.adfmf.config.client.handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.regex.Pattern;

import oracle.adfmf.config.client.Application;
import oracle.adfmf.config.client.Artifact;
import oracle.adfmf.config.client.ProgressListener;
import oracle.adfmf.framework.api.JSONBeanSerializationHelper;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.performance.StopWatch;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Stages an application manifest. The manifest is a Properties set whose keys name resources and
 * whose values are JSON AppManifestConfiguration beans. Each entry is staged by the handler for
 * its operation, and progress is reported to listeners on a 0 to 100 scale.
 */
public class AppManifestConfigurationHandler
  extends FileBasedConfigurationHandler {

  /**
   * This key indicates to the handler that something should be done for all
   * entries in the manifest.
   *
   * UI clients may use this constant to indicate in displays that the operation
   * applies to the entire configuration.
   */
  protected final static String ALL_MANIFEST_KEY = "__ALL__";

  // manifest properties describing the manifest itself
  private static final String REQUIRES_RESTART_CONFIG = "app.manifest.config.requires.restart";
  private static final String BACKWARD_COMPATIBLE_CONFIG = "app.manifest.config.backward.compatible";
  private static final String REQUIRED_VERSION_CONFIG = "app.manifest.config.required.version";

  /**
   * Creates the handler, logging its creation.
   */
  public AppManifestConfigurationHandler() {
    if (Utility.FrameworkLogger.isLoggable(Level.FINER)) {
      Trace.log(Utility.FrameworkLogger, Level.FINER,
                getClass(),
                Utility.getSimpleClassName(getClass()),
                "CREATED: " + Utility.getSimpleClassName(getClass()));
    }
  }

  /**
   * Makes the associated manifest available(active) to the application.
   * Base behavior is to make the associated application manifest's
   * properties available to the application.
   *
   * @param version the version of artifacts to be activated
   * @param allowRestart allow this call to kill this process
   * @return one the success of the action.
   * @throws AdfException as a result of being unsuccessful.
   */
  public boolean activate(String version,
                          boolean allowRestart) {
    // Any Throwable from the checks or the Application call is rethrown as an AdfException that
    // keeps the original as its cause.
    try {

      // check to see if we are in a position where we can 'activate' the new version
      if (!canActivate(version,
                       allowRestart)) {
        // Fails when the version is not available, or when it needs a restart and the caller did
        // not allow one.
        return false;
      }

      // purge stale files
      if (!purgeIncompatibleCacheEntries()) {
        // The base implementation always returns true; subclasses may veto activation here.
        return false;
      }

      // return the result of adding the new version to the application
      // for future lookup and activation.
      return Application.getInstance().addAvailableVersion(version);
    } catch (Throwable t) {
      // translate the internal exception into an externally known exception
      throw new AdfException(t,
                             "ERROR");
    }
  }

  /**
   * Adds the specified ProgressListener to the listeners that are notified when
   * staging progress updates occur.
   *
   * This listener will be added to the set of listeners which notified when
   * this configuration handler reports progress during the staging of configuration
   * resources.
   *
   * Progress will be reported whenever staging progress changes in this configuration
   * handler.
   *
   * @param listener the listener to add.
   */
  public void addProgressListener(ProgressListener listener) {
    // The list is an ArrayList, so adding the same listener twice notifies it twice.
    _progressListeners.add(listener);
  }

  /**
   * Returns <code>true</code> if the application is backwards compatible.
   * @return a flag indicating compatibility
   */
  public boolean isBackwardCompatible() {
    return _backwardCompatible;
  }

  /**
   * Gets the name of the manifest represented by this handler.
   * @return the name of the associated manifest
   */
  public String getManifestName() {
    return _manifestName;
  }

  /**
   * Gets a list of the current progress listeners associated with this
   * application manifest handler.
   *
   * Returns the list of registered progress listeners.
   *
   * @return the list of upated listeners.
   */
  public List getProgressListeners() {
    // This returns the live list, not a copy, so changes made by the caller change the
    // registrations.
    return _progressListeners;
  }

  /**
   * Returns the required version of the installation required to stage this
   * version.
   * @return the required version
   */
  public String getRequiredVersion() {
    return _requiredVersion;
  }

  /**
   * Purges this handler's content from any related monitoring cache, if
   * necessary.
   * @return a flag indicating success
   */
    protected boolean purgeIncompatibleCacheEntries() {
        // Nothing is cached at this level, so there is nothing to purge.
        return true;
    }

  /**
   * Removes the specified ProgressListener from the listeners that are
   * notified when staging progress updates occur.
   *
   * this listener will be removed from the set of listeners which are
   * notified when this configuration handler reports progress during the
   * staging of configuration resources.
   *
   * @param listener the listener to remove.
   */
  public void removeProgressListener(ProgressListener listener) {
    // Only the first matching registration is removed.
    _progressListeners.remove(listener);
  }

  /**
   * Sets the name of the application manifest for this handler.
   * @param manifestName the manifest name
   */
  public void setManifestName(String manifestName) {
    this._manifestName = manifestName;
  }

  /**
   * Test the associated configuration store to see if the manifest has been
   * successfully staged.
   *
   * @param manifestArtifact the manifest identifier
   * @return a boolean value, where true indicates the manifest has not been
   * completely staged.
   * @throws Throwable on any problem determining the stage status.
   */
  public boolean hasConfigurationChanges(Artifact manifestArtifact) throws Throwable {
    // check to see if the manifest is staged
    if (!store.exists(manifestArtifact,
                      false)) {
      // A manifest that is missing from the store counts as an unstaged change.
      return true;
    }

    // make sure the entire manifest has been staged
    HandlerFactory factory = HandlerFactory.getInstance();
    // Entries are looked up in the manifest named by the "amd" handler, at the version of the
    // given artifact.
    AppManifestConfigurationHandler appHandler =
      (AppManifestConfigurationHandler)factory.getHandlerByType("amd");
    Properties manifest =
      getManifest(new Artifact(appHandler.getManifestName(),
                               "amd",
                               manifestArtifact.getVersion()));

    // A null manifest is treated as having no changes.
    if (manifest != null) {
      if (Utility.FrameworkLogger.isLoggable(Level.FINER)) {
        Trace.log(Utility.FrameworkLogger, Level.FINER,
                  getClass(), Utility.getSimpleClassName(getClass()),
                  "MANIFEST CONTAINS " + manifest.size() + " entries.");
      }

      for (Enumeration pne = manifest.propertyNames();
           pne.hasMoreElements(); ) {
        // Each value is the JSON form of an AppManifestConfiguration, and its operation selects
        // the handler and store to check.
        String manifestEntry = (String)pne.nextElement();
        AppManifestConfiguration amc =
          (AppManifestConfiguration)JSONBeanSerializationHelper.fromJSON(AppManifestConfiguration.class,
                                                                         manifest.getProperty(manifestEntry));
        Artifact artifact =
          new Artifact(manifestEntry, amc.getOperation(), manifestArtifact.getVersion());
        // as in staging, an entry with a checksum is validated by it rather than by its last-modified time
        artifact.setChecksum(amc.getChecksum());
        // pass on the first entry we can't find.
        if (!artifact.getHandler().getStore().exists(artifact,
                                                     true)) {
          // Stops at the first entry that is missing; the remaining entries are not checked.
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Stages the specified manifest and returns the version that was staged.
   *
   * @param appManifest the manifest to stage
   * @return the stage version
   */
  public String stageLatest(Artifact appManifest) throws IOException {
    // stage the appManifest
    stage(appManifest);

    // return the stage version that is in manifest
    return appManifest.getVersion();
  }

  /**
   * Stages the resources referenced by the specified manifest artifact to the
   * associated configuration store of this handler.
   *
   * An exception will be thrown if the configuration cannot be successfully completed.
   *
   * If the manifest contains the clone entry, the version is cloned first. Every
   * other non-private manifest entry that is not specifically ignored is staged by
   * the handler associated with its operation.
   *
   * Once the entries are staged, the manifest is saved to the configuration store
   * of this handler and the version is added to the available versions.
   *
   * @param appManifest the artifact to use to populate this handler.
   * @throws IOException if the artifact attributes cannot be retrieved.
   */
  public void stage(Artifact appManifest) throws IOException {
    if (Utility.FrameworkLogger.isLoggable(Level.FINER)) {
      Trace.log(Utility.FrameworkLogger, Level.FINER, getClass(),
                Utility.getSimpleClassName(getClass()),
                "STAGE ARTIFACTS WITH: " + Utility.getSimpleClassName(getClass()));
    }
    // The elapsed time is reported in the final completion message.
    StopWatch ttime = new StopWatch();
    ttime.start();

    // ensure progress percentage is stated
    _progressPercentage = 0.0f;
    _lastUpdatePercentage = 0.0f;
    _updateReportInterval = 0f;

    // get manifest contents
    Properties manifest = getManifest(appManifest);

    if (manifest != null) {
      // Read after getManifest so that a version assigned by a subclass is the one staged and
      // saved.
      String versionToStage = appManifest.getVersion();
      // calcluate increment for each entry of this manifest if more than one element
      float progressIncrement = (100f - _progressPercentage - _CLONE_PROGRESS_INCREMENT);
      // The size is counted after validateManifest has removed the three app.manifest.config keys.
      int manifestSize = manifest.size();

      // only worry about update intervals when we have more than one item to stage
      if (manifestSize>1) {
        // One entry is taken to be the clone entry, so the rest share the increment. For 5
        // entries: 50 / 4 = 12.5 each.
        progressIncrement /= (manifestSize - 1);
        if (manifestSize>MAX_PROGRESS_UPDATES) {
          // Throttles listeners to about MAX_PROGRESS_UPDATES reports. For 21 entries: increment
          // 50 / 20 = 2.5, interval 2.5 * 21 / 10 = 5.25.
          _updateReportInterval = ((progressIncrement * manifestSize)/MAX_PROGRESS_UPDATES);
        }
      }

      if (Utility.FrameworkLogger.isLoggable(Level.FINER)) {
        Trace.log(Utility.FrameworkLogger, Level.FINER, getClass(), "stage",
                  "MANIFEST CONTAINS " + manifestSize + " entries.");
      }

      try {
        // clones all of the configured entries to use as the base if needed
        if (manifest.containsKey(ALL_MANIFEST_KEY)) {
          // Cloning runs before the loop, so entries already present in the cloned version are
          // skipped below instead of being fetched again.
          _cloneVersion(versionToStage);
        }

        // entries matching these patterns are never staged
        String[] ignoresList = {"/Projects/[^/]*/META-INF/adfm.xml",
                                "/cordova/.*"};

        // loop through each manifest entry, ignoring any private ones or those specifically known
        boolean ignoreThisEntry = false;
        for (Enumeration pne = manifest.propertyNames();
             pne.hasMoreElements(); ) {
          String manifestEntry = (String)pne.nextElement();
          // watch for and ignore clone entries
          if (manifestEntry.equals(ALL_MANIFEST_KEY)) {
            // The clone entry was handled above. It is skipped before the private check, which it
            // would otherwise trip because it starts with "_".
            continue;
          }
          // The flag is reset for each entry so one ignored entry does not hide the next.
          ignoreThisEntry = false;

          for (String ignore: ignoresList) {
            if (Pattern.matches(ignore,
                                manifestEntry)) {
              ignoreThisEntry = true;
              break;
            }
          }

          // ignore matching entries
          if (!ignoreThisEntry) {
            if (Utility.FrameworkLogger.isLoggable(Level.FINER)) {
              Trace.log(Utility.FrameworkLogger, Level.FINER,
                        getClass(), "stage",
                        manifestEntry);
            }
            // only process non-private items
            if (!isPrivateProperty(manifestEntry)) {
              if (Utility.FrameworkLogger.isLoggable(Level.FINER)) {
                Trace.log(Utility.FrameworkLogger, Level.FINER,
                          getClass(), "stage",
                          "non-private resource : " + manifestEntry);
              }
              // process each manifest entry,
              // passing in the incremental amount to apply for each entry for progress info
              _stageManifestEntry(manifest, manifestEntry, progressIncrement,
                                  versionToStage);
            } else {
              // Private entries (leading "_") are not staged. They are logged and stay in the
              // saved manifest as they are.
              if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
                Trace.logWarning(Utility.FrameworkLogger,
                                 AppManifestConfigurationHandler.class,
                                 "stage",
                                 "Found a non-processed private configuration item " +
                                 manifestEntry);
              }
            }
          }
        }

        // update the cached manifest with new/update entries
        // save the entire manifest with entries updated to reflect the latest manifest downlaoded
        // (adds/deletes/updates)
        store.saveManifest(manifest, versionToStage);
        // add the current version to the list of available versions for lookup in the 'Application Object
        addAvailableVersion(appManifest,
                            versionToStage);

        // let us know how we made out
        String msg =
          Utility.getResourceString("oracle.adfmf.resource.SharedInfoBundle", "ADF-MF-40045",
                                    new Object[] { Double.valueOf(ttime.stop()) });
        // The final value is set directly rather than accumulated from the per-entry increments.
        _progressPercentage = 100f;
        _lastUpdatePercentage = 0f;
        updateProgress(name,
                       msg);
      } catch (Exception e) {
        // The stored manifest is deleted so the version does not look staged to
        // hasConfigurationChanges. The new exception carries only the message text.
        cleanupManifest(appManifest);
        throw new AdfException(e.getLocalizedMessage(),
                               "ERROR");
      }
    }
  }

  /**
   * This method is called by a configuration handler when it updates the total
   * staging percentage in its overall progress.
   *
   * The message provides a string describing the latest staging event that
   * occurred.  This may be null if only the progress is being updated.
   *
   * @param name the name of the current configuration artifact
   * @param message a short string describing the progress
   * @param percentIncrement the percentage increment to add to the lcoal progress amount
   */
  public void updateProgress(String name,
                             String message,
                             float percentIncrement) {
    // Progress always accumulates, even when no listener is notified.
    _progressPercentage += percentIncrement;
    // listeners are only notified once the report interval has been reached
    if (_progressPercentage >= _lastUpdatePercentage+_updateReportInterval) {
      // The next report is due one interval past the value actually reported, not past the
      // previous threshold.
      _lastUpdatePercentage = _progressPercentage;

      for (ProgressListener pl: _progressListeners) {
          pl.updateProgress(name,
                            message,
                            _progressPercentage);
      }
    }
  }

  /**
   * Calls the registered progress listeners with the specified values.
   *
   * @param name the name of the current configuraiton artifact
   * @param message the latest progress message string
   */
  public void updateProgress(String name,
                             String message) {
    // A zero increment reports a message without moving progress. It reaches listeners only once
    // the interval threshold has been met.
    updateProgress(name,
                   message,
                   0.0f);
  }

  /**
   * Adds the specified version to the application's list of available versions.
   * The specified properties will be associated with the version for lookup using
   * various methods provided by Application.java
   *
   * @param appManifest the manifest which describes the version
   * @param versionToStage the version being staged
   */
  protected void addAvailableVersion(Artifact appManifest,
                                     String versionToStage) {
    // The artifact's version info is stored with the version so the Application can look it up
    // later.
    Application.getInstance().addAvailableVersion(versionToStage,
                                                  appManifest.getVersionInfo());

  }

  /**
   * Gets the appManifest manifest properties. If the application manifest does not
   * exist in the store, it is created in the store first.
   *
   * @param appManifest the manifest used to change the active version
   * @return the application manifest properties
   * @throws AdfException if the manifest cannot be processed (due to compatibility, for example)
   * @throws IOException on error accessing the associated manifest location
   */
  protected Properties getManifest(Artifact appManifest) throws AdfException, IOException {

    // creates the manifest in the store if it is not there yet.
    if (!store.exists(appManifest,
                      false)) {
      // A missing manifest is created in the store before it is read.
      store.create(appManifest);
    }
    // obtain the active application version.
    Application application = Application.getInstance();
    String activeVersion = application.getActiveVersion();
    // get and parse the manifest
    Properties manifest = store.getManifest(appManifest.getName(),
                                            appManifest.getVersion());

    // validateManifest uses the version only in its error message.
    return validateManifest(appManifest.getVersion(),
                            application,
                            activeVersion,
                            manifest);
  }

  /**
   * Verifies the compatibility of the new manifest to determine if it can be
   * activated.
   *
   * @param version the version of the manifest
   * @param application the current application object
   * @param activeVersion the version that is currently active
   * @param manifest the newly activated version manifest
   * @return the resolved manifest
   *
   */
  protected Properties validateManifest(String version,
                                        Application application,
                                        String activeVersion,
                                        Properties manifest) {

    // extract required information from the 'inteneded app manifest' properties,
    // remove all 'runtime' application manifest properties from the properties prior
    // to returning.
    _backwardCompatible =
        Utility.isTrueOrYes(manifest.getProperty(BACKWARD_COMPATIBLE_CONFIG,
                                                 "true"));
    // A missing restart flag defaults to true, which makes canActivate require allowRestart.
    restartRequired = Utility.isTrueOrYes(manifest.getProperty(REQUIRES_RESTART_CONFIG,
                                                               "true"));
    // A null or empty required version skips the check below.
    _requiredVersion = manifest.getProperty(REQUIRED_VERSION_CONFIG);

    // ensure a current version exists to support this version
    if (!Utility.isEmpty(_requiredVersion)) {
      // The required version must equal the active version exactly as a string. With no active
      // version, the check always fails.
      if (!Utility.isNotEmpty(activeVersion) ||
          _requiredVersion.compareTo(application.getActiveVersion()) != 0) {
        String err =
          "Staging version (" + version + ") requires version " + _requiredVersion +
          " to be active.";
        if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
          Trace.logSevere(Utility.FrameworkLogger,
                          AppManifestConfigurationHandler.class,
                          "validateManifest",
                          err);
        }
        // The error is also printed to standard output, whatever the log level.
        System.out.println(err);
        throw new AdfException(err,
                               "ERROR");
      }
    }

    // remove configuration keys that describe configuration properties
    manifest.remove(BACKWARD_COMPATIBLE_CONFIG);
    manifest.remove(REQUIRED_VERSION_CONFIG);
    manifest.remove(REQUIRES_RESTART_CONFIG);

    return manifest;
  }

  /**
   * Converts the JSON string representation of the specified manifest entry
   * into an AppManifestConfiguration bean.
   *
   * @param manifest the manifest containing the entry
   * @param entryKey the key of the entry to convert
   * @return the converted bean
   */
  protected AppManifestConfiguration getManifestConfiguration(Properties manifest,
                                                              String entryKey) throws Exception {
    // Subclasses override this to read a different bean format from the same manifest.
    return (AppManifestConfiguration)JSONBeanSerializationHelper.fromJSON(AppManifestConfiguration.class,
                                                                          manifest.getProperty(entryKey));
  }

  /**
   * Clones the existing content into the specified version, unless that clone
   * already exists.
   *
   * @param versionToStage the version to clone into
   */
  private void _cloneVersion(String versionToStage) {
    try {
      String entryKey = ALL_MANIFEST_KEY;
      StopWatch stime = new StopWatch();

      // build the clone resource
      Artifact resource =
        new Artifact(entryKey, "clone",
                     versionToStage);

      // if the clone of this version exists, don't bother doing anything here
      if (!resource.getHandler().getStore().exists(resource,
                                                   true)) {
        // notify listeners
        if (Utility.FrameworkLogger.isLoggable(Level.FINER)) {
          // The message is built only when FINER logging is on.
          String msg =
            Utility.getResourceString("oracle.adfmf.resource.SharedInfoBundle", "ADF-MF-40039",
                                      new Object[] { ALL_MANIFEST_KEY.toString() });
          Trace.log(Utility.FrameworkLogger, Level.FINER,
                    getClass(), "_cloneVersion",
                    msg);
        }

        // report clone start
        String msg =
          Utility.getResourceString("oracle.adfmf.resource.SharedInfoBundle", "ADF-MF-40042",
                                    new Object[] { versionToStage });
        // A start message with no progress increment.
        updateProgress(ALL_MANIFEST_KEY,
                       msg);

        stime.start();
        // stage the resource
        resource.getHandler().stage(resource);

        // report end of clone start
        msg =
          Utility.getResourceString("oracle.adfmf.resource.SharedInfoBundle", "ADF-MF-40043",
                                    new Object[] { versionToStage,
                                                   Double.valueOf(stime.stop()) });
        updateProgress(ALL_MANIFEST_KEY,
                       msg,
                       _CLONE_PROGRESS_INCREMENT);
      } else {
        // skip clone processing
        String msg =
          Utility.getResourceString("oracle.adfmf.resource.SharedInfoBundle", "ADF-MF-40044",
                                    new Object[] { versionToStage });
        updateProgress(ALL_MANIFEST_KEY,
                       msg,
                       _CLONE_PROGRESS_INCREMENT);
      }
    } catch (Exception e) {
      // Only the message text of the failure is kept.
      throw new AdfException(e.getLocalizedMessage(), "ERROR");
    }
  }

  /**
   * Deletes the stored manifest after a failed stage. An IOException here is only logged at FINER,
   * so it does not replace the exception stage rethrows.
   */
  protected void cleanupManifest(Artifact appManifest) {
    try {
      // cleanup the manifest that was saved to the store
      if (store.exists(appManifest,
                       false)) {
        store.delete(appManifest);
      }
    } catch (IOException e) {
      if (Utility.FrameworkLogger.isLoggable(Level.FINER)) {
        Trace.log(Utility.FrameworkLogger, Level.FINER, getClass(),
                  "cleanupManifest",
                  "Unable to cleanup manifest file, exception encountered: " +
                  e.getLocalizedMessage());
      }
    }
  }

  /**
   * Stages a single manifest entry identified by the specified key.
   *
   * @param manifest the manifest containing the entry
   * @param entryKey the key of the entry
   * @param increment the incremental amount of progress to apply to this entry
   * @param versionToStage the version to stage this manifest entry under
   */
  private void _stageManifestEntry(Properties manifest, String entryKey,
                                   float increment, String versionToStage) {

    StopWatch stime = new StopWatch();

    // retrieve the remote artifact part
    try {
      AppManifestConfiguration amc = getManifestConfiguration(manifest, entryKey);

      // build the resource from the bean info
      Artifact resource = new Artifact(entryKey, amc.getOperation(), versionToStage);
      // A supplied checksum is passed to the artifact.
      if (amc.getChecksum() != null) {
        resource.setChecksum(amc.getChecksum());
      } else {
        // without a checksum, record the artifact's last modified time instead.
        amc.setLastModified(resource.getLastModified());
      }

      // raw/binary file manual invalidcation
      if (amc.getOperation().equalsIgnoreCase("raw")) {
        // delete first to ensure force a creation
        if (resource.getHandler().getStore().exists(resource,
                                                    false)) {
          resource.getHandler().getStore().delete(resource);
        }
      }

      // we need to use the current version if it exists
      if (!resource.getHandler().getStore().exists(resource,
                                                   true)) {

        String msg =
          Utility.getResourceString("oracle.adfmf.resource.SharedInfoBundle", "ADF-MF-40039",
                                    new Object[] { entryKey.toString() });
        if (Utility.FrameworkLogger.isLoggable(Level.FINER)) {
          Trace.log(Utility.FrameworkLogger, Level.FINER, getClass(),
                    Utility.getSimpleClassName(getClass()),
                    msg);
        }

        updateProgress(entryKey,
                       msg);

        stime.start();
        // stage the resource
        resource.getHandler().stage(resource);
        // update the staged field on the manifest entry to the time/date just stagged
        amc.setStaged(Utility.getCurrentTimestamp("yyyyMMddHHmmss"));
        // The updated bean replaces the entry in the caller's Properties, which stage then saves.
        manifest.setProperty(entryKey,
                             JSONBeanSerializationHelper.toJSON(amc).toString());

        // specify the completion of this manifest entry
        msg =
          Utility.getResourceString("oracle.adfmf.resource.SharedInfoBundle", "ADF-MF-40040",
                                    new Object[] { entryKey.toString(),
                                                   Double.valueOf(stime.stop()) });
        updateProgress(entryKey,
                       msg,
                       increment);
      } else {
        String msg =
          Utility.getResourceString("oracle.adfmf.resource.SharedInfoBundle", "ADF-MF-40041",
                                    new Object[] { entryKey });
        updateProgress(entryKey,
                       msg,
                       increment);
      }
    } catch (Exception e) {
      throw new AdfException(e.getLocalizedMessage(), "ERROR");
    }
  }

  /**
   * The percentage at which listeners were last notified.
   */
  private float _lastUpdatePercentage = 0f;
  /**
   * The minimum progress gain between notifications; 0 means notify on every call.
   */
  private float _updateReportInterval = 0f;
  private List<ProgressListener> _progressListeners = new ArrayList<ProgressListener>();

  // the manifest name, and the configuration items read from a manifest during validation
  private String _manifestName = null;
  private boolean _backwardCompatible = false;
  private String _requiredVersion = null;

  private float _progressPercentage = 0.0f;
  /**
   * The share of the 0 to 100 range given to the clone step.
   */
  private static final float _CLONE_PROGRESS_INCREMENT = 50.0f;
  /**
   * The approximate cap on listener notifications for large manifests.
   */
  private static final int MAX_PROGRESS_UPDATES = 10;
}
