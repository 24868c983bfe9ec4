/*
 * Keeps each artifact as a single file at the path StoreUtils.getFile builds from its location,
 * name and version. create refuses an existing file and streams the artifact's input into a new
 * one through write, while update requires the file to exist and rewrites it in place. Deletions
 * consult the base class's lock flag from the version manifest first. getAndValidateArtifactExists
 * checks either an MD5 checksum or, lacking one, the last-modified time recorded in the version
 * manifest.
 */
package oracle.adfmf.config.client.handler.store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import oracle.adfmf.config.client.Artifact;
import oracle.adfmf.config.client.handler.AppManifestConfiguration;
import oracle.adfmf.framework.api.JSONBeanSerializationHelper;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.exception.AdfInvocationRuntimeException;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * 
 * Allows artifacts to be stored to or retrieved from the local device's file
 * system.
 * 
 */
public class FileSystemStore extends ConfigurationStore
{
    /**
     * ctor
     */
    public FileSystemStore()
    {
        super();
    }

    @Override
    public String create(Artifact a) throws IOException
    {
        // An existing file raises ADF-MF-11084 instead of being overwritten; replacing contents
        // goes through update.
        File f = StoreUtils.getFile(a.getLocation(), a.getName(), a.getVersion());
        if (f.exists())
        {
            String message = Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle", "ADF-MF-11084", new Object[] {
                    a.getName(), a.getVersion() });
            AdfException ae = new AdfException(message, "ERROR");
            Trace.log(Utility.FrameworkLogger, this.getClass(), "create", ae);
            throw ae;
        }
        write(f, a);
        // The location returned is the absolute path of the written file.
        return f.getAbsolutePath();
    }

    @Override 
    public boolean delete(Artifact a) throws IOException
    {
        //
        //  SEE IF WE ARE TRYING TO DELETE AN ACTIVE (LOCKED) APPLICATION AND, IF SO, GET THE HECK OUT OF HERE.
        if (isLocked(a.getVersion()))
        {
            String message = Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle", "ADF-MF-11079", new Object[] { a.getVersion() });
            throw new AdfException(message, "ERROR");
        }
        //
        File f = StoreUtils.getFile(a.getLocation(), a.getName(), a.getVersion());
        // File.delete returns false rather than throwing when the file is missing or cannot be
        // removed.
        return f.delete();
    }
    
    @Override 
    public boolean deleteVersion(String version)
        throws IOException
    {
        //
        //  SEE IF WE ARE TRYING TO DELETE AN ACTIVE (LOCKED) APPLICATION AND,IF SO, GET THE HECK OUT OF HERE.
        if (isLocked(version))
        {
            String message = Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle", "ADF-MF-11079", new Object[] { version });
            throw new AdfException(message, "ERROR");
        }
        //
        // The version's staging folder, with everything in it.
        File f = StoreUtils.getFile("", "", version);
        // A missing folder reports false; otherwise the folder is removed and true is returned
        // whatever deleteFolder did.
        if (!f.exists())
            return false;
        StoreUtils.deleteFolder(f);
        return true;
    }
    
    @Override 
    public Properties getManifest(String version)
        throws IOException
    {
        // The one-argument forms fix the name to manifest.properties, the file isLocked and
        // setLock in the base class use.
        return StoreUtils.getManifest("manifest.properties", version);
    }
    
    @Override
    public Properties getManifest(String name, String version)
        throws IOException
    {
        return StoreUtils.getManifest(name, version);
    }
    
    public String getRoot()
    {
        // root is only stored and returned; no method shown here builds paths from it.
        return root;
    }
    
    @Override 
    public void saveManifest(Properties manifest, String version)
        throws IOException
    {
        StoreUtils.saveManifest(manifest, "manifest.properties", version);
    }
    
    @Override
    public void saveManifest(Properties manifest, String name, String version)
        throws IOException
    {
        StoreUtils.saveManifest(manifest, name, version);
    }

    public void setRoot(String root)
    {
        this.root = root;
    }
    
    @Override
    public void update(Artifact a) throws IOException
    {            
        // Passing false checks existence only, so a missing file throws ADF-MF-11080 before
        // anything is written; write then overwrites the existing bytes.
        File f = (File)getAndValidateArtifactExists(a,false);
        write(f, a);
    }
    
    /**
     *
     * @param a
     * @param validate whether the artifact should also be validated.
     * @return true if the artifact exists (and is valid when requested).
     * @throws IOException
     */
    @Override
    public boolean exists(Artifact a, boolean validate) throws IOException
    {            
        try {
            File f = StoreUtils.getFile(a.getLocation(), a.getName(), a.getVersion());
            // A missing file returns false without building and logging an exception; only an
            // AdfException from validation turns into false, while an IOException still
            // propagates.
            if (!f.exists()) {
                return false;
            }
            if(validate)
                getAndValidateArtifactExists(a,validate);
        }
        catch (AdfException e) {
            return false;
        }
        
        return true;
    }

    @Override
    public Object getAndValidateArtifactExists(Artifact a,
                                              boolean  validate)
        throws IOException
    {
        File f = StoreUtils.getFile(a.getLocation(), a.getName(), a.getVersion());
        
        if (f.exists() == false)
        {
            String message = Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle", "ADF-MF-11080", new Object[] {
                                                       a.getName(), a.getVersion() });
            logMessageAndThrowException(message);
        }
        
        // Without validation the File itself is returned, which update casts back to File.
        if(!validate)
            return f;

        String checksum = a.getChecksum();
        
        // An artifact checksum takes priority; the manifest date check runs only when there is
        // none.
        if (checksum != null)
        {
            // A file whose MD5 does not match the artifact's checksum raises ADF-MF-11082.
            if ( Utility.isMD5Checksum(f,a.getChecksum()) == false )
            {
                String message = Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle", "ADF-MF-11082", new Object[] {
                                                           a.getName() });
                
                logMessageAndThrowException(message);
            }
        }
        else
        {
            //validate the version
            try {        
                
                Properties manifest = null;
                
                //Skip the version check for AMDs
                if (!a.getType().equals("amd"))
                    manifest = getManifest("manifest.properties", a.getVersion());
                
                // For type amd the manifest is never read, so manifest stays null and no date
                // check runs.
                if (manifest != null)
                {
                    // The manifest entry under the artifact's name holds JSON for an
                    // AppManifestConfiguration, whose lastModified is compared with the
                    // artifact's.
                    String            json      = manifest.getProperty(a.getName());
                    AppManifestConfiguration     amc       = (AppManifestConfiguration)JSONBeanSerializationHelper.fromJSON(AppManifestConfiguration.class, json);
                    // Both times are parsed as base-10 longs; a missing entry or non-numeric text
                    // throws and ends in ADF-MF-11081 from the catch below.
                    long              avlVerLM  = Long.parseLong(a.getLastModified(), 10);
                    long              curVerLM  = Long.parseLong(amc.getLastModified(), 10);
                    
                    // A zero artifact time, or a manifest time older than the artifact's, fails:
                    // artifact 2000 against manifest 1500 fails, artifact 1500 against manifest
                    // 2000 passes.
                    if (avlVerLM == 0 ||
                        curVerLM < avlVerLM)
                    {                
                        String message = Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle", "ADF-MF-11083", new Object[] {
                                                                   a.getName() });
                        
                        logMessageAndThrowException(message);
                    }
                }
            }
            catch (Exception ex) {
    
                String message = Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle", "ADF-MF-11081", new Object[] {
                                                           a.getName() , a.getVersion() });
    
                logMessageAndThrowException(message);
            }
        }
	    
        return f;
    }
  
    public String getFilePath(Artifact a) throws IOException
    {
        File f = StoreUtils.getFile(a.getLocation(), a.getName(), a.getVersion());
        return f.getAbsolutePath();
    }
    
    /**
     * 
     * Write the input stream from an artifact to a file.
     * 
     * @param f File - the file location to write to.
     * @param a Artifact - the content to write.
     */
    protected void write(File f, Artifact a)
    {
        InputStream in = null;
        OutputStream out = null;

        // Steps run in order: open the artifact stream, touch the target, open the output, copy;
        // each failure becomes an AdfException with its own message, so the message tells which
        // step failed.
        try
        {
            try
            {
                in = a.getInputStream();
            }
            catch (AdfInvocationRuntimeException irex) 
            {
                // An AdfInvocationRuntimeException from getInputStream passes through unchanged;
                // only other failures get ADF-MF-11085.
                throw irex; 
            }
            catch (Throwable t)
            {
                String message = Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle", "ADF-MF-11085", new Object[] {
                        a, t.getLocalizedMessage() } );
                throw new AdfException(message, "ERROR");
            }

            try
            {
                // The file is touched before the output stream opens, and failures of either step
                // report ADF-MF-11086 with the file.
                Utility.touch(f);
            }
            catch (Throwable t)
            {
                String message =
                    Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle",
                                              "ADF-MF-11086",
                                              new Object[] { f,
                                                             t.getLocalizedMessage() });
                throw new AdfException(message, "ERROR");
            }

            try
            {
                out = new FileOutputStream(f);
            }
            catch (Throwable t)
            {
                String message =
                    Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle",
                                              "ADF-MF-11086",
                                              new Object[] { f,
                                                             t.getLocalizedMessage() });

                throw new AdfException(message, "ERROR");
            }

            try
            {
                // A copy failure reports ADF-MF-11087 naming the artifact and file; the file
                // already touched and opened stays in place, possibly partly written.
                Utility.copyAsBytes(in, out);
            }
            catch (Throwable t)
            {
                String message =
                    Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle",
                                              "ADF-MF-11087",
                                              new Object[] { a, f });
                throw new AdfException(message, "ERROR");
            }
        }
        finally
        {
            // Both streams are closed on every path, including when an earlier step failed and a
            // stream is still null.
            Utility.closeSilently(in);
            Utility.closeSilently(out);
        }
    }

    /**
     * Create artifacts in the file system in this root directory.
     */
    protected String root = null;
}
