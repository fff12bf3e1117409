/*
 * Checks how MavenPaths and WorkingDirPaths turn the working directory and a dotted package name
 * into host folders and MountPath values, and when MountPath.containsFiles is true. A test that
 * changes user.dir restores it in a finally block, since the property is shared by the whole JVM.
 */
package org.testcontainers.containers.path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PathsTest {
    /**
     * Read when the class loads, so it keeps the real working directory even while
     * missingFoldersThrow changes user.dir.
     */
    private static final Path TARGET = Path.of(System.getProperty("user.dir"), "target");

    @Test
    void mavenPathsPointIntoTheTargetFolders() {
        assertEquals(MountPath.ofRoot(TARGET.resolve("classes")), MavenPaths.mavenClasses());
        // Dots become slashes: "org.testcontainers.containers.path" gives host folder
        // target/classes/org/testcontainers/containers/path and the same relative text as mount
        // path.
        MountPath classes = MavenPaths.mavenClasses("org.testcontainers.containers.path");
        assertEquals(new MountPath(TARGET.resolve("classes/org/testcontainers/containers/path"),
            "org/testcontainers/containers/path"), classes);
        assertTrue(classes.containsFiles());
        // The resource variants return a plain Path, not a MountPath.
        assertEquals(TARGET.resolve("classes/org/testcontainers"), MavenPaths.mavenResource("org.testcontainers"));

        assertEquals(MountPath.ofRoot(TARGET.resolve("test-classes")), MavenPaths.mavenTestClasses());
        assertEquals(new MountPath(TARGET.resolve("test-classes/org/testcontainers"), "org/testcontainers"),
            MavenPaths.mavenTestClasses("org.testcontainers"));
        assertEquals(TARGET.resolve("test-classes/org/testcontainers"),
            MavenPaths.mavenTestResource("org.testcontainers"));
    }

    @Test
    void workingDirPathsResolveUnderTheWorkingDir() {
        // The relative path is resolved under the working directory and also serves as the mount
        // path.
        assertEquals(new MountPath(TARGET, "target"), WorkingDirPaths.resolve("target"));
    }

    @Test
    void missingFoldersThrow(@TempDir Path emptyDir) {
        String workingDir = System.getProperty("user.dir");
        System.setProperty("user.dir", emptyDir.toString());
        try {
            // With user.dir pointing at an empty folder, target/classes, target/test-classes and
            // target do not exist, so each lookup throws IllegalStateException.
            assertThrows(IllegalStateException.class, MavenPaths::mavenClasses);
            assertThrows(IllegalStateException.class, MavenPaths::mavenTestClasses);
            assertThrows(IllegalStateException.class, () -> WorkingDirPaths.resolve("target"));
        } finally {
            System.setProperty("user.dir", workingDir);
        }
    }

    @Test
    void containsFilesOnlyForAFolderWithFiles(@TempDir Path dir) throws Exception {
        // containsFiles is false for an empty folder, true once it holds a file, and false for a
        // plain file or a missing path.
        assertFalse(MountPath.ofRoot(dir).containsFiles());
        Path file = Files.writeString(dir.resolve("a.txt"), "a");
        assertTrue(MountPath.ofRoot(dir).containsFiles());
        assertFalse(MountPath.ofRoot(file).containsFiles());
        assertFalse(MountPath.ofRoot(dir.resolve("missing")).containsFiles());
    }
}
