package org.testcontainers.containers.path;

import java.nio.file.Path;

/**
 * Helper class to handle Maven folder structure
 */
public final class MavenPaths extends DirHelper {

    /**
     * Only the static helpers are meant to be used.
     */
    private MavenPaths() {}

    /**
     * Will return a Java Package in Maven's classes folder. If package exists it will
     * return only files under that folder. Useful for specific Package testing.
     *
     * Example: mavenClasses("org.example")
     *
     * @param filterByPackage filter classes by given package under target/classes dir
     * @return {@link MountPath} with maven classes folder
     */
    public static MountPath mavenClasses(String filterByPackage) {
        MountPath path = mavenClasses();
        // Unlike the root variant, this returns the package path (e.g. "org/example") as mount
        // path, not "/". The package directory may not exist; containsFiles() reports that.
        return filterByPackage(filterByPackage, path.hostPath());
    }

    /**
     * Will return root classes Java Package in Maven's classes folder (target/classes). Useful for
     * full testing.
     *
     * @return {@link MountPath} with maven classes folder
     */
    public static MountPath mavenClasses() {
        Path workingDir = getWorkingDir();
        // Relative to the working dir, so tests must run from the Maven module root or this
        // throws.
        Path classes = workingDir.resolve("target/classes");
        if (directoryExists(classes)) {
            // The whole classes folder maps to mount path "/".
            return MountPath.ofRoot(classes);
        }
        throw new IllegalStateException(
            "Could not detect maven `target/classes` directory under " +
                classes +
                ".\n" +
                "Did you compile sources? Run `mvn clean compile`"
        );
    }

    /**
     * Returns resource path under target/classes. The path returned should be added as bind mount or something like
     * copyFileToContainer.
     *
     * Example usage: mavenResource("org.path.to.file")
     *
     * @param fullyQualifiedName resource under maven target/classes folder
     * @return resource {@link Path}
     */
    public static Path mavenResource(String fullyQualifiedName) {
        MountPath path = mavenClasses();
        // Every dot becomes a separator, including an extension dot: "conf.app.json" resolves to
        // conf/app/json. The result's existence is not checked.
        return filterByPackage(fullyQualifiedName, path.hostPath()).hostPath();
    }

    /**
     * Will return a Java Test Package in Maven's test-classes folder. If package exists it will
     * return only files under that folder. Useful for specific Test Package testing.
     *
     * Example: mavenTestClasses("org.example")
     *
     * @param filterByPackage filter classes by given package under target/test-classes dir
     * @return {@link MountPath} with maven test-classes folder
     */
    public static MountPath mavenTestClasses(String filterByPackage) {
        MountPath path = mavenTestClasses();
        return filterByPackage(filterByPackage, path.hostPath());
    }

    /**
     * Will return root test-classes Java Package in Maven's test-classes folder (target/test-classes).
     * Useful for full tests.
     *
     * @return {@link MountPath} with maven test-classes folder
     */
    public static MountPath mavenTestClasses() {
        Path workingDir = getWorkingDir();
        // Same working-dir rule as mavenClasses(). Run from a parent directory, this fails.
        Path testClasses = workingDir.resolve("target/test-classes");
        if (directoryExists(testClasses)) {
            return MountPath.ofRoot(testClasses);
        }
        // Thrown also when the path exists but is a regular file.
        throw new IllegalStateException(
            "Could not detect maven `target/test-classes` directory under " +
                testClasses +
                ".\n" +
                "Did you compile sources? Run `mvn clean test-compile`"
        );
    }

    /**
     * Returns test resource path under target/test-classes. The path returned should be added as bind mount or something like
     * copyFileToContainer.
     *
     * Example usage: mavenTestResource("org.path.to.file")
     *
     * @param fullyQualifiedName test resource under maven target/test-classes folder
     * @return test resource {@link Path}
     */
    public static Path mavenTestResource(String fullyQualifiedName) {
        MountPath path = mavenTestClasses();
        // Dots map to slashes as in mavenResource(). The returned path may not exist.
        return filterByPackage(fullyQualifiedName, path.hostPath()).hostPath();
    }
}
