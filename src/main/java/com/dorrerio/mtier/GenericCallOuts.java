/*
 * Reads a property file chosen by the request's fileName parameter and runs up to three kinds of
 * call outs that it describes, in a fixed order: pooled background tasks, HTTP calls to other
 * tiers, and repeated JDBC queries. doGet parses each property and hands off to the per-client
 * call methods, to genericCallout (which asks another server to run this same servlet with its own
 * property file), or to runningDBQuery. Background tasks are RunnableObject instances that build
 * an ExecutingClass, which either fetches a URL with the Apache client or sleeps briefly. The JDBC
 * handles and the executor are fields, so every request shares them. A one-line HTML page reports
 * success, or failure if any exception reaches the outer handler.
 */
package com.dorrerio.mtier;

import com.dorrerio.nsecom.Config;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;
import org.apache.wink.client.Resource;
import org.apache.wink.client.RestClient;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Servlet that performs thread, tier and DB call outs configured in a property file.
 */
public class GenericCallOuts extends HttpServlet {

  /**
   * Static, so it is shared by every instance and overwritten from Config on each doGet.
   */
  static String workPath = "";  
  /**
   * Static and replaced with a new pool by each request that has a threadCallOut property; an
   * earlier pool's threads end through their own 10-second idle timeout.
   */
  private static ExecutorService executor;
  
  String DBServerFlagValue = "";
  String DBPoolName = "";
  
  /**
   * These JDBC handles belong to the servlet instance, so all requests share them; runningDBQuery
   * fills them and closeDBCon closes them and sets them back to null.
   */
  Statement stmt=null;
  PreparedStatement pst =null;
  Connection con=null;
  ResultSet rs=null;
  
  
  static Logger log = Logger.getLogger(GenericCallOuts.class);

  /**
   * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
   */
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    if (log.isDebugEnabled()) {
      log.debug("doGet Method start.");
    }
    
    String threadCallOut = "";
    String tierCallOut = "";
    String dbCallOut = "";
    
    workPath = Config.getWorkPath();
    Properties nsEcomProps = new Properties();
    // If the parameter is absent, string concatenation appends the text "null", so a file by that
    // name is looked up.
    String propertyFileName = request.getParameter("fileName");
    String propertyBasePath = workPath + "/webapps/nsecom/";
    String propertyFilePath = propertyBasePath+propertyFileName;

    // Canonical paths resolve "..", "." and symbolic links, so the prefix test below compares real
    // locations.
    File propertyBaseDir = new File(propertyBasePath).getCanonicalFile();
    File propertyFileLocation = new File(propertyFilePath).getCanonicalFile();
    // Requiring the base path plus a separator means the file must sit inside the base directory
    // and cannot be the directory itself. For example, fileName "../x.properties" resolves to
    // workPath/webapps/x.properties, fails the test, and the FileNotFoundException leaves doGet
    // before any output is written.
    if (!propertyFileLocation.getPath().startsWith(propertyBaseDir.getPath() + File.separator)) {
      throw new FileNotFoundException(propertyFilePath);
    }
   
    // The stream is closed even when load fails, and an IOException from load propagates out of
    // doGet.
    try (FileInputStream propertyStream = new FileInputStream(propertyFileLocation)) {
      nsEcomProps.load(propertyStream);
    }

    // Each of the three properties is optional; a null value skips its whole section below.
    threadCallOut = nsEcomProps.getProperty("threadCallOut");
    tierCallOut = nsEcomProps.getProperty("tierCallOut");
    dbCallOut = nsEcomProps.getProperty("dbCallOut");
    
    response.setContentType("text/html");
    PrintWriter writer = response.getWriter();

    try {
      // Thread call outs: "count|url1;url2;..."
      if (null != threadCallOut) 
      {
        String[] arrThreadCall = threadCallOut.split("\\|");
        
        // For "3|a;b" the count is 3 and the URLs are a and b. A count that is not a number throws
        // NumberFormatException, which the outer catch turns into the error page, so the tier and
        // DB sections are skipped.
        int threadCount= Integer.parseInt(arrThreadCall[0]);
           
        String strThreadURL = "";
        String[] strThreadURLArr = null;
        // A value with no "|" part makes arrThreadCall[1] throw; the exception is printed,
        // strThreadURLArr stays null, and every task then runs without a URL.
        try
        {
          strThreadURL = arrThreadCall[1];
         strThreadURLArr = strThreadURL.split(";");
         
        } 
        catch(Exception e) 
        {
          e.printStackTrace();
        }

        // Core size is 3 and maximum is 50, and a SynchronousQueue holds nothing. Each task
        // therefore needs an idle or new thread, so a 51st concurrently running task makes execute
        // throw RejectedExecutionException, which the outer catch handles. Idle threads, the core
        // ones too, end after 10 seconds. The request does not wait for the tasks.
        executor = new ThreadPoolExecutor(3, 50, 10, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);

        for(int j = 0; j < threadCount; j++) 
        {
          Runnable run = null;

          // With "3|a;b", tasks 0 and 1 fetch a and b, and task 2 gets null, so it only sleeps for
          // about 200 ms.
          if (strThreadURLArr != null && j < strThreadURLArr.length)
          {
            run = new RunnableObject(strThreadURLArr[j]);
          }
          else // more threads configured than URLs: run without a URL
          {
            run = new RunnableObject(null);
          }
          executor.execute(run);
       }

      }
     
    if (tierCallOut != null) 
    {
        String[] arrTier= new String[]{};
        // The format is "count|client:url,client:url,...".
        String[] arrTierTemp = tierCallOut.split("\\|");
        
        int tierCount= Integer.parseInt(arrTierTemp[0]);
        String url = request.getRequestURL().toString();
        url=url.substring(0, url.lastIndexOf("/"));
        url = url+"/backendTier";
      
        if(arrTierTemp.length > 1)
        {
          arrTier=arrTierTemp[1].split(","); 
        }
       
        // Once an entry has been handled, url holds that entry's URL, so later iterations beyond
        // the list call that URL rather than the backendTier default.
        for(int j = 0; j < tierCount; j++) 
        {
          if (j < arrTier.length) 
          {
            String[] arrClientAndURL = arrTier[j].split(":", 2);
            if (null != arrClientAndURL[0]) 
            {
              url = arrClientAndURL[1];
              // Client names are compared without regard to case; a name that matches none of them
              // makes no call, but url is still updated.
              if ("jersey".equalsIgnoreCase(arrClientAndURL[0])){          
                this.callJerseyService(url);
              } else if ("ApacheHttpClient".equalsIgnoreCase(arrClientAndURL[0])) {
                this.callHttpClientService(url);
              } else if ("RestTemplateClient".equalsIgnoreCase(arrClientAndURL[0])) {
                this.callRestClientService(url);
              } else if ("WinkClient".equalsIgnoreCase(arrClientAndURL[0])) {
                this.callWinkClientService(url);
              } else if ("HttpURLConnection".equalsIgnoreCase(arrClientAndURL[0])) {
                this.callHTTPUrlConnection(url);
              }
              // "GenericCallOut:ip;port;propertyFile"
              else if ("GenericCallOut".equalsIgnoreCase(arrClientAndURL[0])) 
              {
                try
                {
                    String[] ipPortAndConfFile = arrClientAndURL[1].split(";"); 
                    
                    String IP = ipPortAndConfFile[0];
                    String Port = ipPortAndConfFile[1];
                    String propertyFile = ipPortAndConfFile[2];
                     
                    genericCallout(IP, Port, propertyFile);
                }catch(Exception e)
                {
                  e.printStackTrace();
                }
              }
            }
          } else {
            // Used for indexes past the end of the configured list, with the url value described
            // above.
            this.callHTTPUrlConnection(url);
          }
        }
      }
    
      /*RunTime DBQuery and Count*/
      if(dbCallOut != null)
      {
       
       try
       {  
        // dbCallOut lists property keys separated by ";". Each key's value is
        // "query|count|driver|url|user[|password]". A missing key gives a null query, and the
        // resulting exception stops the remaining queries, yet the page still reports success.
        String[] queryArr = dbCallOut.split(";");
        
        for(int i = 0; i< queryArr.length; i++)
        {
          String query = nsEcomProps.getProperty(queryArr[i]);
          String[] queryArrTemp = query.split("\\|");
          
          String pwd = "";
          // Only exactly six fields supply a password; five fields use an empty one, and fewer
          // than five throw on the index.
          if(queryArrTemp.length == 6)
          {
            pwd = queryArrTemp[5];
          }
          
          runningDBQuery(queryArrTemp[0], Integer.parseInt(queryArrTemp[1]), queryArrTemp[2], queryArrTemp[3], queryArrTemp[4], pwd);
        }
       }catch(Exception e)
       {
         e.printStackTrace();
       }
      } 
      writer.println("<html><head></head><body>All client requests has been processed.</body></html>");
    } catch (Exception e) {
      e.printStackTrace();
      writer.println("<html><head></head><body>Client request not handled due to some exception.</body></html>");
    }

  }
  
  /**
   * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
   */
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    if (log.isDebugEnabled()) {
      log.debug("doPost Method start.");
    }
    // POST is handled exactly like GET, parameters included.
    doGet(request, response);
  }

  ///QUERY,COUNT,DRIVER,URL,UNAME,PASSWORD 
    //where pwd is optional
   private synchronized void runningDBQuery(String query, int count, String driver, String url, String uname, String pswd)
    {   
     if (log.isDebugEnabled()) {
           log.debug("runningDBQuery Method start.");
         }
      // This runs the query count times on one connection, and the results are not read. A count
      // of zero or less only opens and closes the connection. The finally block closes resources
      // on both success and failure. The connection and statement are fields that all requests
      // share, so DB call outs run one at a time.
      try
      {
       // Loads the driver class by name so DriverManager can find it for the URL below.
       Class.forName(driver);
       con = DriverManager.getConnection(url, uname, pswd);
       
       if (con == null) {
         return;
       }

         for (int i = 0; i < count; i++) {
           pst = con.prepareStatement(query);
          
           if (pst != null) {
             rs = pst.executeQuery(); 
           }
         }
      }catch(Exception e)
      {
        e.printStackTrace();
      } finally {
        closeDBCon();
       }
    }  
   
   /**
    * Closes the result set, plain statement, prepared statement and connection in that order, and
    * nulls each one so a repeated call does nothing. All of these are in one try, so an exception
    * from one close skips the closes after it.
    */
   public void closeDBCon() {
     try {
       if (rs != null) {
         rs.close();
         rs = null;
       }
       if (stmt != null) {
         stmt.close();
         stmt = null;
       }
       if (pst != null) {
         pst.close();
         pst = null;
       }
       if (con != null) {
         con.close();
         con = null;
       }
     } catch (Exception e) {
       e.printStackTrace();
     }
   }
   
  //Generic callout 
   
 public String genericCallout(String dbIP, String dbPort,String propertyFile) 
 {
   if (log.isDebugEnabled()) {
     log.debug("genericCallout Method start.");
   }

   String body="";
   String weatherURL = "http://" + dbIP + ":" + dbPort + "/nsecom/genericCallOuts?fileName="+propertyFile;

   HttpClient client = new HttpClient();
   client.getParams().setParameter("http.useragent", "Test Client");
   // Only the connect timeout is set, at 5000 ms.
   client.getParams().setParameter("http.connection.timeout", new Integer(5000));
   GetMethod method = new GetMethod();
   FileOutputStream fos = null;

   try 
   {
    // The true flag marks the string as already escaped, so characters that are not allowed there
    // throw an IOException subclass, which the catch below handles.
    method.setURI(new URI(weatherURL, true));
    client.executeMethod(method);
    body = method.getResponseBodyAsString();
    System.out.println("body : "+body);
    return body;
   } 
   catch(IOException ie) 
   {
    System.err.println(ie);
    return body;
   } finally {
    method.releaseConnection();
    if (fos != null) {
      try {
        fos.close();
     } catch (Exception e) {}
    }
   }
 }
   
 /**
  * To Call Spring RestTemplate client service
  */
  public String callRestClientService(String url) {
    if (log.isDebugEnabled()) {
      log.debug("callRestClientService Method start.");
    }

    String weatherURL = "http://public.opencpu.org/ocpu/library/";
    try {
      weatherURL = url;
      
      java.net.URI uri = new java.net.URI(weatherURL);
      RestTemplate restTemplate = new RestTemplate();
      HttpHeaders headers = new HttpHeaders();
      headers.set("CavNDFPInstance", "123456789");
      
      HttpEntity<String> entity = new HttpEntity<String>(headers);
      ResponseEntity<String> response = restTemplate.exchange(uri, HttpMethod.GET, entity, String.class);
      
      return response +"";
    } catch (Exception ie) {
      System.err.println(ie);
      return "Error In Rest Call using Spring RestTemplate";
    }

  }
  /**
   * To Call Wink Rest client service
   */
   public String callWinkClientService(String url) {
     if (log.isDebugEnabled()) {
       log.debug("callWinkClientService Method start.");
     }

     String weatherURL = "http://public.opencpu.org/ocpu/library/";
     try {
       
       weatherURL = url;
       RestClient winkClient = new RestClient();
       
       Resource resource = winkClient.resource(weatherURL); 
       
       String response = resource.accept("text/plain").get(String.class);
       
       return response;
     } catch (Exception ie) {
       System.err.println(ie);
       return "Error In Rest Call";
     }
   }
   
  /**
   * To Call HTTP Url Connection
   */
   public String callHTTPUrlConnection(String urlPath) {
     if (log.isDebugEnabled()) {
       log.debug("callHTTPUrlConnection Method start.");
     }

     StringBuilder sb = new StringBuilder();
     try {
       java.net.URL url = new java.net.URL(urlPath);
       java.net.URLConnection connection = null;
       connection = url.openConnection();
       HttpURLConnection httpConnection = (HttpURLConnection) connection;
       httpConnection.setRequestMethod("GET"); 
  
       connection.setDoOutput(true);
       connection.connect();
         
       BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
       String line;
       while((line = rd.readLine()) != null ) 
       {
         sb.append(line + '\n');
       }
       
       connection.getContentLength();
       connection.getContentType();
     }catch (MalformedURLException e) {
       e.printStackTrace();
     }catch (IOException e) {
       e.printStackTrace();
     }
     return sb.toString();
   }
  
  /**
   * To Call Apache Http client service
   *
   */
  public String callHttpClientService(String url) {
    if (log.isDebugEnabled()) {
      log.debug("callHttpClientService Method start.");
    }

    String weatherURL = url;
    HttpClient client = new HttpClient();
    client.getParams().setParameter("http.useragent", "Test Client");
    client.getParams().setParameter("http.connection.timeout", new Integer(5000));
    GetMethod method = new GetMethod();
    FileOutputStream fos = null;

    try {
      method.setURI(new URI(weatherURL, true));
      client.executeMethod(method);
      String body = method.getResponseBodyAsString();
      return body;
    } catch (IOException ie) {
      System.err.println(ie);
      return "";
    } finally {
      method.releaseConnection();
      if (fos != null) {
        try {
          fos.close();
         } catch (Exception e) {}
      }
    }
  }

  /**
   * To call JERSEY rest client service
   */
  public String callJerseyService(String urlStr) {
    if (log.isDebugEnabled()) {
      log.debug("callJerseyService Method start.");
    }
    String wsResponse = "ERROR";

    try {
      Client client = Client.create();
      WebResource wr = client.resource(urlStr);
      String response = wr.accept("text/xml").get(String.class);
      wsResponse = response;
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    return wsResponse;
  }

  /**
   * Does its work in the constructor. A null URL goes through the do1 to do3 chain into a short
   * sleep. Otherwise it calls the Apache client through a new GenericCallOuts instance, not the
   * running servlet.
   */
  static class ExecutingClass 
  {
    public ExecutingClass(String url) 
    {
      if(url == null)
        do1();
      else 
        (new GenericCallOuts()).callHttpClientService(url);
    }

    private void do1() {
      do2(); 
    }

    private void do2() {
      do3(); 
    }

    private void do3() {
      doing(); 
    }

    private void doing() {
      // Two 100 ms sleeps, about 200 ms in total; an interrupt is printed and the loop goes on.
      for(int i = 0 ;i < 2 ;i++) 
      {
       try {
         Thread.sleep(100);
       }catch(Exception ex) {
         ex.printStackTrace();
       }
      }
    }
  }

  /**
   * Holds one task's URL, which may be null, for the pool; run does the whole job by building an
   * ExecutingClass.
   */
  static class RunnableObject implements Runnable 
  {
    String url;

    public RunnableObject(String url) 
    {
      this.url = url;
    }

    public void run() 
    {
      new ExecutingClass(url);
    }
  }
}
