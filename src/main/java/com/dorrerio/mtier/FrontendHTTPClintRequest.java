/*
 * Fetches the back-end tier with Commons HttpClient and relays its body. If no city is given, it
 * shows a city and server form instead. doGet routes to createCustomCallout, which prints a row of
 * zero-valued locals and then delegates to getData. getData aims a HostConfiguration at serverIp
 * and serverPort and sends a GET to /nsecom/backendTier with city, serverIp and serverPort as
 * query parameters. It returns the body, or an empty string after an IOException. doPost reuses
 * doGet.
 */
package com.dorrerio.mtier;

import java.io.FileOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.protocol.Protocol;

public class FrontendHTTPClintRequest extends HttpServlet {
  private static final long serialVersionUID = 1L;

  private static final String html = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\"><title>Weather Lookup</title></head>"
      + "<body><html><body><center><b>ACME SYSTEMS</b> </br>"
      + "<form name=\"input\" method=\"get\"><select name=\"city\" id=\"city\"><option value=\"2502265\">Compass</option><option value=\"2442047\">Astar</option></select></br>"
      + "ServerIp: <input type=\"text\" name=\"serverIp\" />" + "Port: <input type=\"text\" name=\"serverPort\" /></br>"
      + "<input type=\"submit\" value=\"Submit\" />" + "</form></center></body></html>";

  protected void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    String cityParam = request.getParameter("city");
    String serverIp = request.getParameter("serverIp");
    String serverPort = request.getParameter("serverPort");
    // Only city picks the path. A missing serverPort reaches getData as null, and parseInt throws
    // NumberFormatException there; that exception is not an IOException, so it is not caught.
    if (null != cityParam) {
      ServletOutputStream sout = response.getOutputStream();
      sout.print(createCustomCallout(cityParam, serverIp, serverPort));
    } else {
      ServletOutputStream sout = response.getOutputStream();
      sout.print(html);
    }
  }

  public String createCustomCallout(String city, String serverIp, String serverPort) {
    // Many dummy locals, all printed before delegating to getData
    FrontendHTTPClintRequest self = this;
    String text1 = "0";
    String text2 = "0";
    long value1 = 0;
    long value2 = 0;
    long value3 = 0;
    long value4 = 0;
    long value5 = 0;
    long value6 = 0;
    long value7 = 0;
    long value8 = 0;
    long value9 = 0;
    long value10 = 0;
    long value11 = 0;
    long value12 = 0;
    long value13 = 0;
    long value14 = 0;
    long value15 = 0;
    long value16 = 0;
    long value17 = 0;
    long value18 = 0;
    long value19 = 0;
    long value20 = 0;
    long value21 = 0;
    long value22 = 0;
    long value23 = 0;
    long value24 = 0;
    long value25 = 0;
    long value26 = 0;
    long value27 = 0;
    long value28 = 0;
    // Every value is zero, so after the prefix and self's toString this prints "00" from the two
    // strings followed by twenty-eight more zeros, thirty zeros in all.
    System.out.println("Print local variables - "+ self+text1+text2 + value1+value2+value3+value4+value5+value6+value7+value8+value9+value10+value11+value12+value13+value14+value15+value16+value17+value18+
        value19+value20+value21+value22+value23+value24+value25+value26+value27+value28);
    
    return getData(city, serverIp, serverPort);
  }

  public String getData(String city, String serverIp, String serverPort) {
    String weatherURL = "http://" + serverIp + ":" + serverPort + "/nsecom/backendTier";
    HttpClient client = new HttpClient();
    client.getParams().setParameter("http.useragent", "Test Client");
    // Sets only a 5000 ms connect timeout. No read timeout is set here.
    client.getParams().setParameter("http.connection.timeout", new Integer(5000));
    GetMethod method = new GetMethod();
    FileOutputStream fos = null;
    try {
      // Prepare HTTP get
      HostConfiguration hostConfig = new HostConfiguration();
      hostConfig.setHost(serverIp, null, Integer.parseInt(serverPort), Protocol.getProtocol("http"));
      // The true flag marks the path as already escaped, so it is used as given.
      method.setURI(new URI("/nsecom/backendTier", true));
      // Prepare the query parameters
      NameValuePair[] params = { new NameValuePair("city", city),
          new NameValuePair("serverIp", serverIp), new NameValuePair("serverPort", serverPort) };
      // Each pair is URL-encoded and joined with ampersands in this order: city, serverIp,
      // serverPort.
      method.setQueryString(params);
      // Get the data
      client.executeMethod(hostConfig, method, null);
      // The status code is not checked, so an error page's body is returned like any other.
      String body = method.getResponseBodyAsString();
      return body;
    } catch (IOException ie) {
      System.err.println(ie);
    } finally {
      // Runs on every exit path and releases the connection even after a failure or an early
      // return.
      method.releaseConnection();
      if (fos != null)
        try {
          fos.close();
        } catch (Exception e) {
        }
    }
    // Reached only after an IOException has been printed, so callers get an empty body.
    return "";
  }

  protected void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    doGet(request, response);
  }

  /**
   * Calls getData directly against local port 7892 and discards the returned body.
   */
  public static void main(String[] args) {
    FrontendHTTPClintRequest service = new FrontendHTTPClintRequest();
    service.getData("2502265", "127.0.0.1", "7892");
  }
}
