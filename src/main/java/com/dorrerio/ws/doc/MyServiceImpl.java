package com.dorrerio.ws.doc;

import javax.jws.WebService;

/**
 * The document-style web service that JerseyWSClient publishes.
 */
@WebService(endpointInterface = "com.dorrerio.ws.doc.MyService")
public class MyServiceImpl implements MyService {

  public String getMessage(String message) {
    return "Document style web service received: " + message;
  }
}
