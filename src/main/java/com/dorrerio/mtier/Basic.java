/*
 * Declares the two-int Add call that FrontEndHessian's Hessian proxy is built against.
 */
package com.dorrerio.mtier;

public interface Basic {
public int Add(int a, int b);
}
