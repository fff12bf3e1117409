package org.testcontainers.containers.path;

import java.io.File;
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
            return Objects.requireNonNullElse(this.hostPath().toFile().listFiles(), new File[0]).length > 0;
        }
        return false;
    }
}
