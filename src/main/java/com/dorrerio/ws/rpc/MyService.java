/*
 * Declares a one-operation SOAP contract, bound in RPC style, which the rpc MyServiceImpl
 * implements and publishes.
 */
package com.dorrerio.ws.rpc;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.jws.soap.SOAPBinding.Style;

@WebService
@SOAPBinding(style = Style.RPC)
public interface MyService {

  @WebMethod
  String getMessage(String message);
}
