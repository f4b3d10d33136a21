/*
 * Checks the webapp's other pages and main methods end to end through WebApp. It covers the
 * RSS-serving backends, the frontends that fetch them back when serverIp and serverPort point at
 * the same Jetty server, the Hessian adder, the named threads of TierCallOut, and the form shown
 * when parameters are missing.
 */
package com.dorrerio.mtier;

import static com.dorrerio.WebApp.get;
import static com.dorrerio.WebApp.port;
import static com.dorrerio.WebApp.stdout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MtierJobsTest {

  /**
   * The closing text of the RSS document; relaying pages end with it, sometimes followed by their
   * own text.
   */
  private static final String RSS_END = "Made By Sam-->";

  private static String backend() throws Exception {
    return "&serverIp=127.0.0.1&serverPort=" + port();
  }

  @Test
  public void backendTierServesTheRssDocument() throws Exception {
    String body = get("/backendTier");
    assertTrue(body.startsWith("<?xml") && body.endsWith(RSS_END));
    // stdout returns once "called" appears; the assertion then looks for "main Method" in the same
    // capture.
    assertTrue(stdout(() -> BackendService.main(new String[0]), "called").contains("main Method"));
  }

  @Test
  public void genericTypeTestServiceServesTheRssAndCopiesGenericValues() throws Exception {
    assertTrue(get("/genericTypeTestService").endsWith(RSS_END));
    assertTrue(stdout(() -> GenericTypeTestService.main(new String[0]), "Hello").contains("Hello"));
    GenericClass<Integer> old = new GenericClass<Integer>();
    old.setT(42);
    assertEquals(Integer.valueOf(42), new GenericTypeTestService().createNewGenericObjectFromExisting("copy", old));
  }

  @Test
  public void frontEndHessianAddsThroughTheHessianBackend() throws Exception {
    assertEquals("300", get("/frontEndHessian?num1=100&num2=200" + backend()));
    // A num1 that isn't a number gives "-1" rather than an error.
    assertEquals("-1", get("/frontEndHessian?num1=one&num2=200" + backend()));
  }

  @Test
  public void frontendsFetchTheBackendTier() throws Exception {
    assertTrue(get("/frontendServlet?city=2502265" + backend()).endsWith(RSS_END + "\n"));
    assertTrue(get("/frontendMultilevelServlet?city=2502265" + backend()).endsWith(RSS_END + "\ncompleted"));
    assertTrue(get("/frontendHTTPClintRequest?city=2502265" + backend()).endsWith(RSS_END));
  }

  @Test
  public void allCalloutsFetchTheBackendFiveWays() throws Exception {
    String body = get("/httpcallout_homepage?callout=Allcallouts" + backend());
    // split with limit -1 keeps the trailing empty piece, so six pieces mean exactly five copies
    // of the RSS end.
    assertEquals(6, body.split(RSS_END, -1).length);
    assertTrue(body.endsWith("all callouts have been done correctly"));
  }

  @Test
  public void pagesWithoutTheirParametersGiveTheirForms() throws Exception {
    for (String page : new String[] {"frontEndHessian", "frontendServlet", "frontendMultilevelServlet",
        "frontendHTTPClintRequest", "frontendApacheWinkClientRequest", "httpcallout_homepage"}) {
      assertTrue(page, get("/" + page).contains("<form name=\"input\" method=\"get\">"));
    }
    // serverIp without serverPort still gives the form.
    assertTrue(get("/frontEndHessian?serverIp=127.0.0.1").contains("<form"));
    assertTrue(get("/httpcallout_homepage?callout=FrontendServlet&serverIp=127.0.0.1").contains("<form"));
  }

  @Test
  public void tierCallOutRunsThreeNamedThreads() throws Exception {
    String[] lines = {"Running dorrerio thread", "Running nsecom thread", "Running ddr thread"};
    // TierCallOut::new serves as the Runnable; stdout waits for all three lines because the
    // threads may print after the constructor returns.
    String out = stdout(TierCallOut::new, lines);
    assertTrue(out.startsWith("Inside Constructor"));
    for (String line : lines) {
      assertTrue(line, out.contains(line));
    }
  }
}
