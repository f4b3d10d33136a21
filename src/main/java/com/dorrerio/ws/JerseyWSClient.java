/*
 * Servlet that publishes two JAX-WS endpoints, RPC style and document style, at addresses from its
 * init parameters, and stops them again in destroy. doGet shows a form until serviceType is given,
 * then calls either a Jersey resource beside this servlet or one of the SOAP services at the
 * submitted host and port, writing the reply as the response. The SOAP calls turn every exception
 * into the text "ERROR"; the Jersey call lets its exceptions propagate.
 */
package com.dorrerio.ws;

import com.dorrerio.ws.rpc.MyService;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;

import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Service;

public class JerseyWSClient extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final String html = "<head>" + "<meta http-equiv=\"Content-Type\" "
			+ "content=\"text/html; charset=ISO-8859-1\">"
			+ "<title>Test WebServices</title></head><body><html><body>"
			+ "<center><b>ACME CORP</b> </br>" + "<form name=\"input\" method=\"get\">"
			+ "<label>Enter the ServerIP:</label>" + "<input type=\"text\" name=\"serverIp\"/></br>"
			+ "<label>Enter the Port:</label>" + "<input type=\"text\" name=\"serverPort\"/></br>"
			+ "<select name=\"serviceType\" id=\"serviceType\">" + "<option value=\"jersey\">Jersey Web Service</option>"
			+ "<option value=\"wsTypeDoc\">Document Type Big web service</option>"
			+ "<option value=\"wsTypeRpc\">RPC Type Big web service</option></select></br><br>"
			+ "<input type=\"submit\" value=\"Submit\" /></form></center></body></html>";

	/**
	 * Null until init publishes them; destroy stops both.
	 */
	Endpoint endpointRpc = null;
	Endpoint endpointDoc = null;

	@Override
	public void init() throws ServletException {
		super.init();
		// Each implementation is served by the JAX-WS runtime at the address named in the init
		// parameters.
		endpointRpc = Endpoint.publish(getInitParameter("rpcAddress"), new com.dorrerio.ws.rpc.MyServiceImpl());
		endpointDoc = Endpoint.publish(getInitParameter("docAddress"), new com.dorrerio.ws.doc.MyServiceImpl());
	}

	@Override
	public void destroy() {
		super.destroy();
		// If init failed before publishing, the resulting NullPointerException is caught here as
		// well; a failure in the first stop skips the second.
		try {
			endpointDoc.stop();
			endpointRpc.stop();
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request,
	 *      HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String serviceType = request.getParameter("serviceType");
		String serverIp = request.getParameter("serverIp");
		String serverPort = request.getParameter("serverPort");
		String url = request.getRequestURL().toString();
		url = url.substring(0,url.lastIndexOf("/"));
		// A serviceType matching no branch writes nothing; missing serverIp or serverPort produce
		// a malformed address that the SOAP methods turn into "ERROR".
		if (null != serviceType) {

			if ("jersey".equals(serviceType)) {
				ServletOutputStream sout = response.getOutputStream();
				sout.print(callJerseyService(serviceType, url));
			} else if ("wsTypeRpc".equals(serviceType)) {
				ServletOutputStream sout = response.getOutputStream();
				sout.print(callRpcWebService(serviceType, serverIp, serverPort));
			} else if ("wsTypeDoc".equals(serviceType)) {
				ServletOutputStream sout = response.getOutputStream();
				sout.print(callDocWebService(serviceType, serverIp, serverPort));
			}

		} else {
			ServletOutputStream sout = response.getOutputStream();
			sout.print(html);
		}

	}

	/**
	 * Creates a new Jersey client per call and asks for text/xml; a status of 300 or above or a
	 * connection failure makes get throw, and nothing here catches it.
	 */
	public String callJerseyService(String serviceType, String urlStr) {
		String wsResponse = "ERROR";
		Client client = Client.create();
		WebResource wr = client.resource(urlStr + "/backendTier");
		String response = wr.accept("text/xml").get(String.class);

		wsResponse = response;
		return wsResponse;
	}// getData

	/**
	 * Reads the WSDL from the submitted host and port, builds a proxy for the RPC-namespace
	 * MyService port and calls getMessage once; any exception is printed and "ERROR" returned.
	 */
	public String callRpcWebService(String serviceType, String serverIp, String serverPort) {
		String wsResponse = "ERROR";
		try {
			String address = "http://" + serverIp + ":" + serverPort + "/ws/MyService?wsdl";
			java.net.URL url = new URL(address);
			QName qname = new QName("http://rpc.ws.dorrerio.com/", "MyServiceImplService");
			Service service = Service.create(url, qname);
			MyService myService = service.getPort(MyService.class);
			wsResponse = myService.getMessage("Testing web service");

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return wsResponse;
	}// getData

	/**
	 * Same WSDL path and flow as callRpcWebService, but with the document-namespace QName and
	 * interface.
	 */
	public String callDocWebService(String serviceType, String serverIp, String serverPort) {

		java.net.URL url = null;
		String wsResponse = "ERROR";
		try {
			String address = "http://" + serverIp + ":" + serverPort + "/ws/MyService?wsdl";
			url = new URL(address);
			QName qname = new QName("http://doc.ws.dorrerio.com/", "MyServiceImplService");
			Service service = Service.create(url, qname);
			com.dorrerio.ws.doc.MyService myService = service.getPort(com.dorrerio.ws.doc.MyService.class);
			wsResponse = myService.getMessage("Testing web service");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return wsResponse;
	}// getData

	/**
	 * POST is handled exactly like GET.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);

	}
}
