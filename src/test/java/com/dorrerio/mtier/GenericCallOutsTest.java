/*
 * Drives /genericCallOuts with properties files written into a temporary work folder and observes
 * the effects from outside. A local HTTP server counts hits per path, sequences in an in-memory H2
 * database count how often queries run, and a log4j appender counts events logged by
 * BackendService. The start() method sets nsecom.workPath before any request, so
 * Config.getWorkPath leads the webapp to that folder. All counters are static and shared across
 * tests, so each test uses its own paths and sequences or compares against a value read
 * beforehand.
 */
package com.dorrerio.mtier;

import static com.dorrerio.WebApp.get;
import static com.dorrerio.WebApp.port;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class GenericCallOutsTest {

  /**
   * The text the page contains once every call-out has been handled.
   */
  private static final String DONE = "All client requests has been processed.";
  /**
   * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so the webapp's own
   * connections see the sequences created here.
   */
  private static final String DB = "jdbc:h2:mem:callouts;DB_CLOSE_DELAY=-1";
  /**
   * Counts per request path; computeIfAbsent and AtomicInteger keep the counts correct while
   * several server threads record hits.
   */
  private static final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
  private static final AtomicInteger backendHits = new AtomicInteger();
  private static HttpServer counter;
  private static Connection db;
  private static Path work;

  @BeforeClass
  public static void start() throws Exception {
    counter = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    counter.createContext("/", exchange -> {
      hits.computeIfAbsent(exchange.getRequestURI().getPath(), p -> new AtomicInteger()).incrementAndGet();
      byte[] body = "ok".getBytes(StandardCharsets.US_ASCII);
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    counter.start();
    db = DriverManager.getConnection(DB, "sa", "secret");
    try (Statement st = db.createStatement()) {
      st.execute("CREATE SEQUENCE job_seq");
      st.execute("CREATE SEQUENCE pwd_seq");
      st.execute("CREATE SEQUENCE both_seq");
      // PAUSE(ms) lets a query sleep, so queries running at the same time overlap.
      st.execute("CREATE ALIAS PAUSE FOR 'java.lang.Thread.sleep(long)'");
    }
    work = Files.createTempDirectory("nsecom");
    Files.createDirectories(work.resolve("webapps/nsecom"));
    System.setProperty("nsecom.workPath", work.toString());
    Logger backend = Logger.getLogger(BackendService.class);
    // Setting DEBUG lets debug-level events from BackendService reach the counting appender.
    backend.setLevel(Level.DEBUG);
    backend.addAppender(new AppenderSkeleton() {
      protected void append(LoggingEvent event) {
        backendHits.incrementAndGet();
      }

      public void close() {
      }

      public boolean requiresLayout() {
        return false;
      }
    });
  }

  @AfterClass
  public static void stop() throws Exception {
    counter.stop(0);
    db.close();
  }

  private static String url(String path) {
    return "http://127.0.0.1:" + counter.getAddress().getPort() + path;
  }

  private static int hits(String path) {
    AtomicInteger count = hits.get(path);
    return count == null ? 0 : count.get();
  }

  /**
   * The name is resolved without any check, so "../" can place a file outside the folder, as the
   * refusal test needs.
   */
  private static void write(String name, String properties) throws IOException {
    Files.write(work.resolve("webapps/nsecom/" + name), properties.getBytes(StandardCharsets.ISO_8859_1));
  }

  private static String run(String name, String properties) throws Exception {
    write(name, properties);
    return get("/genericCallOuts?fileName=" + name);
  }

  private static long nextValue(String sequence) throws Exception {
    // Reading also advances the sequence, so after n query runs this returns n + 1.
    try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery("SELECT NEXT VALUE FOR " + sequence)) {
      rs.next();
      return rs.getLong(1);
    }
  }

  @Test
  public void runsThreadTierAndDbCallOuts() throws Exception {
    // threadCallOut asks for 3 calls over two URLs, tierCallOut has one /tier entry for each of
    // five client types, and dbCallOut runs the seq query 3 times.
    String body = run("job.properties",
        "threadCallOut=3|" + url("/thread") + ";" + url("/thread") + "\n"
        + "tierCallOut=5|jersey:" + url("/tier") + ",ApacheHttpClient:" + url("/tier") + ",RestTemplateClient:"
        + url("/tier") + ",WinkClient:" + url("/tier") + ",HttpURLConnection:" + url("/tier") + "\n"
        + "dbCallOut=seq\n"
        + "seq=SELECT NEXT VALUE FOR job_seq|3|org.h2.Driver|" + DB + "|sa|secret\n");
    assertTrue(body.contains(DONE));
    assertEquals(5, hits("/tier"));
    // The three query runs used values 1 to 3, so this read returns 4.
    assertEquals(4, nextValue("job_seq"));
    // Thread call-outs may finish after the page returns, so this waits up to 5 s before expecting
    // two hits.
    for (int i = 0; i < 50 && hits("/thread") < 2; i++) {
      Thread.sleep(100);
    }
    assertEquals(2, hits("/thread"));
  }

  @Test
  public void aFileNameOutsideTheFolderIsRefused() throws Exception {
    // The file lands one level above webapps/nsecom; an error status makes openStream throw
    // IOException, and /outside must get no hit.
    write("../outside.properties", "tierCallOut=1|HttpURLConnection:" + url("/outside"));
    assertThrows(IOException.class, () -> get("/genericCallOuts?fileName=../outside.properties"));
    assertEquals(0, hits("/outside"));
  }

  @Test
  public void passesBeyondTheEntriesRepeatTheLastOrCallTheBackendTier() throws Exception {
    // Three passes over one entry give three hits on it; below, a file with a count but no entries
    // gives two backend log events.
    assertTrue(run("repeat.properties", "tierCallOut=3|HttpURLConnection:" + url("/repeat")).contains(DONE));
    assertEquals(3, hits("/repeat"));
    int before = backendHits.get();
    assertTrue(run("backend.properties", "tierCallOut=2").contains(DONE));
    assertEquals(before + 2, backendHits.get());
  }

  @Test
  public void aGenericCallOutRunsAnotherHostsFile() throws Exception {
    write("second.properties", "tierCallOut=1|HttpURLConnection:" + url("/chained"));
    // The GenericCallOut entry names host;port;file on this same webapp, so the first file makes
    // the server run second.properties, whose one entry hits /chained.
    assertTrue(run("first.properties", "tierCallOut=1|GenericCallOut:127.0.0.1;" + port() + ";second.properties")
        .contains(DONE));
    assertEquals(1, hits("/chained"));
  }

  @Test
  public void aCountThatIsNotANumberGivesTheErrorPage() throws Exception {
    // "many" is not a number, so the page shows the error text instead of failing the request.
    assertTrue(run("bad.properties", "threadCallOut=many|" + url("/bad"))
        .contains("Client request not handled due to some exception."));
  }

  @Test
  public void onlyASixthDbFieldIsThePassword() throws Exception {
    String query = "SELECT NEXT VALUE FOR pwd_seq|1|org.h2.Driver|" + DB + "|sa";
    run("pwd.properties", "dbCallOut=seven;five;six\n"
        + "seven=" + query + "|secret|extra\n"
        + "five=" + query + "\n"
        + "six=" + query + "|secret\n");
    // Three entries are listed, yet only the six-field one is expected to run once: value 1 used,
    // so this read returns 2.
    assertEquals(2, nextValue("pwd_seq"));
  }

  @Test
  public void concurrentDbCallOutsEachRunTheirCount() throws Exception {
    // %d is replaced by the run count; every run sleeps 20 ms, so the two requests overlap.
    String query = "SELECT NEXT VALUE FOR both_seq, PAUSE(20)|%d|org.h2.Driver|" + DB + "|sa|secret";
    write("long.properties", "dbCallOut=q\nq=" + String.format(query, 10));
    write("short.properties", "dbCallOut=q\nq=" + String.format(query, 2));
    ExecutorService two = Executors.newFixedThreadPool(2);
    Future<String> first = two.submit(() -> get("/genericCallOuts?fileName=long.properties"));
    Future<String> second = two.submit(() -> get("/genericCallOuts?fileName=short.properties"));
    assertTrue(first.get().contains(DONE) && second.get().contains(DONE));
    two.shutdown();
    // 10 runs plus 2 runs use values 1 to 12, so this read returns 13.
    assertEquals(13, nextValue("both_seq"));
  }

  @Test
  public void aRequestLeavesNoFileOpenAndItsPoolThreadsEnd() throws Exception {
    // Starts Jetty before the snapshot, so the server's own threads aren't counted as new.
    port();
    Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
    assertTrue(run("pool.properties", "threadCallOut=3").contains(DONE));
    // On Linux, /proc/self/fd lists this process's open descriptors; getCanonicalPath resolves
    // each one to the file it points to.
    for (File fd : new File("/proc/self/fd").listFiles()) {
      assertFalse(fd.getCanonicalPath().endsWith("pool.properties"));
    }
    Set<Thread> pool = new HashSet<>(Thread.getAllStackTraces().keySet());
    pool.removeAll(before);
    // Keeps only threads named pool-N-thread-M, the names that Executors' default thread factory
    // gives.
    pool.removeIf(thread -> !thread.getName().startsWith("pool-"));
    // threadCallOut=3 is expected to create three pool threads.
    assertEquals(3, pool.size());
    // Waits up to 15 s (150 × 100 ms) for all of them to end.
    for (int i = 0; i < 150 && pool.stream().anyMatch(Thread::isAlive); i++) {
      Thread.sleep(100);
    }
    assertTrue(pool.stream().noneMatch(Thread::isAlive));
  }
}
