/*
 * Starts the stubs/OpenCpuLibrary.java program in a child JVM, serving a temporary library that
 * holds three empty package folders. It points the JVM-wide HTTP proxy at that program and checks
 * that both client types of /frontendApacheWinkClientRequest list the folder names in sorted
 * order. After the class, the proxy properties are cleared and the child is destroyed.
 */
package com.dorrerio.mtier;

import static com.dorrerio.WebApp.get;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Wink and RestTemplate through the OpenCPU stand-in in stubs/, reached as the JVM's HTTP proxy. */
public class FrontendApacheWinkClientRequestTest {

  private static Process standIn;

  @BeforeClass
  public static void startStandIn() throws Exception {
    Path library = Files.createTempDirectory("library");
    for (String name : new String[] {"base", "jsonlite", "stats"}) {
      Files.createDirectory(library.resolve(name));
    }
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    // Launches the source file directly; the argument "0" asks the child to bind any free port.
    standIn = new ProcessBuilder(java, "stubs/OpenCpuLibrary.java", "0", library.toString())
        .redirectErrorStream(true).start();
    // Blocks until the child prints its first line, which ends in ":PORT"; the text after the last
    // colon is the port it bound.
    String line = new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine();
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", line.substring(line.lastIndexOf(':') + 1));
  }

  @AfterClass
  public static void stopStandIn() {
    System.clearProperty("http.proxyHost");
    System.clearProperty("http.proxyPort");
    standIn.destroy();
  }

  @Test
  public void winkListsTheLibrary() throws Exception {
    assertEquals("base\njsonlite\nstats\n", get("/frontendApacheWinkClientRequest?clientType=wink"));
  }

  @Test
  public void restTemplateListsTheLibrary() throws Exception {
    assertEquals("base\njsonlite\nstats\n", get("/frontendApacheWinkClientRequest?clientType=restTemplate"));
  }
}
