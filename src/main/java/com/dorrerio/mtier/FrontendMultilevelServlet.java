/*
 * Relays the back-end tier's response using plain HttpURLConnection. If no city parameter is
 * given, it shows a city and server form instead. doGet routes to the static getData, which sends
 * a GET to /nsecom/backendTier on serverIp and serverPort with no query string. It reads the reply
 * line by line and appends a marker after each line. Failures are printed, and whatever was read
 * so far is returned. doPost reuses doGet.
 */
package com.dorrerio.mtier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FrontendMultilevelServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
	
	private static final String html = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\"><title>Weather Lookup</title></head>"
		+ "<body><html><body><center><b>ACME SYSTEMS</b> </br>"
		+ "<form name=\"input\" method=\"get\"><select name=\"city\" id=\"city\"><option value=\"2502265\">Compass</option><option value=\"2442047\">Astar</option></select></br>"
		+ "ServerIp: <input type=\"text\" name=\"serverIp\" />"
		+ "Port: <input type=\"text\" name=\"serverPort\" /></br>"
		+ "<input type=\"submit\" value=\"Submit\" />"
		+ "</form></center></body></html>";
		
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		String cityParam = request.getParameter("city");
		String serverIp = request.getParameter("serverIp");
                String serverPort = request.getParameter("serverPort");
		if(null != cityParam) {
			ServletOutputStream sout = response.getOutputStream();
			sout.print(getData(cityParam,serverIp,serverPort));
		}
		else {
			ServletOutputStream sout = response.getOutputStream();
			sout.print(html);
		}
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		doGet(request, response);
	}
	public static String getData(String city,String serverIp,String serverPort) {
      // If serverIp and serverPort are null, the URL gets the text null as host and port. new URL
      // then rejects the port, and getData returns an empty string.
      String weatherURL = "http://" + serverIp + ':' + serverPort + "/nsecom/backendTier";
      URLConnection connection = null;
      OutputStreamWriter wr = null;
      BufferedReader rd = null;
      StringBuffer sb = new StringBuffer();
      String line = null;
      try {
          // The city argument is never sent, so the back end receives a bare GET.
          URL url = new URL(weatherURL);
          connection = null;
          connection = url.openConnection();
          ((HttpURLConnection) connection).setRequestMethod("GET");
          connection.setDoOutput(true);
          connection.connect();

          // Get the response
          rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
          // Each line is followed by a newline and then the word completed. For example, lines a
          // and b give "a\ncompletedb\ncompleted". An empty body gives an empty string.
          while ((line = rd.readLine()) != null) {
          	sb.append(line+'\n');
          	sb.append("completed");
          }
          // Both results are discarded and do not affect the returned text.
          connection.getContentLength();
          connection.getContentType();
          
      } catch (MalformedURLException e) {
          e.printStackTrace();
      } catch (IOException e) {
          e.printStackTrace();
      }
      // If an IOException strikes mid-read, the lines appended so far are returned.
      return sb.toString();
  }
	/**
	 * Calls getData against local port 7892 and discards the result.
	 */
	public static void main(String[] args) {
            new FrontendMultilevelServlet();
             getData("2502265","127.0.0.1","7892");
	}
}
