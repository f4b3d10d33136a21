/*
 * Stand-in for the OpenCPU server at public.opencpu.org, which can't be reached from here: it
 * answers GET /ocpu/library/ with the names of the package folders in LIBRARY_DIR, one a line, as
 * text/plain. The application reaches it through the JVM's proxy settings
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so it also takes proxy-form request lines.
 *
 * Run: java stubs/OpenCpuLibrary.java PORT LIBRARY_DIR
 */
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class OpenCpuLibrary {

  public static void main(String[] args) throws Exception {
    File library = new File(args[1]);
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
    server.createContext("/ocpu/library/", exchange -> {
      boolean found = "GET".equals(exchange.getRequestMethod())
          && "/ocpu/library/".equals(exchange.getRequestURI().getPath());
      StringBuilder names = new StringBuilder(found ? "" : "Not found\n");
      if (found) {
        File[] packages = library.listFiles(File::isDirectory);
        Arrays.sort(packages);
        for (File name : packages) {
          names.append(name.getName()).append('\n');
        }
      }
      byte[] body = names.toString().getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
      exchange.sendResponseHeaders(found ? 200 : 404, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    System.out.println("OpenCPU library stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
  }
}
