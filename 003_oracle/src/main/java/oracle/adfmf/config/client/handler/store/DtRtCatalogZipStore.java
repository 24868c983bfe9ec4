/*
 * Stores a zipped catalog package. create first has FileSystemStore write the package file, then
 * unzips it into a catalog folder under the base staging directory and removes the package file.
 * delete and deleteVersion run the parent removal first, so a lock refusal stops before the
 * catalog folder is touched. Validation additionally requires that catalog folder to exist.
 */
package oracle.adfmf.config.client.handler.store;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import oracle.adfmf.config.client.Application;
import oracle.adfmf.config.client.Artifact;
import oracle.adfmf.config.client.ConfigConstant;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

public class DtRtCatalogZipStore extends FileSystemStore
{
    public DtRtCatalogZipStore()
    {
    }
    
    @Override
    public String create(Artifact a) throws IOException
    {
        // super.create throws if the package file already exists, so an existing package is never
        // unzipped twice; its return, the package file's path, is handed back even though that
        // file is removed below.
        String ret = super.create(a);
        
        // Second, unzip the package into the catalog folder
        String ignoresList[] = {  "Projects/[^/]*/META-INF/adfm.xml",
                                  "cordova/.*"
                               };
        // Entries matching either pattern are passed as ignores; [^/]* limits the first to one
        // level under Projects, so Projects/App/META-INF/adfm.xml matches but
        // Projects/A/B/META-INF/adfm.xml does not.
        StoreUtils.unzip(StoreUtils.getFile(a.getLocation(), a.getName(), a.getVersion()), 
                         getCatalogStageFolder(a.getVersion()), 
                         ignoresList);
        
        // Finally, delete the artifact 
        super.delete(a);

        return ret;
    }
    
    @Override
    public boolean delete(Artifact a) throws IOException
    {
        // The catalog is removed only after super.delete has accepted the delete.
        boolean ret = super.delete(a);
        deleteCatalogStage(a.getVersion());
        return ret;
    }
    
    @Override
    public boolean deleteVersion(String version)
        throws IOException
    {
        boolean ret = super.deleteVersion(version);
        deleteCatalogStage(version);
        return ret;
    }

    /* =========================================================================
     * Private methods
     * =========================================================================
     */
    
    private void deleteCatalogStage(String version)
    {
        File catalogFolder = new File(getCatalogStageFolder(version));
        if (catalogFolder != null)
        {
            StoreUtils.deleteFolder(catalogFolder);
        }
    }
    
    /**
     * The path is the base staging directory plus catalog; the version argument is not used, so
     * every version maps to the same folder.
     */
    public String getCatalogStageFolder(String version)
    {        
        return Application.getInstance().getBaseStagingDirectory() + 
                            ConfigConstant.FILE_PATH_SEPARATOR + 
                            "catalog";
    }        
    
    @Override
    public Object getAndValidateArtifactExists(Artifact a, boolean validate)
        throws IOException
    {
        // Make sure the artifact exists
        Object ret = super.getAndValidateArtifactExists(a, false);
        
        // Make sure the staging has occurred.
        if (validate)
        {
            // The parent check ran with validate false, so the package's checksum and manifest
            // date are not checked; only the catalog folder's presence is tested here.
            File f = new File(getCatalogStageFolder(a.getVersion()));
            if (!f.exists())
            {
            	// Clean up the dtrt package before reporting the error, since a missing catalog folder means
            	// staging did not occur.
            	super.delete(a);
            	
                String message = Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle", "ADF-MF-11080", new Object[] {
                        a.getName(), a.getVersion() });
                AdfException e = new AdfException(message, "ERROR");
                if(Utility.FrameworkLogger.isLoggable(Level.FINE))
                    Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(), "create", e);
                throw e;
            }
        }
        
        return ret;
    }    
}
