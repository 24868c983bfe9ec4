package oracle.adfmf.config.client.handler;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

import oracle.adfmf.config.client.Application;
import oracle.adfmf.config.client.Artifact;
import oracle.adfmf.config.client.ConfigConstant;
import oracle.adfmf.framework.api.JSONBeanSerializationHelper;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.json.JSONArray;
import oracle.adfmf.json.JSONException;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.performance.StopWatch;
import oracle.adfmf.util.MonitorUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Handler for DTRT Catalog customizations.  This handler will
 * process a customization catalog identifed by the associated
 * artifact for a customization level.  The manifest built from
 * the catalog holds a clone entry plus one entry per catalog listing.
 */
public class DtRtCatalogConfigurationHandler
  extends AppManifestConfigurationHandler {

  /**
   * Handles actual staging of DTRT catalogs.  The associated
   * version provided by the artifact will be used as the basis
   * for the catalog which will be downloaded into the MAF store.
   * 
   * @param appManifest the manifest to stage
   * @throws IOException if an error occurs staging the catalog
   */
  public void stage(Artifact appManifest)
    throws IOException {
    // The catalog zip is deleted only after the whole stage succeeds. If staging throws, the zip
    // stays in the store. It is named before staging, under the version it is staged with, since
    // getManifest replaces the manifest's version with the customization version.
    Artifact zipArtifact = getZipArtifact(appManifest);
    super.stage(appManifest);
    
    // delete the catalog zip once staging is done
    zipArtifact.getHandler().getStore().delete(zipArtifact);
  }
  
  /**
   * Returns <code>true</code> if the latest customization version is not among
   * the application's available versions.
   * 
   * @param manifestArtifact the artifact to check for changes
   * @return <code>true</code> if the latest customization version has not been staged
   * @throws Throwable if the latest dtrt catalog version cannot be accessed
   */
  @Override
  public boolean hasConfigurationChanges(Artifact manifestArtifact) throws Throwable {  
    // determine customization level to check against
    DtRtCatalogsConfigurationHandler catalogsHandler = 
      new DtRtCatalogsConfigurationHandler();
    // Compared against the keys of the available versions, not against the store's contents.
    String versionToCheck = catalogsHandler.getLatestCustomizationVersion(); 
    Application application = Application.getInstance();
    Properties versions = application.getAvailableVersions();
    Set keys = versions.keySet();
    
    // return true when the latest customization version has never been staged.
    if ( !Utility.isEmpty(versionToCheck) && !keys.contains(versionToCheck)) {
      // A null or empty latest version never counts as a change.
      return true;
    }

    return false;
  }

  /**
   * Overwritten method to convert the specifed JSON string representation of a
   * manifest entry into an DtRtCatalogConfiguration bean.  Given this is a 
   * specialized bean for catalogs, a standard AppManifestConfiguration is built
   * from it holding the checksum and a raw operation.
   *
   * @param manifest the manifest containing the entry
   * @param entryKey the manifest key of the entry to convert the JSON
   * @return the converted bean
   */
  protected AppManifestConfiguration getManifestConfiguration(Properties manifest,
                                                              String entryKey) throws Exception {
    // Only the checksum from the catalog bean is carried over.
    DtRtCatalogConfiguration dtrtCatalogConfig =
      (DtRtCatalogConfiguration)JSONBeanSerializationHelper.fromJSON(DtRtCatalogConfiguration.class,
                                                                     manifest.getProperty(entryKey));
    // construct a new appmanifestconfig pulling in the dynamic catalog values
    AppManifestConfiguration amc = new AppManifestConfiguration();
    // The operation is forced to "raw", so _stageManifestEntry deletes and fetches every catalog
    // entry again.
    amc.setChecksum(dtrtCatalogConfig.getChecksum());
    // set internal value for raw entries which is used for processing only
    amc.setOperation("raw");
    
    return amc;
  }

  /**
   * Returns a JSON string representation of the clone operation.
   * @return JSON string representation of the clone operation.
   */
  protected String getCloneJson() {
    // The clone entry makes the base stage call _cloneVersion before any listing is staged.
    AppManifestConfiguration cloneConfig = new AppManifestConfiguration();
    cloneConfig.setOperation("clone");
    try {
      return JSONBeanSerializationHelper.toJSON(cloneConfig).toString();
    } catch (Exception e) {
      e.printStackTrace();
      // On a serialization failure the stack trace is printed and null is returned.
      return null;
    }
    
  }

  /**
   * Obtains the catalog associated with this version and places it in the version cache.
   * 
   * @param manifest manifest whose version is the missing catalog zip.
   * @throws IOException if the catalog cannot be obtained from the transport.
   */
  protected void getCatalogZip(Artifact manifest)
    throws IOException {
    // retrieve the catalog zip
    Artifact zipArtifact = getZipArtifact(manifest);
    // The previous version label is copied so the zip can be staged relative to the earlier
    // version.
    zipArtifact.setPrevVersionLabel(manifest.getPrevVersionLabel());
    
    // fetch only if the zip file does not exist in the store
    if (!zipArtifact.getHandler().getStore().exists(zipArtifact,
                                                    true)) {
      StopWatch stime = new StopWatch();
      String msg =
        Utility.getResourceString("oracle.adfmf.resource.SharedInfoBundle", "ADF-MF-40050",
                                  new Object[] { });
      if (Utility.FrameworkLogger.isLoggable(Level.FINER)) {
        Trace.log(Utility.FrameworkLogger, Level.FINER,
                  getClass(), "getCatalogZip",
                  msg);
      }
      updateProgress("catalog.zip",
                     msg);

      // stage the zip file
      stime.start();
      // Called from getManifest, after stage has reset progress, so this increment counts toward
      // the total.
      zipArtifact.getHandler().stage(zipArtifact);
      msg =
        Utility.getResourceString("oracle.adfmf.resource.SharedInfoBundle", "ADF-MF-40051",
                                  new Object[] { Double.valueOf(stime.stop()) });
      updateProgress("catalog.zip",
                     msg,
                     _CATALOG_ZIP_DOWNLOAD_INCREMENT);         
    }
  }
  
  /**
   * Returns the catalog zip file associated with the specified manifest.
   * 
   * @param manifest the manifest which identifies the associated catalog zip
   * @return the artifact which identifies the zip file
   */
  private Artifact getZipArtifact(Artifact manifest) {
    // The zip is keyed only by name, operation "zip" and the manifest's current version.
    return new Artifact("catalog.zip",
                        "zip",
                        manifest.getVersion());
  }
  
  /**
   * Returns the manifest properties which represent the current manifest.
   * 
   * @param appManifest the manifest used to change the active version
   * @return a properties catalog representing the manifest
   * @throws AdfException if the manifest cannot be processed (due to compatability, for example)
   */
    protected Properties getManifest(Artifact appManifest) {
      // The manifest is built from the downloaded catalog rather than read from the store. The
      // work is wrapped in a monitored call.
      return MonitorUtil.monitorFunction("getManifest", "", Level.INFO,
                                         "Customization.getManifest",
                                         () -> {
                  try { 
                      // The zip must be staged before catalog.json is read from the staging
                      // directory.
                      getCatalogZip(appManifest);
                        
                      // obtain the active application version.
                      Application application = Application.getInstance();
                      String activeVersion = application.getActiveVersion();
                      // get and parse the manifest
                      // Manifest contains all of the 'listing' entries from within the catalog.json file.
                      Properties manifest = new Properties();
                      // Read from the folder the zip store unzipped the catalog into.
                      String json =
                        Utility.loadJSONFile(new File(Application.getInstance().getBaseStagingDirectory() +
                                              ConfigConstant.FILE_PATH_SEPARATOR + "catalog" +
                                              ConfigConstant.FILE_PATH_SEPARATOR +
                                              ConfigConstant.CATALOG_JSON));

                      try {
                        // create a new JSON object from the catalog contents
                        JSONObject manifestJson = new JSONObject(json);
                        JSONObject catalog =
                          manifestJson.getJSONObject("contentRepositoryCatalog");

                        // add the clone entry first to the resultant manifest
                        manifest.setProperty(ALL_MANIFEST_KEY,
                                             getCloneJson());

                        // record the associated runtime information (versionLabel) 
                        // with the temporal artifact representing the catalog. this info appears
                        // in the versions list shown in the monitor.
                        appManifest.setVersionInfo(catalog.getString("versionLabel"));
                          
                        // set the version to the customizationVersion
                        // we want the catalog final version to be the customization version, a 
                        // date driven format for display. this info appears
                        // in the versions list shown in the monitor.
                        appManifest.setVersion(catalog.getString("customizationVersion"));
                        
                        // add each of the listing elements to the manifest
                        if (catalog != null) {
                          JSONArray listingArray =
                            catalog.getJSONArray("listing");
                          int length = listingArray.length();

                          for (int i = 0; i < length; i++) {
                            JSONObject listing = listingArray.getJSONObject(i);
                            // The listing path is the manifest key, so a later listing with the
                            // same path replaces an earlier one.
                            String key = listing.getString("path");
                            manifest.setProperty(key,
                                                 listing.toString());
                          }
                        }
                      } catch (JSONException e) {
                        // The message embeds the whole catalog JSON text.
                        String msg =
                          Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle", "ADF-MF-11090",
                                                    new Object[] { json,
                                                                   e.getClass().getName() });
                        if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                          Trace.logSevere(Utility.FrameworkLogger,
                                          DtRtCatalogConfigurationHandler.class, "getManifest", msg);
                          Trace.log(Utility.FrameworkLogger, Level.FINE,
                                    DtRtCatalogConfigurationHandler.class, "addAvailableVersion",
                                    e.getLocalizedMessage());
                        }
                        throw new AdfException(msg,
                                               "ERROR");
                      }

                      // This still removes any app.manifest.config keys and enforces a required
                      // version if one is present.
                      return validateManifest(version,
                                              application,
                                              activeVersion,
                                              manifest);
                  } catch (IOException e) {
                    // I/O failures from the zip download or the catalog read are rethrown
                    // unchecked.
                    throw new AdfException(e);
                  }
            });
    }
      
  /**
   * Percentage of total completion for downloading the catalog zip.
   */
  private static final float _CATALOG_ZIP_DOWNLOAD_INCREMENT = 25.0f;
}
