package org.testcontainers.containers.path;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class DirHelper {

    static final Logger LOG = LoggerFactory.getLogger("DIRECTORIES");

    /**
     * Get current working dir
     *
     * @return current working dir as {@link Path}
     */
    static Path getWorkingDir() {
        // Everything resolves against the JVM launch directory, so results change with where the
        // tests are started.
        Path workingDir = Paths.get(System.getProperty("user.dir"));
        LOG.debug("Working with {}", workingDir);
        return workingDir;
    }

    /**
     * Given `java.util.concurrent`  and `/test-projects/maven-relaunch-test/target/classes`
     * will return a MountPath representing the Path given in the mountPath() method. (copy from
     * `util/concurrent`)
     *
     * @param filterByPackage Package (or subpackage) to be filtered (must be relative path)
     * @param path folder path where files are located
     * @return A directory as {@link MountPath} (host from path from given filterByPackage)
     */
    static MountPath filterByPackage(String filterByPackage, Path path) {
        LOG.info("Filtering classes under {} by given package: {}", path, filterByPackage);
        // The regex escapes the dot, so "java.util.concurrent" becomes "java/util/concurrent".
        // That slash form is both the host subpath and the mount path.
        String filterString = filterByPackage.replaceAll("\\.", "/");
        // The resolved package directory is not checked for existence. A missing package still
        // yields a MountPath.
        return new MountPath(path.resolve(filterString), filterString);
    }

    /**
     * Check if given dir exists and it is a directory
     *
     * @param dir directory
     * @return true if dir exists and it is a folder, false otherwise
     */
    static boolean directoryExists(Path dir) {
        File file = dir.toFile();
        // A regular file at this path counts as absent.
        return file.exists() && file.isDirectory();
    }
}
