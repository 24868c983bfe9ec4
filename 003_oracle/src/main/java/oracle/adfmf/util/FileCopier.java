package oracle.adfmf.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * A FileCopier object copies a file and replaces the target file if
 * it exists.
 * The copy method supports copy REPLACE_EXISTING only.
 * The target parent folders will be created if not present.
 */

public final class FileCopier {

    /**
     * Copy a file to the target location.
     *
     * @param srcFile source location
     * @param destFile target location
     * @throws IOException if an I/O error occurs
     * @throws IllegalArgumentException if the target has no parent directory
     */
    public static void copyFile(Path srcFile,
                                Path destFile) throws IOException {

        Path parentDir = destFile.getParent();

        if (null == parentDir) {
            String  msg  = Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle",
                                                     "ADF-MF-11103",
                                                     new Object[] { srcFile.toString(),
                                                     destFile.toString() });
            throw new IllegalArgumentException(msg);
        }

        // Manage the parents directory.
        Files.createDirectories(parentDir);

        // Copy the source file to target; supports only REPLACE_EXISTING
        Files.copy(srcFile, destFile,
                   StandardCopyOption.REPLACE_EXISTING);
    }

}
