package oracle.adfmf.config.client.handler.store;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import oracle.adfmf.config.client.Application;
import oracle.adfmf.config.client.ConfigConstant;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.Utility;

/**
 * Utility class for dealing with the files and folders in the artifact staging area.
 *
 */
public class StoreUtils {
    
    // Constant for the regex to match all folders named 'src' or 'adfmsrc'.
    private final static String SRC_OR_ADFMSRC_REGEX = "/(src|adfmsrc)/";
    // Constant for the regex to match the leading '/adf' of an artifact path.
    private final static String ADF_PREFIX_REGEX = "^/adf";
    // Constant for the regex to match the leading '/Projects' of an artifact path.
    private final static String PROJECTS_PREFIX_REGEX = "^/Projects";
    // Constant for the regex to match the '/src/META-INF' folder of a properties artifact path.
    private final static String PROPERTIES_PREFIX_REGEX = "/src/META-INF";
    
    /**
     * Load the existing properties from the manifest.
     *
     * @param application name of the manifest artifact.
     * @param version id of the version for the artifacts.
     * @return the manifest properties, or empty properties if the manifest file does not exist.
     * @throws IOException if loading of the properties fails.
     */
    public static Properties getManifest(String application, String version) throws IOException {
        Properties props;
        // The location comes from the staging directory of the given version, so a version with no
        // manifest yet yields empty properties rather than an error.
        File f = StoreUtils.getFile(application, version);
        if (f.exists()) {
            props = Utility.loadPropertiesFromFile(StoreUtils.getFile(application, version));
        } else {
            props = new Properties();
        }

        return props;
    }

    /**
     * Save or update the manifest file
     *
     * @param props properties to save
     * @param application name of the manifest artifact.
     * @param version id of the version for the artifacts.
     * @throws IOException if there was an exception saving the properties.
     */
    public static void saveManifest(Properties props, String application,
                                    String version) throws IOException {
        OutputStream os = null;
        File f = StoreUtils.getFile(application, version);
        try {
            // Utility.touch runs before the stream is opened. Any Throwable from touching, opening
            // or storing is rethrown as an AdfException built from it.
            Utility.touch(f);
            os = new FileOutputStream(f);
            // The header ends with a 14-digit yyyyMMddHHmmss timestamp, and Properties.store
            // writes its own date comment line after it.
            props.store(os, "Artifact Manifest - " +
                        Utility.getCurrentTimestamp("yyyyMMddHHmmss"));
        } catch (Throwable t) {
            throw new AdfException(t, "ERROR");
        } finally {
            Utility.closeSilently(os);
        }
    }

    /**
     * Same as the three-argument form with no location, giving the staging directory plus the
     * mapped artifact path.
     */
    public static File getFile(String name, String version) throws IOException {
        return getFile("", name, version);
    }

    /**
     * The path is the version's staging directory, then the location, then the mapped name. Each
     * of the last two is added with a leading separator only when non-empty. Doubled separators
     * are collapsed by canonicalization below. A null name throws NullPointerException inside
     * applyMapping.
     */
    public static File getFile(String location, String name,
                               String version) throws IOException {
        File cf = null;
        String path = null;

        path = Application.getInstance().getCustomizationVersionStagingDirectory(version) +
                ConfigConstant.FILE_PATH_SEPARATOR;
        path +=
                Utility.isNotEmpty(location) ? ConfigConstant.FILE_PATH_SEPARATOR + location : "";
        final String destPath = applyMapping(name);
        path += Utility.isNotEmpty(destPath) ?
        ConfigConstant.FILE_PATH_SEPARATOR + destPath : "";
        // Canonicalizing also resolves '.' and '..' segments and symbolic links, and can itself
        // throw IOException.
        cf = new File(path).getCanonicalFile();

        return cf;
    }
    
    /**
     * Rewrites an artifact path into the staging-area layout. With a '/' separator,
     * '/Projects/App/src/a.xml' becomes '/FARs/App/a.xml', and '/adf/src/x.xml' becomes
     * '/.adf/x.xml'.
     */
    public static String applyMapping(final String artifactPath) {
        String relativePath = artifactPath;
        //The maf.properties and logging.properties files go to the lib location
        if (relativePath.endsWith("maf.properties") || relativePath.endsWith("logging.properties")) {
            // This must run before the 'src' removal below, because '/src/META-INF' no longer
            // matches once '/src' is stripped. For example,
            // '/Projects/App/src/META-INF/maf.properties' ends up as
            // '/FARs/App/lib/maf.properties'.
            relativePath = relativePath.replaceFirst(PROPERTIES_PREFIX_REGEX, ConfigConstant.FILE_PATH_SEPARATOR + "lib");
        }
        //MAF app content will be renamed to "FARs"
        relativePath = relativePath.replaceFirst(PROJECTS_PREFIX_REGEX, ConfigConstant.FILE_PATH_SEPARATOR + "FARs");
        // ADF entries will be moved to the ".adf" folder
        relativePath = relativePath.replaceFirst(ADF_PREFIX_REGEX, ConfigConstant.FILE_PATH_SEPARATOR + ".adf");

        //The 'src' and 'adfmsrc' folder names are removed from the path
        relativePath = relativePath.replaceAll(SRC_OR_ADFMSRC_REGEX, ConfigConstant.FILE_PATH_SEPARATOR);
        
        // Only whole folder names go: '/a/adfmsrc/b' becomes '/a/b', while '/srcfoo' and '/x/src.js'
        // stay as they are.
        return relativePath;
    }

    public static void unzip(File zipFile, String destFolder) throws ZipException,
                                                                     IOException {
        unzip(zipFile, destFolder, null);
    }

    /**
     * Extracts every entry that is not excluded into destFolder. An exclusion pattern must match
     * the whole entry name; for example, 'META-INF/.*' skips everything under META-INF. A null
     * array excludes nothing.
     */
    public static void unzip(File zipFile, String destFolder,
                             String[] exclusionPatterns) throws ZipException,
                                                                IOException {
        try (ZipFile zip = new ZipFile(zipFile)) {
        File dest = new File(destFolder);
        // mkdir creates only the last folder level and its result is ignored, so an existing
        // folder is fine.
        dest.mkdir();

        for (Enumeration zipFileEntries = zip.entries();
             zipFileEntries.hasMoreElements();) {
            ZipEntry entry = (ZipEntry)zipFileEntries.nextElement();
            String currentEntry = entry.getName();

            boolean skipThisEntry = false;
            if (null != exclusionPatterns) {
                for (String pattern : exclusionPatterns) {

                    if (Pattern.matches(pattern, currentEntry)) {
                        skipThisEntry = true;
                        break;
                    }
                }
            }

            if (skipThisEntry) {
                continue;
            }

            File destFile = new File(destFolder, currentEntry);
            // This is checked before any folder or file for the entry is created. A rejected entry
            // such as '../x' aborts the whole extraction, and entries already written stay in
            // place.
            if (!isWithinFolder(dest, destFile)) {
                throw new ZipException("Entry is outside of the target folder: " + currentEntry);
            }
            File destinationParent = destFile.getParentFile();

            // Only parents are created. A directory entry like 'dir/' maps to a File whose parent
            // is the destination, so an empty directory in the archive produces no folder.
            destinationParent.mkdirs();
            if (!entry.isDirectory()) {
                OutputStream out = null;
                InputStream in = null;
                try {
                    in = zip.getInputStream(entry);
                    // FileOutputStream replaces any existing file at the target.
                    out = new FileOutputStream(destFile);
                    Utility.copyAsBytes(in, out);

                } catch (Throwable t) {
                    // Any failure while copying becomes an AdfException that carries only the
                    // entry name and the target; the original Throwable is not attached.
                    final String message =
                        Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle",
                                                  "ADF-MF-11088",
                                                  new Object[] { entry.getName(),
                                                                 destFile });
                    throw new AdfException(message, "ERROR");
                } finally {
                    Utility.closeSilently(in);
                    Utility.closeSilently(out);
                }
            }
        }
        }
    }
    
    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved first. The
     * separator is appended so that '/a/bc' does not count as inside '/a/b'. A file equal to the
     * folder itself counts as inside.
     */
    private static boolean isWithinFolder(final File folder, final File file) throws IOException {
        final String basePath = folder.getCanonicalPath();
        final String targetPath = file.getCanonicalPath();
        final String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(basePrefix);
    }

    /**
     * Removes the specified folder and all of its contents.
     *
     * @param folder the folder to delete.
     * @throws AdfException if the folder could not be deleted.
     */
    public static void deleteFolder(final File folder) throws AdfException {
        deleteFolder(Paths.get(folder.toURI()));
    }

    /**
     * Without FOLLOW_LINKS, a symbolic link is deleted itself and its target is left alone. Files
     * are deleted on visit, and each directory only after its contents, so it is empty by then.
     * The first IOException, including a missing folder, stops the walk with whatever was already
     * deleted gone, and surfaces as an AdfException.
     */
    public static void deleteFolder(final Path folder) throws AdfException {
        try {
            Files.walkFileTree(folder, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(final Path file,
                                                 final BasicFileAttributes attrs) throws IOException {
                    Files.delete(file);
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory(final Path dir,
                                                          final IOException exc) throws IOException {
                    Files.delete(dir);
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            final String message =
                Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle",
                                          "ADF-MF-11215", new Object[] { folder });
            throw new AdfException(message, "ERROR");
        }
    }

    /**
     * Copies the source folder and all sub contents to the destination.
     *
     * @param srcFolder the path to the source folder.
     * @param destFolder the destination path for the copy.
     * @throws IOException if the file could not be copied.
     */
    public static void deepFolderCopy(final String srcFolder, final String destFolder) throws IOException {
        // A source that is not an existing directory copies nothing and raises no error. Links are
        // followed, depth is unlimited, and files already in the destination are overwritten.
        final Path srcPath = Paths.get(srcFolder);
        final Path destPath = Paths.get(destFolder);

        if (Files.isDirectory(srcPath)) {
            final EnumSet<FileVisitOption> options = EnumSet.of(FileVisitOption.FOLLOW_LINKS);
            Files.walkFileTree(srcPath, options, Integer.MAX_VALUE, new SimpleFileVisitor<Path>() {
                 @Override
                 public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException {
                     // Relativizing maps, for example, source '/s' and dir '/s/x/y' to 'x/y',
                     // giving destFolder/x/y. The source root maps to the empty path, so
                     // destFolder itself is created. The mkdirs result is ignored.
                     final Path newDirectory = destPath.resolve(srcPath.relativize(dir));
                     newDirectory.toFile().mkdirs();
                     return FileVisitResult.CONTINUE;
                 }

                 @Override
                 public FileVisitResult visitFile(final Path source, final BasicFileAttributes attrs) throws IOException {
                     final Path target = destPath.resolve(srcPath.relativize(source));
                     try (final InputStream is = new FileInputStream(source.toFile());
                          final OutputStream os = new FileOutputStream(target.toFile())) {
                         byte[] buffer = new byte[4096];
                         int length;
                         while ((length = is.read(buffer)) > 0) {
                             os.write(buffer, 0 , length);
                         }
                     }
                     return FileVisitResult.CONTINUE;
                 }

                 @Override
                 public FileVisitResult visitFileFailed(final Path file, final IOException exc) throws IOException {
                     // Stops the whole copy at the first entry that cannot be read, such as a link
                     // cycle found while following links. Files copied so far stay.
                     throw exc;
                 }
            });
        }
    }
}
