/*
 * Answers every GET with the same fixed RSS weather XML document, written to the raw output
 * stream. doGet gets the document through getResponse, which calls getBackendResponse; each of
 * them prints a marker line, so every request prints it twice. The class also has a main method
 * and a helper that copy values through GenericClass, and neither is used by doGet.
 */
package com.dorrerio.mtier;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet returning a fixed weather RSS response.
 */
public class GenericTypeTestService extends HttpServlet {
    
  private static final long serialVersionUID = 1L;
  static Logger log = Logger.getLogger(GenericTypeTestService.class);

  /**
   * Built once for each servlet instance and returned unchanged on every call.
   */
  String  responseContent = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>"+
"<rss version=\"2.0\" xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\" xmlns:geo=\"http://www.w3.org/2003/01/geo/wgs84_pos#\">"+
"<channel>"+
"<title>Yahoo! Weather - Los Angeles, CA</title>"+
"<link>http://us.rd.yahoo.com/dailynews/rss/weather/Los_Angeles__CA/*http://weather.yahoo.com/forecast/USCA0638_f.html</link>"+
"<description>Yahoo! Weather for Los Angeles, CA</description>"+
"<language>en-us</language>"+
"<lastBuildDate>Tue, 09 Oct 2012 11:46 pm PDT</lastBuildDate>"+
"<ttl>60</ttl>"+
"<yweather:location city=\"Los Angeles\" region=\"CA\"   country=\"United States\"/>"+
"<yweather:units temperature=\"F\" distance=\"mi\" pressure=\"in\" speed=\"mph\"/>"+
"<yweather:wind chill=\"64\"   direction=\"0\"   speed=\"0\" />"+
"<yweather:atmosphere humidity=\"80\"  visibility=\"10\"  pressure=\"29.96\"  rising=\"2\" />"+
"<yweather:astronomy sunrise=\"6:52 am\"   sunset=\"6:24 pm\"/>"+
"<image>"+
"<title>Yahoo! Weather</title>"+
"<width>142</width>"+
"<height>18</height>"+
"<link>http://weather.yahoo.com</link>"+
"<url>http://l.yimg.com/a/i/brand/purplelogo//uh/us/news-wea.gif</url>"+
"</image>"+
"<item>"+
"<title>Conditions for Los Angeles, CA at 11:46 pm PDT</title>"+
"<geo:lat>34.05</geo:lat>"+
"<geo:long>-118.25</geo:long>"+
"<link>http://us.rd.yahoo.com/dailynews/rss/weather/Los_Angeles__CA/*http://weather.yahoo.com/forecast/USCA0638_f.html</link>"+
"<pubDate>Tue, 09 Oct 2012 11:46 pm PDT</pubDate>"+
"<yweather:condition  text=\"Fair\"  code=\"33\"  temp=\"64\"  date=\"Tue, 09 Oct 2012 11:46 pm PDT\" />"+
"<description><![CDATA[<img src=\"http://l.yimg.com/a/i/us/we/52/33.gif\"/><br /><b>Current Conditions:</b><br />Fair, 64 F<BR /><BR /><b>Forecast:</b><BR />Tue - Mostly Clear. High: 75 Low: 61<br />Wed - Mostly Sunny. High: 73 Low: 59<br /><br /><a href=\"http://us.rd.yahoo.com/dailynews/rss/weather/Los_Angeles__CA/*http://weather.yahoo.com/forecast/USCA0638_f.html\">Full Forecast at Yahoo! Weather</a><BR/><BR/>(provided by <a href=\"http://www.weather.com\" >The Weather Channel</a>)<br/>]]></description>"+
"<yweather:forecast day=\"Tue\" date=\"9 Oct 2012\" low=\"61\" high=\"75\" text=\"Mostly Clear\" code=\"33\" />"+
"<yweather:forecast day=\"Wed\" date=\"10 Oct 2012\" low=\"59\" high=\"73\" text=\"Mostly Sunny\" code=\"34\" />"+
"<guid isPermaLink=\"false\">USCA0638_2012_10_10_7_00_PDT</guid>"+
"</item>"+
"</channel>"+
"</rss><!-- api2.weather.sg3.yahoo.com Wed Oct 10 08:01:51 PST 2012 Made By Sam-->";

        private String getBackendResponse() {
          System.out.println("getResponseCalled");
          return  responseContent;
	}

        /**
         * Adds a second copy of the same stdout marker before delegating.
         */
        private String getResponse() {
          System.out.println("getResponseCalled");
          String data = getBackendResponse();
          return data;
	}
  
	/**
	 * Creates the servlet directly, outside any container, so no init runs, then stores "Hello"
	 * through setT and prints what getT gives back.
	 */
	public static void main(String[] commands ) {
            System.out.println("main Method of BackendService servlet called.");
            new GenericTypeTestService();
            GenericClass<String> genericClass = new GenericClass<String>();
            genericClass.setT("Hello");
            
            System.out.println(genericClass.getT());

        }

  /**
   * Gives a new GenericClass the given name and the old object's value, prints it, and then
   * returns only the value read back with getT; the new object itself is dropped.
   */
  public <T> T createNewGenericObjectFromExisting(String newObjectName, GenericClass<T> oldObject){
      GenericClass<T> newObject = new GenericClass<T>();
    newObject.setObjName(newObjectName);
    newObject.setT(oldObject.getT());
    System.out.println("Method - createNewGenericObjectFromExisting : newObject - "+ newObject);
    return newObject.getT();
    
  }

  /**
  * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
  */
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    if (log.isDebugEnabled()) {
      log.debug("doGet Method start.");
    }

    // No content type is set here before the XML is written.
    String data = getResponse();
    ServletOutputStream sout = response.getOutputStream();
    sout.print(data);
  }
  
}
