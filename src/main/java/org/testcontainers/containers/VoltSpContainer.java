package org.testcontainers.containers;

import java.nio.file.Path;

import org.testcontainers.utility.DockerImageName;

/**
 * A VoltSP engine running in a Docker container, configured by a {@link VoltSpContainerBuilder}.
 */
public class VoltSpContainer extends GenericContainer<VoltSpContainer> {
  /** Environment variable holding the fully qualified name of the pipeline class. */
  public static final String PIPELINE_CLASS_ENV = "VOLTSP_PIPELINE_CLASS";
  /** Environment variable holding the parallelism. */
  public static final String PARALLELISM_ENV = "VOLTSP_PARALLELISM";
  /** Container path of the licence file. */
  public static final String LICENSE_PATH = "/etc/voltsp/license.xml";
  /** Container path of the yaml configuration. */
  public static final String CONFIGURATION_PATH = "/etc/voltsp/configuration.yaml";
  /** Container folder holding the app jar and the 3rd party jars under their own file names. */
  public static final String LIB_DIR = "/opt/voltsp/lib";
  /** Container folder under which classes are mounted at their mount paths. */
  public static final String CLASSES_DIR = "/opt/voltsp/classes";

  VoltSpContainer(ContainerConfiguration config) {
    super(config.dockerImageName());
    withExposedPorts(config.ports().toArray(new Integer[0]));
    withEnv(PARALLELISM_ENV, String.valueOf(config.parallelism()));
    if (config.pipelineClass() != null) {
      withEnv(PIPELINE_CLASS_ENV, config.pipelineClass().getName());
    }
    bind(config.voltLicensePath(), LICENSE_PATH);
    bind(config.configurationYamlPath(), CONFIGURATION_PATH);
    if (config.appJarPath() != null) {
      bind(config.appJarPath(), LIB_DIR + "/" + config.appJarPath().getFileName());
    }
    for (Path jar : config.otherJarsPaths()) {
      bind(jar, LIB_DIR + "/" + jar.getFileName());
    }
    // Path.of drops the extra slashes, so mount path "/" is the classes folder itself.
    config.mountableClasses().forEach((mountPath, hostPath) ->
        bind(hostPath, Path.of(CLASSES_DIR, mountPath).toString()));
    if (config.network() != null) {
      withNetwork(config.network());
    }
    if (config.networkAlias() != null) {
      withNetworkAliases(config.networkAlias());
    }
    if (config.logConsumer() != null) {
      withLogConsumer(config.logConsumer());
    }
    // A null strategy is kept as it is: GenericContainer then does not wait.
    setWaitStrategy(config.awaitStrategy());
  }

  /**
   * Create a builder for a VoltSP container of the given image.
   *
   * @param dockerImageName the VoltSP engine image
   * @return a new builder
   */
  public static VoltSpContainerBuilder builder(DockerImageName dockerImageName) {
    return new VoltSpContainerBuilder(dockerImageName);
  }

  private void bind(Path hostPath, String containerPath) {
    if (hostPath != null) {
      withFileSystemBind(hostPath.toAbsolutePath().toString(), containerPath, BindMode.READ_ONLY);
    }
  }
}
