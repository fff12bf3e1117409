/*
 * Starts one container with a pipeline class, parallelism 2 and a sink yaml, waits up to 30
 * seconds, then prints the /metrics answer fetched from the host side; leaving the try block stops
 * the container.
 */
package org.testcontainers.containers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.testcontainers.utility.DockerImageName;

/** The README's example: starts a VoltSP container and prints its /metrics answer. */
public class VoltSpExample {
  public static void main(String[] args) throws Exception {
    try (VoltSpContainer container = VoltSpContainer.builder(DockerImageName.parse("voltsp-stub:latest"))
        .withPipelineClass(VoltSpExample.class)
        .withParallelism(2)
        .withConfigurationYaml("sink:\n  topic: %s\n", "results")
        .awaitStart(Duration.ofSeconds(30))) {
      // Port 11781 is exposed by the builder without being asked for, and getHost with
      // getMappedPort give its host-side address.
      URL metrics = new URL("http://" + container.getHost() + ":" + container.getMappedPort(11781) + "/metrics");
      try (InputStream answer = metrics.openStream()) {
        System.out.println(new String(answer.readAllBytes(), StandardCharsets.UTF_8));
      }
    }
  }
}
