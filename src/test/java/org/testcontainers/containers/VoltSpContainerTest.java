/*
 * Runs VoltSpContainer end to end and checks what the container shows through its log, its
 * /metrics answer and the log lines written to System.err. Before each test System.err is
 * redirected into a buffer, and afterwards the real stream is restored and the buffer is replayed
 * on it, so assertLogged can search the output while the test runs. Each test builds a container
 * with VoltSpContainer.builder, starts it with start or awaitStart, and closes it through
 * try-with-resources.
 */
package org.testcontainers.containers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;
import org.testcontainers.containers.path.MavenPaths;
import org.testcontainers.containers.wait.strategy.Wait;
import org.testcontainers.utility.DockerImageName;

/** Runs against the stand-in engine image that stubs/docker-host.sh builds. */
class VoltSpContainerTest {
  private static final DockerImageName IMAGE = DockerImageName.parse("voltsp-stub:latest");

  /**
   * Holds all that is written to System.err during one test; JUnit Jupiter makes a new test
   * instance per method by default, so the buffer starts empty for each test.
   */
  private final ByteArrayOutputStream standardError = new ByteArrayOutputStream();
  private PrintStream originalStandardError;

  @BeforeEach
  void captureStandardError() {
    originalStandardError = System.err;
    // Autoflush is on so each println reaches the buffer at once and assertLogged can see it while
    // the container still runs.
    System.setErr(new PrintStream(standardError, true));
  }

  @AfterEach
  void restoreStandardError() {
    System.setErr(originalStandardError);
    // Replays the captured output on the real standard error so it still appears in the test
    // output.
    originalStandardError.print(standardError);
  }

  /**
   * Port 11781 is logged although only 8080 was asked for, so the builder exposes 11781 itself;
   * the container's stdout must also reach the logger named by withLoggerName.
   */
  @Test
  void startLogsEveryMappedPortWithoutWaitingAndForwardsOutput() throws Exception {
    // Nothing listens on 8080, so a start that waited for the ports would time out.
    try (VoltSpContainer container = VoltSpContainer.builder(IMAGE)
        .withMappedPort(8080)
        .withLoggerName("voltsp.output")
        .start()) {
      // getMappedPort returns the random host port Docker chose, so the expected text is only
      // known after the start.
      assertLogged("Exposing port 11781 -> " + container.getMappedPort(11781));
      assertLogged("Exposing port 8080 -> " + container.getMappedPort(8080));
      assertLogged("voltsp.output - STDOUT: parallelism: 1");
    }
  }

  /**
   * Feeds every builder input into one container and checks each one: pipeline class and
   * parallelism in /metrics, and licence, formatted yaml, jars and mounted classes in the
   * container log.
   */
  @Test
  void everyInputReachesTheContainer(@TempDir Path dir) throws Exception {
    Path licence = Files.writeString(dir.resolve("licence.xml"), "<licence/>");
    Path appJar = Files.writeString(dir.resolve("pipeline-app.jar"), "");
    VoltSpContainerBuilder builder = VoltSpContainer.builder(IMAGE)
        .withPipelineClass(VoltSpContainerTest.class)
        .withParallelism(4)
        .withVoltLicense(licence.toString())
        .withConfigurationYaml("source:\n  topic: %s\n", "orders")
        .withAppJar(appJar)
        .withClassesUnder(MavenPaths.mavenClasses())
        .withClassesUnder(MavenPaths.mavenTestClasses("org.testcontainers.containers.path"))
        .withLogger(LoggerFactory.getLogger("voltsp.logger"));
    // Kept so the finally block can restore it, since the property is shared by the whole JVM and
    // other tests read it.
    String classpath = System.getProperty("java.class.path");
    // Surefire ends the classpath with ':'. Without it, as `java -cp` gives it, the last test
    // dependency, slf4j-simple, is the last entry.
    System.setProperty("java.class.path", classpath.replaceAll(":$", ""));
    try {
      // The changed classpath is in place only around these calls, so with3rdPartyJar must read it
      // while it runs; the artifact that is not on the classpath must not throw here and must add
      // no jar, as the jar listing below shows.
      builder.with3rdPartyJar("org.slf4j", "slf4j-simple", "1.7.36").with3rdPartyJar("org.example", "missing", "1.0");
    } finally {
      System.setProperty("java.class.path", classpath);
    }
    // The container gets up to 30 seconds to meet its wait strategy before the metrics request is
    // made.
    try (VoltSpContainer container = builder.awaitStart(Duration.ofSeconds(30))) {
      URL metrics = new URL("http://" + container.getHost() + ":" + container.getMappedPort(11781) + "/metrics");
      HttpURLConnection connection = (HttpURLConnection) metrics.openConnection();
      assertEquals(200, connection.getResponseCode());
      String body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      // VoltSpContainer passes getName() in the pipeline class variable, so the class shows up
      // here by its fully qualified name.
      assertTrue(body.contains("class=\"" + VoltSpContainerTest.class.getName() + "\""), body);
      assertTrue(body.contains("voltsp_parallelism 4"), body);

      String logs = container.getLogs();
      assertTrue(logs.contains("licence: present"), logs);
      // The template is formatted with its arguments, so "topic: %s" with "orders" becomes "topic:
      // orders".
      assertTrue(logs.contains("source:\n  topic: orders\n"), logs);
      // The app jar keeps its own file name and the Maven artifact appears as
      // artifact-version.jar, both in the one lib folder.
      assertTrue(logs.contains("jars: pipeline-app.jar slf4j-simple-1.7.36.jar \n"), logs);
      // mavenClasses is mounted at the root of the classes folder, so the package path starts at
      // "./"; the single test package keeps its folders because its mount path is the package
      // path.
      assertTrue(logs.contains("./org/testcontainers/containers/VoltSpContainer.class"), logs);
      assertTrue(logs.contains("./org/testcontainers/containers/path/PathsTest.class"), logs);
      // withLogger takes a logger instance instead of a name, and its name appears as the prefix
      // of each forwarded line.
      assertLogged("voltsp.logger - STDOUT: parallelism: 4");
    }
  }

  /**
   * The request to /missing never succeeds, so after the 3-second timeout awaitStart must throw
   * ContainerLaunchException and not hang.
   */
  @Test
  void awaitStartFailsWhenTheStrategyIsNeverMet() {
    var strategy = Wait.forHttp("/missing").forPort(11781).withStartupTimeout(Duration.ofSeconds(3));
    assertThrows(ContainerLaunchException.class, () -> VoltSpContainer.builder(IMAGE).awaitStart(strategy));
  }

  @Test
  void containersOnTheNetworkReachEachOther() throws Exception {
    // withNetwork(alias, network) gives the first container the alias "voltsp", and the second
    // joins the same network with no alias given.
    try (Network network = Network.newNetwork();
        VoltSpContainer aliased = VoltSpContainer.builder(IMAGE)
            .withNetwork("voltsp", network)
            .awaitStart(Duration.ofSeconds(30));
        VoltSpContainer other = VoltSpContainer.builder(IMAGE)
            .withNetwork(network)
            .awaitStart(Duration.ofSeconds(30))) {
      // wget runs inside the container, so the name "voltsp" is resolved on the Docker network,
      // not on the host.
      var byAlias = other.execInContainer("wget", "-qO-", "http://voltsp:11781/metrics");
      assertTrue(byAlias.getStdout().contains("voltsp_parallelism 1"), byAlias.toString());
      // Testcontainers gives a container on a network a random alias when none is set, so index 0
      // exists here.
      String otherAlias = other.getNetworkAliases().get(0);
      var back = aliased.execInContainer("wget", "-qO-", "http://" + otherAlias + ":11781/metrics");
      assertTrue(back.getStdout().contains("voltsp_parallelism 1"), back.toString());
    }
  }

  /** The container's output reaches the loggers asynchronously, so this waits for it a while. */
  private void assertLogged(String text) throws InterruptedException {
    // Polls every 100 ms up to 100 times, about 10 seconds, then asserts once more so that a miss
    // names the text.
    for (int i = 0; i < 100 && !standardError.toString().contains(text); i++) {
      Thread.sleep(100);
    }
    assertTrue(standardError.toString().contains(text), "not logged: " + text);
  }
}
