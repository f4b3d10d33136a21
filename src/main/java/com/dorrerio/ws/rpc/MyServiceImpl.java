package com.dorrerio.ws.rpc;

import javax.jws.WebService;

/**
 * The RPC-style web service that JerseyWSClient publishes.
 */
@WebService(endpointInterface = "com.dorrerio.ws.rpc.MyService")
public class MyServiceImpl implements MyService {

  public String getMessage(String message) {
    return "RPC style web service received: " + message;
  }
}
