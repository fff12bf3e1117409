/*
 * Holds every setting the builder collects, passed as one value to the VoltSP container when it is
 * built and started.
 */
package org.testcontainers.containers;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.testcontainers.containers.output.Slf4jLogConsumer;
import org.testcontainers.containers.wait.strategy.WaitStrategy;
import org.testcontainers.utility.DockerImageName;

/**
 * The collections are the builder's own instances, not copies, and awaitStrategy is null when the
 * builder starts without a wait strategy.
 */
record ContainerConfiguration(
    DockerImageName dockerImageName,
    Set<Integer> ports,
    int parallelism,
    Class<?> pipelineClass,
    Path voltLicensePath,
    Path configurationYamlPath,
    Path appJarPath,
    Map<String, Path> mountableClasses,
    List<Path> otherJarsPaths,
    Network network,
    String networkAlias,
    Slf4jLogConsumer logConsumer,
    WaitStrategy awaitStrategy) {}
