/*
 * Gives the tests a single Jetty server, started lazily, plus helpers that fetch its pages and
 * capture console output. Because port() is synchronized and checks the static field, the first
 * caller creates and starts the server and every later caller gets the same port. The get() helper
 * builds its URL on port() and reads the page through read(), and stdout() redirects System.out
 * for the duration of one action.
 */
package com.dorrerio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/** The webapp as web.xml joins it, served once per test run at /nsecom on a free loopback port. */
public final class WebApp {

  private static Server server;

  public static synchronized int port() throws Exception {
    if (server == null) {
      server = new Server(new InetSocketAddress("127.0.0.1", 0));
      // The webapp folder is resolved against the working directory, so the tests must run from
      // the project root.
      server.setHandler(new WebAppContext("src/main/webapp", "/nsecom"));
      server.start();
    }
    return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
  }

  public static String get(String pathAndQuery) throws Exception {
    return read("http://127.0.0.1:" + port() + "/nsecom" + pathAndQuery);
  }

  public static String read(String url) throws IOException {
    try (InputStream in = new URL(url).openStream()) {
      // ISO-8859-1 maps each byte to exactly one char, so any body converts without decoding
      // errors and keeps every byte.
      return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
    }
  }

  /** What the action prints on System.out, waiting up to 5 s for all the texts expected. */
  public static String stdout(Runnable action, String... expected) throws InterruptedException {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // Autoflush makes each println land in the buffer at once, so the polling loop below sees it.
    System.setOut(new PrintStream(buffer, true));
    try {
      action.run();
      // Checks every 100 ms, at most 50 times (5 s), so text printed later by threads the action
      // started is still captured; on timeout it returns whatever arrived.
      for (int i = 0; i < 50 && !containsAll(buffer.toString(), expected); i++) {
        Thread.sleep(100);
      }
      return buffer.toString();
    } finally {
      // Runs in finally, so the console is restored even when the action throws.
      System.setOut(out);
    }
  }

  /**
   * Returns true for an empty list of parts.
   */
  private static boolean containsAll(String text, String... parts) {
    for (String part : parts) {
      if (!text.contains(part)) {
        return false;
      }
    }
    return true;
  }
}
