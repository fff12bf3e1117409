package org.testcontainers.containers.path;

import java.nio.file.Path;

public class WorkingDirPaths extends DirHelper {

    /**
     * Resolve a given directory as String starting always from current working dir.
     * <p>
     * Example: WorkingDirPaths.resolve("target"); will resolve to `./target/`
     *
     * @param path directory to be resolved relative to the working dir
     * @return directory specified from workingDir
     */
    public static MountPath resolve(String path) {
        // The string is parsed with the default file system's separator rules.
        return resolve(Path.of(path));
    }

    /**
     * Resolve a given directory as Path starting always from current working dir.
     * <p>
     * Example: WorkingDirPaths.resolve(Path.of("target")); will resolve to `./target/`
     *
     * @param path directory to be resolved relative to the working dir
     * @return directory specified from workingDir
     */
    public static MountPath resolve(Path path) {
        Path workingDir = getWorkingDir();
        var hostPath = workingDir.resolve(path);
        if (directoryExists(hostPath)) {
            // Mount path keeps the caller's form, e.g. "target", not "/target". An absolute
            // argument replaces the working dir entirely during resolve.
            return new MountPath(hostPath, path.toString());
        }
        // Also thrown when the path exists but is a regular file.
        throw new IllegalStateException("Could not detect directory under " + hostPath + ".");
    }
}
