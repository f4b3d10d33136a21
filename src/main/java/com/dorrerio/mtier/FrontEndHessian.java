/*
 * Serves an addition form, and once serverIp and serverPort are present, calls a remote Add over
 * Hessian and writes the sum as text. doGet chooses between the two paths. getData builds the URL
 * from host, port and a fixed context path, creates a Basic proxy with Hessian 1 encoding, and
 * parses num1 and num2 as ints. Any exception, from a bad number to a network error, is printed
 * and leaves the result at -1. doPost reuses doGet.
 */
package com.dorrerio.mtier;

import com.caucho.hessian.client.HessianProxyFactory;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class FrontEndHessian extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The form submits by GET back to this servlet and pre-fills both server fields, so a first
	 * submit already takes the remote path.
	 */
	private static final String html = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\"><title>Weather Lookup</title></head>"
		+ "<body><html><body><center><b><h3>Acme systems</br></h3><h4>MultiTier Testing with Hessian</b> </h4></br>"
		+ "<form name=\"input\" method=\"get\">"
		+ "ServerIp: <input type=\"text\" name=\"serverIp\" value=\"192.168.1.91\" />"
		+ "Port: <input type=\"text\" name=\"serverPort\" value=\"18001\" /></br>"
		+ "<b><u>Addition</b></u></br>"
		+"Enter Number1: <input type=\"text\" name=\"num1\" />  Enter Number2: <input type=\"text\" name=\"num2\" /></br><b>Note:</b> To get sum of entered numbers using hessian with multitier click following submit button.</br>"
		+ "<input type=\"submit\" value=\"Submit\" />"
		+ "</form></center></body></html>";
	static Logger log = Logger.getLogger(FrontEndHessian.class);
		
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
	  if (log.isDebugEnabled()) log.debug("doGet Method start.");
		String serverIp = request.getParameter("serverIp");
                String serverPort = request.getParameter("serverPort");
                String contextPath="/nsecom/backendHessianTier";
                String num1 = request.getParameter("num1");
		String num2 = request.getParameter("num2");
		// Only the server fields pick the path. Missing or empty num1 or num2 still reach getData,
		// where parseInt throws and -1 is returned.
		if(null == serverIp || null == serverPort ) {
			ServletOutputStream sout = response.getOutputStream();
			sout.print(html);
		}
		else {
      ServletOutputStream sout = response.getOutputStream();
      sout.print(getData(serverIp, serverPort, contextPath,num1,num2));
	    }
	}

        public String getData(String serverIp, String serverPort, String contextPath,String num1,String num2) {
          if (log.isDebugEnabled()) log.debug("getData Method start.");
          String contexturl = "http://"+serverIp+":"+ serverPort+contextPath;
          // -1 also marks failure, so a real sum of -1 (for example 2 and -3) looks the same as an
          // error.
          int result = -1;
          try {
             
              HessianProxyFactory factory = new HessianProxyFactory();
              // With both flags off, the proxy uses Hessian 1 rather than Hessian 2 for the call
              // and the reply.
              factory.setHessian2Request(false);
            factory.setHessian2Reply(false);
            
              
              Basic basicObj = (Basic) factory.create(Basic.class, contexturl); 
            result = basicObj.Add(Integer.parseInt(num1),Integer.parseInt(num2));
            System.out.println(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
          return String.valueOf(result);
        }
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
	  if (log.isDebugEnabled()) log.debug("doPost Method start.");
		doGet(request, response);
	}

	
	/**
	 * With a back end listening locally on 7001, this prints 300. Otherwise it prints a stack
	 * trace and then -1.
	 */
	public static void main(String[] args) {
            FrontEndHessian service = new FrontEndHessian();
           
            service.getData("127.0.0.1", "7001", "/nsecom/backendHessianTier","100","200");
	}
}
