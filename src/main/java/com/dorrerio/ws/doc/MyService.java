/*
 * Declares a one-operation SOAP contract, bound in document style, which MyServiceImpl implements
 * and publishes.
 */
package com.dorrerio.ws.doc;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.jws.soap.SOAPBinding.Style;

@WebService
@SOAPBinding(style = Style.DOCUMENT)
public interface MyService {

  @WebMethod
  String getMessage(String message);
}
