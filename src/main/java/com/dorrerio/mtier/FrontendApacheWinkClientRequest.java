/*
 * Lets the user pick one of two REST client libraries and returns the body of a GET on a fixed
 * external URL, fetched with the chosen library. doGet shows the form until clientType is present.
 * It then uses the Wink RestClient for "wink" and Spring's RestTemplate for any other value. Both
 * fetch methods ignore their city, serverIp and serverPort arguments. doPost reuses doGet.
 */
package com.dorrerio.mtier;

import java.io.IOException;
import java.net.URI;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.wink.client.Resource;
import org.apache.wink.client.RestClient;
import org.springframework.web.client.RestTemplate;

public class FrontendApacheWinkClientRequest extends HttpServlet {
  
  private static final long serialVersionUID = 1L;

  /**
   * The form sends only clientType, so serverIp and serverPort arrive as null when it is
   * submitted.
   */
  private static final String html = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\"><title>Weather Lookup</title></head>"
      + "<body><html><body><center><b>ACME SYSTEMS</b> </br>"
      + "<form name=\"input\" method=\"get\"><select name=\"clientType\" id=\"clientType\"><option value=\"wink\">Apache Commons Wink Client</option><option value=\"restTemplate\">RestTemplate Spring Framework</option></select></br></br>"
      + "<input type=\"submit\" value=\"Submit\" />" + "</form></center></body></html>";

  protected void doGet(HttpServletRequest request, HttpServletResponse response)
                                                                                throws ServletException,
                                                                                IOException {
    String clientType = request.getParameter("clientType");
    String serverIp = request.getParameter("serverIp");
    String serverPort = request.getParameter("serverPort");

    if (null != clientType) {
      ServletOutputStream sout = response.getOutputStream();
      // This is an exact, case-sensitive match, so "Wink" or any unknown value goes to
      // RestTemplate.
      if ("wink".equals(clientType))
          sout.print(getData(clientType, serverIp, serverPort));
      else
        sout.print(getDataRestTemplate(clientType, serverIp, serverPort));
    } else {
      ServletOutputStream sout = response.getOutputStream();
      sout.print(html);
    }
  }

  /**
   * Asks for text/plain and reads the body as a String. Nothing here catches client errors, so
   * they propagate out of doGet.
   */
  public String getData(String city, String serverIp, String serverPort) {
    String weatherURL = "http://public.opencpu.org/ocpu/library/";
    RestClient winkClient = new RestClient();
    Resource resource = winkClient.resource(weatherURL);
    String response = resource.accept("text/plain").get(String.class);
    return response;
  }

  public String getDataRestTemplate(String city, String serverIp, String serverPort) {
    URI url = null;
    String weatherURL = "http://public.opencpu.org/ocpu/library/";
    try {
      url = new URI(weatherURL);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // A new RestTemplate is made on each call. getForObject turns the body into a String with its
    // default message converters.
    RestTemplate restTemplate = new RestTemplate();
    String response = restTemplate.getForObject(url, String.class);
    return response;
  }

  protected void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    doGet(request, response);
  }

  /**
   * Only constructs the servlet. Nothing is fetched.
   */
  public static void main(String[] args) {
    new FrontendApacheWinkClientRequest();
  }
}
