/*
 * Exposes an integer Add over Hessian by extending HessianServlet.
 */
package com.dorrerio.mtier;

import com.caucho.hessian.server.HessianServlet;

public class BackEndHessianServlet extends HessianServlet {
  
  public int Add(int a, int b) {
  return a + b;
}
  
}
