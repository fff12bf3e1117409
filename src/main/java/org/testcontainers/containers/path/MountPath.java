package org.testcontainers.containers.path;

import java.nio.file.Path;
import java.util.Objects;

/**
 * Represents a bind mount for a Docker container.
 */
public record MountPath(Path hostPath, String mountPath) {
    public static MountPath ofRoot(Path hostPath) {
        return new MountPath(hostPath, "/");
    }

    /**
     * True if this folder contains more than 0 files.
     */
    public boolean containsFiles() {
        if (this.hostPath().toFile().exists()) {
            // listFiles() returns null for a non-directory or an I/O error, so an existing regular
            // file throws here instead of returning false.
            return Objects.requireNonNull(this.hostPath().toFile().listFiles()).length > 0;
        }
        return false;
    }
}
