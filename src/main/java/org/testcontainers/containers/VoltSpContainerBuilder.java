package org.testcontainers.containers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.testcontainers.containers.output.Slf4jLogConsumer;
import org.testcontainers.containers.path.MountPath;
import org.testcontainers.containers.wait.strategy.Wait;
import org.testcontainers.containers.wait.strategy.WaitStrategy;
import org.testcontainers.utility.DockerImageName;

@SuppressWarnings("unused")
public class VoltSpContainerBuilder {
  private final DockerImageName dockerImageName;
  /**
   * Port 11781 is added in the constructor. The ports set ignores duplicates, so mapping 11781
   * again changes nothing.
   */
  private final Set<Integer> ports = new HashSet<>();
  private final List<Path> jars3rdParty = new ArrayList<>();
  /**
   * Keyed by container mount path, so a second mount at the same path replaces the earlier host
   * folder.
   */
  private final Map<String, Path> mountableClasses = new HashMap<>();
  /**
   * Defaults to 1 and is passed on without any range check.
   */
  private int parallelism = 1;
  private Class<?> pipelineClass;
  private Path voltLicensePath;
  private Path configurationYamlPath;
  private Path appJarPath;
  private String networkAlias;
  private Network network;
  private Slf4jLogConsumer logConsumer;

  VoltSpContainerBuilder(DockerImageName dockerImageName) {
    this.dockerImageName = dockerImageName;
    this.ports.add(11781);
  }

  /**
   * Set the parallelism for the container.
   *
   * @param parallelism the parallelism passed to the container
   *
   * @return this handy instance
   */
  public VoltSpContainerBuilder withParallelism(int parallelism) {
    this.parallelism = parallelism;
    return this;
  }

  /**
   * Set the VoltSP pipeline class.
   *
   * @param pipelineClass the pipeline class
   *
   * @return this instance
   */
  public VoltSpContainerBuilder withPipelineClass(Class<?> pipelineClass) {
    this.pipelineClass = pipelineClass;
    return this;
  }

  /**
   * Set the volt license file.
   *
   * @param path the path to the license
   *
   * @return this instance
   */
  public VoltSpContainerBuilder withVoltLicense(Path path) {
    this.voltLicensePath = path;
    return this;
  }

  public VoltSpContainerBuilder withVoltLicense(String path) {
    this.voltLicensePath = Paths.get(path);
    return this;
  }

  /**
   * Set the yaml configuration given the yaml content string.
   * The content is formatted with the given arguments and written
   * to a temp file ending with the extension `.yaml`.
   *
   * @param yamlContent a String representing a valid VoltSP yaml
   *                    configuration
   * @param args string format arguments
   * @return this instance
   */
  public VoltSpContainerBuilder withConfigurationYaml(String yamlContent, Object... args) {
    try {
      // The content goes through String.format, so a literal percent sign in the yaml must be
      // written as %%.
      String config = String.format(yamlContent, args);
      // A new file with a unique name is created on every call, and only the last path given to
      // withConfigurationYaml is used.
      Path tempFile = Files.createTempFile("voltsp.config", ".yaml");
      Files.writeString(tempFile, config);
      return withConfigurationYaml(tempFile);
    } catch (IOException e) {
      throw new IllegalStateException("Could not write the given yaml configuration to file", e);
    }
  }

  /**
   * Set the yaml configuration path.
   *
   * @param yamlPath yaml configuration path
   *
   * @return this handy instance
   */
  public VoltSpContainerBuilder withConfigurationYaml(Path yamlPath) {
    configurationYamlPath = yamlPath;
    return this;
  }

  /**
   * Set the path to the application jar.
   *
   * @param jarPath It's the path to the jar
   * @return this useful instance
   */
  public VoltSpContainerBuilder withAppJar(Path jarPath) {
    appJarPath = jarPath;
    return this;
  }

  /**
   * Mount the host folder of the given {@link MountPath} at its mount path
   * inside the container.
   *
   * @param pathToClasses {@link MountPath} which represents a mount path definition
   * @return this simple instance
   */
  public VoltSpContainerBuilder withClassesUnder(MountPath pathToClasses) {
    mountableClasses.put(pathToClasses.mountPath(), pathToClasses.hostPath());
    return this;
  }

  /**
   * Look up the jar of the given maven coordinates on the current classpath
   * and add it to the jars passed to the container. Nothing is added when
   * no matching jar is found.
   *
   * @param groupId  It's the group Id of a maven package
   * @param artifactId It's the artifact Id of a maven package
   * @param version It's the version of a maven package
   * @return this handy instance
   */
  public VoltSpContainerBuilder with3rdPartyJar(String groupId, String artifactId, String version) {
    String classpath = System.getProperty("java.class.path");
    // A dotted groupId becomes a path, e.g. "org.apache.kafka" becomes "org/apache/kafka".
    // artifactId and version are put into the regex unescaped, so a dot in them matches any
    // character.
    String groupPath = groupId.replaceAll("\\.", "/");
    // Matches a classpath entry like .../group/path/artifactId/version/...jar
    Pattern pattern = Pattern.compile(String.format("(?:^|:)([^:]+?/%s/%s/%s/[^:]+?jar)(?=:|$)", groupPath, artifactId, version));
    Matcher matcher = pattern.matcher(classpath);
    // The entry is bounded by ':' or the ends of the classpath, so it matches wherever it stands.
    // At most one jar is added per call, and a repeated call can add the same jar twice.
    if (matcher.find()) {
      jars3rdParty.add(Path.of(matcher.group(1)));
    }
    return this;
  }

  public VoltSpContainerBuilder withNetwork(Network network) {
    this.network = network;
    return this;
  }

  public VoltSpContainerBuilder withNetwork(String alias, Network network) {
    // The single-argument overload keeps whatever alias was set before.
    this.networkAlias = alias;
    this.network = network;
    return this;
  }

  /**
   * Add a container port to expose and map to the host.
   * Port 11781 is always exposed.
   *
   * @param port the container exposed port
   * @return this handy instance
   */
  public VoltSpContainerBuilder withMappedPort(int port) {
    this.ports.add(port);
    return this;
  }

  /**
   * Set the consumer that receives the output of the container.
   *
   * @param logConsumer the slf4j log consumer
   * @return this handy instance
   */
  @SuppressWarnings("SameParameterValue")
  public VoltSpContainerBuilder withLogConsumer(Slf4jLogConsumer logConsumer) {
    this.logConsumer = logConsumer;
    return this;
  }

  /**
   * Get output from container as slf4j lines
   * @param logger the parent logger
   * @return this handy instance
   */
  public VoltSpContainerBuilder withLogger(Logger logger) {
    return withLogConsumer(new Slf4jLogConsumer(logger));
  }

  /**
   * Log the output of the container through the slf4j logger with the given name.
   *
   * @param loggerName name of a logger
   * @return this handy instance
   */
  public VoltSpContainerBuilder withLoggerName(String loggerName) {
    Logger logger = LoggerFactory.getLogger(loggerName);
    // Replaces any consumer set by withLogConsumer or withLogger; the last of these calls wins.
    logConsumer = new Slf4jLogConsumer(logger);
    return this;
  }

  /**
   * Builds and starts the container without a wait strategy and logs
   * each mapped port.
   *
   * @return The VoltSP container instance.
   */
  public VoltSpContainer start() {
    // A null strategy leaves the container with no wait strategy, so start returns without waiting
    // for readiness.
    var config = buildConfiguration(null);
    var container = new VoltSpContainer(config);
    container.start();
    // Mapped host ports are only known after start, so this loop must follow container.start().
    for (var port : config.ports()) {
      container.logger().info("Exposing port {} -> {}", port, container.getMappedPort(port));
    }
    return container;
  }

  /**
   * Starts the container and waits until /metrics on port 11781 answers
   * with status 200 within the given timeout.
   */
  public VoltSpContainer awaitStart(Duration timeout) {
    // Only status 200 counts as ready; the timeout bounds the whole wait.
    var strategy = Wait.forHttp("/metrics")
            .forPort(11781)
            .forStatusCode(200)
            .withStartupTimeout(timeout);
    return awaitStart(strategy);
  }

  /**
   * Starts the container using the given wait strategy.
   */
  public VoltSpContainer awaitStart(WaitStrategy waitStrategy) {
    var config = buildConfiguration(waitStrategy);
    var container = new VoltSpContainer(config);
    container.start();
    for (var port : config.ports()) {
      container.logger().info("Exposing port {} -> {}", port, container.getMappedPort(port));
    }
    return container;
  }

  private ContainerConfiguration buildConfiguration(WaitStrategy strategy) {
    // Every call builds a new configuration from the current fields, so the builder can start
    // several containers.
    return new ContainerConfiguration(
            dockerImageName,
            ports,
            parallelism,
            pipelineClass,
            voltLicensePath,
            configurationYamlPath,
            appJarPath,
            mountableClasses,
            jars3rdParty,
            network,
            networkAlias,
            logConsumer,
            strategy);
  }
}
