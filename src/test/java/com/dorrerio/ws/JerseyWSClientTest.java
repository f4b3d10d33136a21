/*
 * Calls /jerseyWSClient for each serviceType and checks the replies. jersey relays the RSS
 * document, while wsTypeRpc and wsTypeDoc reach the RPC and document MyServiceImpl on ports 18091
 * and 18092. A port where nothing listens gives "ERROR", and a request with no parameters gives
 * the form.
 */
package com.dorrerio.ws;

import static com.dorrerio.WebApp.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

public class JerseyWSClientTest {

  @Test
  public void jerseyFetchesTheBackendTier() throws Exception {
    assertTrue(get("/jerseyWSClient?serviceType=jersey").endsWith("Made By Sam-->"));
  }

  @Test
  public void rpcStyleServiceAnswersOnItsPort() throws Exception {
    assertEquals("RPC style web service received: Testing web service",
        get("/jerseyWSClient?serviceType=wsTypeRpc&serverIp=127.0.0.1&serverPort=18091"));
  }

  @Test
  public void documentStyleServiceAnswersOnItsPort() throws Exception {
    assertEquals("Document style web service received: Testing web service",
        get("/jerseyWSClient?serviceType=wsTypeDoc&serverIp=127.0.0.1&serverPort=18092"));
  }

  @Test
  public void aPortThatNothingServesGivesError() throws Exception {
    int closed;
    // Binding port 0 and closing the socket at once gives a port that nothing is serving when the
    // request is made.
    try (ServerSocket socket = new ServerSocket(0)) {
      closed = socket.getLocalPort();
    }
    assertEquals("ERROR", get("/jerseyWSClient?serviceType=wsTypeRpc&serverIp=127.0.0.1&serverPort=" + closed));
    assertTrue(get("/jerseyWSClient").contains("<form"));
  }
}
