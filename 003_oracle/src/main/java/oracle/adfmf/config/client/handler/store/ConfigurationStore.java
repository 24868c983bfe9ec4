package oracle.adfmf.config.client.handler.store;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;

import oracle.adfmf.config.client.Artifact;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Generic base for an object with the capability to store Artifact
 * types.
 */
public abstract class ConfigurationStore
{        
    /**
     * 
     * Create an Artifact in the store.
     * 
     * @param a
     * @return a string representation of the location of 
     * the newly serialized artifact.
     */
    abstract public String create(Artifact a) throws IOException;
    
    /**
     * 
     * Delete an artifact.
     * 
     * @param a
     * @return a boolean representing whether or not the deletion succeeded.
     */
    abstract public boolean delete(Artifact a) throws IOException;
    
    /**
     * 
     * Delete an application version done through
     * artifact versions.
     * 
     * @param version
     */
    abstract public boolean deleteVersion(String version) 
        throws IOException;

    /**
     * 
     * See if the artifact exists in the configuration store.
     * 
     * @param a
     * @param validate whether the artifact should also be validated.
     * @return true if the artifact exists (and is valid when requested).
     * @throws IOException
     */
    public boolean exists(Artifact a, boolean validate) throws IOException
    {
        // Only an AdfException counts as absence; an IOException from the subclass still reaches
        // the caller.
        try {
            getAndValidateArtifactExists(a, validate);
        }
        catch (AdfException e) {
            return false;
        }
        return true;
    }
    
    /**
     * Retrieves a manifest for a ConfigurationStore.
     * @param version
     * @throws IOException
     */
    abstract public Properties getManifest(String version) throws IOException;

    /**
     * Retrieves a manifest for a ConfigurationStore.
     * @param name
     * @param version
     * @throws IOException
     */
    abstract public Properties getManifest(String name, String version) throws IOException;

    /**
     * Returns whether or not this version is locked.
     * @param version
     */
    public boolean isLocked(String version)
    {
        // Locked only when the manifest's lock entry converts to true, with a missing key read as
        // false. Any Throwable, including a missing manifest or a null from getManifest, reads as
        // unlocked.
        try
        {
            Properties p = getManifest(version);
            
            String s = p.getProperty("lock", "false");
            
            return Utility.stringToBool(s);               
        }
        catch (Throwable t)
        {
            return false;
        }
    }
        
    /**
     * Reads the artifact's element.
     * @param a
     * @throws IOException
     */
    public void read(Artifact a) throws IOException
    {
        a.getElement();
    }
    
    /**
     * 
     * Save the manifest into the location requested.
     * @param manifest
     * @param version
     * @throws IOException
     */
    abstract public void saveManifest(Properties manifest, String version) throws IOException;
    
    /**
     * 
     * Save the manifest into the location requested.
     * @param manifest
     * @param name
     * @param version
     * @throws IOException
     */
    abstract public void saveManifest(Properties manifest, String name, String version) throws IOException;
    
    /**
     * 
     * Sets whether or not the version is locked or not.
     * @param version
     * @param lock
     * @return true if the lock state was saved.
     */
    public boolean setLock(String version, boolean lock)
    {
        // Reads and rewrites the whole manifest, so its other keys are kept. Every failure is
        // reported as false rather than thrown.
        try
        {
            Properties p = getManifest(version);
            
            p.setProperty("lock", ( lock ? "true" : "false" ));
            saveManifest(p,version);
        }
        catch (Throwable t)
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * 
     * Update an artifact.
     * 
     * @param a
     */
    abstract public void update(Artifact a) throws IOException;
    
    /**
     * 
     * Ensures that the artifact exists in the ConfigurationStore.
     * 
     * @param a Artifact - the artifact to look up.
     * @param validate boolean - whether the artifact should also be validated.
     * @return the location of the artifact or throws an exception
     */
    abstract public Object getAndValidateArtifactExists(Artifact a, boolean validate) 
        throws IOException;
    
    /** 
     * 
     * Logs the message to the log file and throws an AdfException for the given
     * message.
     * 
     * @param message String - the message to log and throw an exception for.
     * @throws AdfException - thrown with the given message.
     */
    protected void logMessageAndThrowException(String message) 
        throws AdfException
    {
        // Logs only at FINE, but the exception is thrown at every log level.
        if(Utility.FrameworkLogger.isLoggable(Level.FINE))
            Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(), "create", message);
        
        throw new AdfException(message, "ERROR");
    }
}
