/*
 * Keeps one staged clone per customization version by copying the active application's folder tree
 * into that version's staging directory. create builds the clone: the .adf and FARs folders are
 * deep-copied, and the shared folders are either symlinked back to the activate root or
 * deep-copied. Which of the two happens depends on a static flag that the constructor resolves
 * once per process, from a preference or from a live symlink test. delete, deleteVersion and
 * update remove or rebuild the staging directory, refusing when the version's manifest marks it
 * locked, while getAndValidateArtifactExists checks that the clone still resolves.
 */
package oracle.adfmf.config.client.handler.store;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import oracle.adfmf.config.client.Application;
import oracle.adfmf.config.client.Artifact;
import oracle.adfmf.config.client.ConfigConstant;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.MonitorUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Stores artifacts by cloning the active application's folders on the local
 * device's file system, symlinking the shared folders where the device
 * supports symlinks.
 */
public class CloneSystemStore extends ConfigurationStore
{

    /**
     * ctor
     */
    public CloneSystemStore()
    {
        // Detection is static, so the first store constructed pays for it; the null test skips the
        // synchronized call once the flag is known, and the method repeats the test under its
        // lock.
        super();

        if (_supportsSymLink == null)
        {
            _determineSymlinkSupport();
        }
    }

    @Override
    public String create(Artifact artifact)
    {
        // The work runs inside MonitorUtil.monitorFunction; the lambda always returns null rather
        // than a location, and any IOException leaves it wrapped in an AdfException.
        return
        MonitorUtil.monitorFunction("CloneSystemStore.create", artifact.getName(), Level.INFO, "Customization.CloneSystemStore.create",
            () -> {
                try
                {
                    //  COPY THE SYSTEM AND SHARED COMPONENT DIRECTORIES INTO THE NEW CLONED COMPONENT AND THEN LINK THOSE THAT CAN BE LINKED
                    final Application application = Application.getInstance();
                    // The source is the activate root and the destination is the staging directory
                    // for the artifact's version, so two artifacts with the same version share one
                    // clone.
                    final String     srcPath      = application.getActivateRoot();
                    final String     destPath     = application.getCustomizationVersionStagingDirectory(artifact.getVersion());
                    final Path       destDirPath  = Paths.get(destPath);
                    // Files.createDirectory creates only the last path element, so a missing
                    // parent staging directory makes it throw, which surfaces as an AdfException.
                    if (Files.exists(destDirPath) == false)
                    {
                        Files.createDirectory(destDirPath);
                    }
                    //
                    //  FIRST - COPY FILES THAT ARE EXPLICITLY STORE LOCATIONS.
                    for (String folder : _STORAGE_LOCATIAON_FOLDERS)
                    {
                        // Folders absent from the source are skipped; a root without FARs yields a
                        // clone without FARs, which getAndValidateArtifactExists then rejects.
                        final String src = srcPath + ConfigConstant.FILE_PATH_SEPARATOR + folder;
                        if (Files.exists(Paths.get(src)) == true)
                        {
                            final String dest = destPath + ConfigConstant.FILE_PATH_SEPARATOR + folder;
                            StoreUtils.deepFolderCopy(src, dest);
                        }
                    }
                    //
                    //  SECOND - SYMLINK SPECIFIC FILES IF WE SUPPORT IT, OTHERWISE COPY THEM.
                    if (_supportsSymLink == true)
                    {
                        // Each link points from the clone back to the live folder in the activate
                        // root, so this version sees that folder's contents without a copy.
                        for (String folder : _STORAGE_LOCATION_SYMLINK_FOLDERS)
                        {
                            final String file     = srcPath + ConfigConstant.FILE_PATH_SEPARATOR + folder;
                            final Path   filePath = Paths.get(file);
                            if (Files.exists(filePath) == true)
                            {
                                final String      link     = destPath + ConfigConstant.FILE_PATH_SEPARATOR + folder;
                                final Path        linkPath = Paths.get(link);
                                //
                                Files.deleteIfExists(linkPath);
                                // The existing entry at the link path is removed first because
                                // Files.createSymbolicLink throws if the path exists;
                                // deleteIfExists itself throws on a non-empty real directory, such
                                // as one left by a copying clone.
                                _createSymlink(linkPath, filePath);
                            }
                        }
                    }
                    else
                    {
                        // Without symlink support the same folders are deep-copied, so each
                        // version's clone is a full independent copy.
                        for (String folder : _STORAGE_LOCATION_SYMLINK_FOLDERS)
                        {
                            final String src = srcPath + ConfigConstant.FILE_PATH_SEPARATOR + folder;
                            if (Files.exists(Paths.get(src)) == true)
                            {
                                final String dest = destPath + ConfigConstant.FILE_PATH_SEPARATOR + folder;
                                StoreUtils.deepFolderCopy(src, dest);
                            }
                        }
                    }
                }
                catch (IOException ioe)
                {
                    throw new AdfException(ioe);
                }

                return null;
            }
        );
    }

    @Override
    public boolean delete(Artifact artifact)
        throws IOException
    {
        //
        //  SEE IF WE ARE TRYING TO DELETE AN ACTIVE (LOCKED) APPLICATION AND, IF SO, GET THE HECK OUT OF HERE.
        if (isLocked(artifact.getVersion()))
        {
            // isLocked reads the manifest's lock property and returns false when the manifest
            // cannot be read, so only a readable manifest with lock=true stops the delete.
            final String msg = Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle", "ADF-MF-11079", new Object[] { artifact.getVersion() });
            throw new AdfException(msg, "ERROR");
        }
        //
        final File f = new File(Application.getInstance().getCustomizationVersionStagingDirectory(artifact.getVersion()));
        // The whole staging directory for the version is removed, not just this artifact, and true
        // is returned whatever deleteFolder did.
        StoreUtils.deleteFolder(f);

        return true;
    }

    @Override
    public boolean deleteVersion(String version)
        throws IOException
    {
        //
        //  SEE IF WE ARE TRYING TO DELETE AN ACTIVE (LOCKED) APPLICATION AND, IF SO, GET THE HECK OUT OF HERE.
        if (isLocked(version))
        {
            final String msg = Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle", "ADF-MF-11079", new Object[] { version });
            throw new AdfException(msg, "ERROR");
        }
        //
        final File f = new File(Application.getInstance().getCustomizationVersionStagingDirectory(version));
        StoreUtils.deleteFolder(f);

        return true;
    }

    @Override
    public void update(Artifact artifact)
        throws IOException
    {
        //
        //  RECREATE THE WHOLE CLONE RATHER THAN WRITING INTO IT.
        delete(artifact);
        // delete throws for a locked version, so create never runs and the old clone stays; if
        // create fails after a delete, the version is left without a clone.
        create(artifact);
    }

    @Override
    public Object getAndValidateArtifactExists(Artifact artifact,
                                              boolean   validate)
        throws IOException
    {
        final Application application = Application.getInstance();
        //
        //  THE PATH IS THE STAGING DIRECTORY FOR THE ARTIFACT'S VERSION.
        final String artifactDest = application.getCustomizationVersionStagingDirectory(artifact.getVersion());
        //
        //  GET THE FOLDER THAT CONTAINS ALL OF OUR FARS AND FAILIFNOTFOUND IF IT DOES NOT EXIST, ESPECIALLY IF WE SUPPORT SYMLINKS AND
        //  ITS A DANGLING REFERENCE.
        final File   farsFolder  = new File(artifactDest + ConfigConstant.FILE_PATH_SEPARATOR + "FARs");
        // The FARs folder must exist in every case; with symlinks enabled each linked folder must
        // also still resolve to a directory, which catches a link whose target vanished.
        // logMessageAndThrowException always throws, so the lines below run only for a usable
        // clone.
        if ((farsFolder.exists() == false) || ((_supportsSymLink == true) && (_areSymlinksValid(artifact.getVersion(), application) == false)))
        {
            final String message = Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle",
                                                             "ADF-MF-11080",
                                                             new Object[]{artifact.getName(), artifact.getVersion()});
            logMessageAndThrowException(message);
        }
        //
        //  IF VALIDATION IS OFF, GET THE HECK OUT OF HERE.
        if (validate == false)
        {
            // The staging path is returned as a String, whereas FileSystemStore returns a File.
            return artifactDest;
        }

        // With symlinks the shared folders are the source's own data, so only copying clones get
        // the size check.
        if (_supportsSymLink == false)
        {
            final File sourceFile = new File(application.getActivateRoot());
            // Sizes are total bytes of regular files under each tree; a 5,000-byte activate root
            // against a 4,800-byte clone raises ADF-MF-11081, while equal totals pass even if
            // contents differ.
            final long sourceFolderSize = _getFolderSize(sourceFile);

            final File destFile = new File(artifactDest);
            final long destFileSize = _getFolderSize(destFile);

            if (sourceFolderSize != destFileSize)
            {
                final String message = Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle",
                                                                 "ADF-MF-11081",
                                                                 new Object[]{artifact.getName(), artifact.getVersion()});
                logMessageAndThrowException(message);
            }
        }
        return artifactDest;
    }

    @Override
    public Properties getManifest(String version)
        throws IOException
    {
        // The one-argument forms fix the name to manifest.properties, the file the base class's
        // isLocked and setLock read and write.
        return StoreUtils.getManifest("manifest.properties", version);
    }

    @Override
    public Properties getManifest(String name, String version)
        throws IOException
    {
        return StoreUtils.getManifest(name, version);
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

    /**
     * Converts both strings to paths and delegates.
     */
    private static void _createSymlink(String targetFile, String sourceFile)
        throws IOException
    {
        _createSymlink(Paths.get(targetFile), Paths.get(sourceFile));
    }

    /**
     * The first argument is the link to create and the second is what it points to, matching
     * Files.createSymbolicLink(link, target), which throws UnsupportedOperationException where
     * links are not supported.
     */
    private static void _createSymlink(Path targetFile, Path sourceFile)
        throws IOException
    {
        Files.createSymbolicLink(targetFile, sourceFile);
    }

    /**
     * Recurses through subdirectories adding each regular file's length; a path that is not a
     * directory, including a missing one, contributes 0.
     */
    private long _getFolderSize(File dir)
    {
        long size = 0;
        if (dir.isDirectory())
        {
            for (File f : dir.listFiles())
            {
                size += f.isFile() ? f.length() : _getFolderSize(f);
            }
        }
        return size;
    }

    /**
     * Walks the active application root instead of the fixed list, so a shared folder the root
     * lacks is not required in the clone. File.isDirectory follows links, so a dangling link
     * counts as not a directory and fails the check.
     */
    private boolean _areSymlinksValid(String version, Application application)
        throws IOException
    {
        // The directory stream is closed by try-with-resources, including on the early return.
        try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(Paths.get(application.getActiveApplicationRootDirectory())))
        {
            for (Path file : directoryStream)
            {
                final String fileName = file.getFileName().toString();
                if (_STORAGE_LOCATION_SYMLINK_FOLDERS.contains(fileName))
                {
                    final File linkFile = new File(application.getCustomizationVersionStagingDirectory(version) + "/" + fileName);
                    if (linkFile.isDirectory() == false)
                    {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     *
     * Determines if the system supports symlinks.
     *
     */
    private static synchronized void _determineSymlinkSupport()
    {
        //
        //  SYMLINK SUPPORT HAS ALREADY BEEN DETECTED - GET THE HECK OUT.
        if (_supportsSymLink != null)
        {
            return;
        }
        // The result is stored under this EL expression, so a later detection that finds a Boolean
        // there skips the file-system test.
        String  _PREFERENCE_SCOPE_DEVICE_SUPPORTS_SYMLINKS = "#{preferenceScope.internal.deviceSupportsSymlinks}";
        Object  symlinkPreference = AdfmfJavaUtilities.getELValue(_PREFERENCE_SCOPE_DEVICE_SUPPORTS_SYMLINKS);
        // A value that is not a Boolean, including null, falls through to the live test.
        if (symlinkPreference != null && symlinkPreference instanceof Boolean)
        {
            _supportsSymLink = (Boolean)symlinkPreference;
        }
        else
        {
            // The probe link is named after the first copy folder, .adf, placed under the
            // directory from getDirectoryPathRoot(1), and points at the active root's .adf;
            // creating it without error counts as support.
            final String testSymlink = AdfmfJavaUtilities.getDirectoryPathRoot(1);
            final File   activateRoot = new File(Application.getInstance().getActiveApplicationRootDirectory());

            try
            {
                _createSymlink(testSymlink + ConfigConstant.FILE_PATH_SEPARATOR + _STORAGE_LOCATIAON_FOLDERS.get(0), activateRoot + ConfigConstant.FILE_PATH_SEPARATOR + _STORAGE_LOCATIAON_FOLDERS.get(0));
                //
                _supportsSymLink = Boolean.TRUE;
            }
            catch (UnsupportedOperationException | IOException e)
            {
                // Any failure records false, whether links are unsupported or the create fails for
                // another reason such as an entry already at the probe path.
                if (Utility.FrameworkLogger.isLoggable(Level.FINE))
                {
                    Trace.log(Utility.FrameworkLogger,
                              Level.FINE,
                              CloneSystemStore.class,
                              "detect symlinks",
                              "oracle.adfmf.resource.CDCInfoBundle",
                              "ADF-MF-40175",
                              new Object[] { e.getLocalizedMessage() });
                }

                e.printStackTrace();

                _supportsSymLink = Boolean.FALSE;
            }
            finally
            {
                // The probe is removed whether or not it was created; a failure to remove it is
                // printed and otherwise ignored.
                try
                {
                    Files.deleteIfExists(Paths.get(testSymlink + ConfigConstant.FILE_PATH_SEPARATOR + _STORAGE_LOCATIAON_FOLDERS.get(0)));
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            //  Cache the detected result in the preference scope.
            AdfmfJavaUtilities.setELValue(_PREFERENCE_SCOPE_DEVICE_SUPPORTS_SYMLINKS, _supportsSymLink);
        }
    }

    /**
     * Null means not yet detected; volatile makes the value written under the class lock visible
     * to the unsynchronized check in the constructor.
     */
    private static volatile Boolean _supportsSymLink = null;


    /**
     * Folders a clone gets as real copies when present; index 0 also names the symlink probe.
     */
    private static final List<String> _STORAGE_LOCATIAON_FOLDERS          = Collections.unmodifiableList(Arrays.asList(".adf",
                                                                                                                       "FARs"));
    /**
     * Shared folders a clone links to when symlinks work and copies otherwise; the same list
     * decides which root entries _areSymlinksValid checks.
     */
    private static final List<String> _STORAGE_LOCATION_SYMLINK_FOLDERS   = Collections.unmodifiableList(Arrays.asList("Configuration",
                                                                                                                       "de",
                                                                                                                       "jvm",
                                                                                                                       "lib",
                                                                                                                       "META-INF",
                                                                                                                       "user",
                                                                                                                       "Java",
                                                                                                                       "www"));
}
