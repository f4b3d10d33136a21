/*
 * Serves an HTML form and, once the callout, serverIp and serverPort parameters are all present,
 * fetches the /nsecom/backendTier path on that host and port with the chosen HTTP client and
 * writes the fetched text back as the response. doGet matches the callout value case-insensitively
 * and hands the request to one of five fetch methods, or to all five in sequence for
 * "Allcallouts". Each fetch method builds its own URL and client from the submitted address and
 * catches I/O errors itself, returning partial or empty text instead of failing the page. The
 * methods share no request state.
 */
package com.dorrerio.mtier;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class Httpcallout_homepage extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Sent as the User-Agent header by FrontendAbstractApacheClient_getData only.
	 */
	private final String USER_AGENT = "Mozilla/5.0";
	private static Properties props = null;
	/**
	 * Returned whenever any of the three parameters is missing; the form submits by GET to this
	 * same servlet, so its selections come back as the city, serverIp, serverPort and callout
	 * query parameters, and the two links resolve relative to the current path.
	 */
	private static final String html = "<html><head>"
			+ "<meta http-equiv=\"Content-Type\" " + "content=\"text/html; charset=UTF-8\">"
			+ "<title>HTTP_CALLOUTS</title>"
			+ "<style type=\"text/css\">div{line-height:2em;font-size:1em;}"
			+ "</style></head> <body> <div> "
			+ "<h1>Select the Type for Http call out</h1>"
			+ "<title>Weather Lookup</title>"
			+ "<form name=\"input\" method=\"get\">"
			+ " <select name=\"city\" id=\"city\">"
			+ "<option value=\"2502265\">Compass</option>"
			+ "<option value=\"2442047\">Astar</option>" + " </select></br> "
			+ "<label>Enter the ServerIP:</label>"
			+ "<input type=\"text\" name=\"serverIp\"/></br>"
			+ "<label>Enter the Port:</label>"
			+ "<input type=\"text\" name=\"serverPort\"/></br> "
			+ "<h3>Select the type of callout</h3>"
			+ "<select name=\"callout\" id=\"callout\">"
			+ "<option value=\"FrontendServlet\">FrontendServlet</option>"
			+ "<option value=\"FrontendMultilevelServlet\">FrontendMultilevelServlet</option>"
			+ "<option value=\"ApacheHTTPClientRequest\">ApacheHTTPClientRequest</option>"
			+ "<option value=\"DefaultApacheHTTPClientRequest\">DefaultApacheHTTPClientRequest</option>"
			+ "<option value=\"Allcallouts\">Allcallouts</option>"
			+ "<option value=\"InternalHTTPClientRequest\">InternalHTTPClientRequest</option>"
			+ "</select>"
			+ "<input type=\"submit\" value=\"Submit\" />"
			+ "<ul><li>HessianTwoTierApplication"
			+ "<a href=\"frontEndHessian\"> HessianFrontendServlet</a>"
			+ "<li>Apache Wink and Spring Rest Template"
			+ "<a href=\"frontendApacheWinkClientRequest\">FrontendApacheWinkClientRequest</a>" + "</ul>"
			+ "</form> </div></body></html>";

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request,
	 *      HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		String callout = request.getParameter("callout");
		String serverIp = request.getParameter("serverIp");
		String serverPort = request.getParameter("serverPort");

		String httpcallout = request.getParameter("city");
		if (null != callout && null != serverIp && null != serverPort) {

			if (callout.equalsIgnoreCase("FrontendServlet")) {
				ServletOutputStream sout = response.getOutputStream();
				sout.print(FrontendServlet_getData(callout, serverIp, serverPort));
			} else if (callout.equalsIgnoreCase("FrontendMultilevelServlet")) {
				ServletOutputStream sout = response.getOutputStream();
				sout.print(MultilevelServlet_getData(callout, serverIp, serverPort));
			} else if (callout.equalsIgnoreCase("ApacheHTTPClientRequest")) {
				ServletOutputStream sout = response.getOutputStream();
				sout.print(FrontendIIlevelHTTPClient_getData(serverIp, serverPort));
			} else if (callout.equalsIgnoreCase("DefaultApacheHTTPClientRequest")) {
				ServletOutputStream sout = response.getOutputStream();
				sout.print(FrontendAbstractApacheClient_getData(callout, serverIp, serverPort));
			} else if (callout.equalsIgnoreCase("InternalHTTPClientRequest")) {

				ServletOutputStream sout = response.getOutputStream();
				sout.print(FrontendInternalHTTPClient_getData(callout, serverIp, serverPort));
			}

			else if (callout.equalsIgnoreCase("Allcallouts")) {
				// The five fetches run one after another on the request thread, each result on its
				// own line, and the closing text is printed whatever they returned, including
				// empty strings.
				ServletOutputStream sout = response.getOutputStream();

				sout.println(FrontendServlet_getData(callout, serverIp, serverPort));
				sout.println(MultilevelServlet_getData(callout, serverIp, serverPort));
				sout.println(FrontendIIlevelHTTPClient_getData(serverIp, serverPort));
				sout.println(FrontendAbstractApacheClient_getData(callout, serverIp, serverPort));
				sout.println(FrontendInternalHTTPClient_getData(callout, serverIp, serverPort));
				sout.print("all callouts have been done correctly");
			}

		} else {
			ServletOutputStream sout = response.getOutputStream();
			sout.print(html);
		}

	}

	/**
	 * Sends a plain HttpURLConnection GET and reads the body line by line, re-adding '\n' because
	 * readLine strips line endings; the city argument never enters the URL. On any I/O failure the
	 * stack trace is printed and the text read so far is returned, so a status of 400 or above,
	 * where getInputStream throws, yields "".
	 */
	public String FrontendServlet_getData(String city, String serverIp, String serverPort) {
		String weatherURL = "http://" + serverIp + ":" + serverPort + "/nsecom/backendTier";
		URLConnection connection = null;
		OutputStreamWriter wr = null;
		BufferedReader rd = null;

		StringBuffer sb = new StringBuffer();
		String line = null;

		try {
			URL url = new URL(weatherURL);
			connection = null;
			connection = url.openConnection();
			((HttpURLConnection) connection).setRequestMethod("GET");
			connection.setDoOutput(true);
			connection.connect();
			// Get the response
			rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			while ((line = rd.readLine()) != null) {
				sb.append(line + '\n');
			}
			connection.getContentLength();
			connection.getContentType();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}// getData

	/**
	 * Same request and error handling as FrontendServlet_getData, except that "completed" is added
	 * after every line read.
	 */
	public String MultilevelServlet_getData(String city, String serverIp, String serverPort) {

		String weatherURL = "http://" + serverIp + ":" + serverPort + "/nsecom/backendTier";
		URLConnection connection = null;
		OutputStreamWriter wr = null;
		BufferedReader rd = null;

		StringBuffer sb = new StringBuffer();
		String line = null;

		try {
			URL url = new URL(weatherURL);
			connection = null;
			connection = url.openConnection();
			((HttpURLConnection) connection).setRequestMethod("GET");
			connection.setDoOutput(true);
			connection.connect();
			// Get the response
			rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			while ((line = rd.readLine()) != null) {
				sb.append(line + '\n');
				// Example: a body "a\nb" comes back as "a\ncompletedb\ncompleted".
				sb.append("completed");
			}
			connection.getContentLength();
			connection.getContentType();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}// getData

	/**
	 * Same URLConnection fetch and error handling as FrontendServlet_getData, taking only host and
	 * port and logging the built URL first.
	 */
	public String FrontendIIlevelHTTPClient_getData(String serverIp, String serverPort) {

		if (null == props) {
		}

		String weatherURL = "";

		weatherURL = "http://" + serverIp + ":" + serverPort + "/nsecom/backendTier";

		System.out.println("weatrherUrl =" + weatherURL);
		URLConnection connection = null;
		OutputStreamWriter wr = null;
		BufferedReader rd = null;

		StringBuffer sb = new StringBuffer();
		String line = null;

		try {
			URL url = new URL(weatherURL);
			connection = null;
			connection = url.openConnection();
			((HttpURLConnection) connection).setRequestMethod("GET");
			connection.setDoOutput(true);
			connection.connect();
			// Get the response
			rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			while ((line = rd.readLine()) != null) {
				sb.append(line + '\n');
			}
			connection.getContentLength();
			connection.getContentType();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}// getData

	/**
	 * Fetches through a DefaultHttpClient created for this call, returning the response entity as
	 * text whatever the status code, or "" after an IOException.
	 */
	public String FrontendAbstractApacheClient_getData(String city, String serverIp, String serverPort) {
		String weatherURL = "http://" + serverIp + ":" + serverPort + "/nsecom/backendTier";
		HttpClient myclient = new DefaultHttpClient();
		HttpGet getMethod = new HttpGet(weatherURL);
		getMethod.setHeader("User-Agent", USER_AGENT);
		GetMethod method = new GetMethod();
		FileOutputStream fos = null;
		try {
			HttpResponse respo = myclient.execute(getMethod);
			String body = "Status code returned - " + respo.getStatusLine().getStatusCode();
			body = EntityUtils.toString(respo.getEntity());

			return body;
		} catch (IOException ie) {
			System.err.println(ie);
		} finally {
			method.releaseConnection();
			myclient.getConnectionManager().shutdown();
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception fe) {

				}
			}
		}
		return "";
	}// getData

	/**
	 * Sends a relative GET for /nsecom/backendTier to an HttpHost built from serverIp and the
	 * parsed port, routed through that same host and port as proxy. Returns the body whatever the
	 * status, echoing status line and body to standard output, or "" after an IOException. A
	 * non-numeric serverPort makes parseInt throw NumberFormatException, which is not caught here;
	 * the client is still closed by the outer finally.
	 */
	public String FrontendInternalHTTPClient_getData(String city, String serverIp, String serverPort) {
		String weatherURL = "http://" + serverIp + ":" + serverPort + "/nsecom/backendTier";
		CloseableHttpClient client = HttpClients.createDefault();
		String body = "Error";
		try {

			// Stays 0 only when serverPort is null, which doGet never passes.
			int port = 0;
			if (null != serverPort) {
				port = Integer.parseInt(serverPort);
			}
			// The target server also acts as the proxy for the request
			HttpHost target = new HttpHost(serverIp, port, "http");
			HttpHost proxy = new HttpHost(serverIp, port, "http");

			// With a proxy set, the client connects to serverIp:port and puts the absolute target
			// URL in the request line rather than the bare path.
			RequestConfig config = RequestConfig.custom().setProxy(proxy).build();
			HttpGet request = new HttpGet("/nsecom/backendTier");

			request.setConfig(config);
			System.out.println("Executing request " + request.getRequestLine() + " to " + target + " via " + proxy);

			CloseableHttpResponse response = client.execute(target, request);
			try {
				body = EntityUtils.toString(response.getEntity());
				System.out.println("----------------------------------------");
				System.out.println(response.getStatusLine());
				System.out.println(body);
			} finally {
				// The response is closed before the client is closed in the outer finally.
				response.close();
			}
			return body;
		} catch (IOException ie) {
			System.err.println(ie);
		} finally {
			try {
				client.close();
			} catch (Exception fe) {
				fe.printStackTrace();

			}
		}
		return "";

	}// getData

	/**
	 * POST is handled exactly like GET, reading the same parameters.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
}
