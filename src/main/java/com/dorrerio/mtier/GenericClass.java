package com.dorrerio.mtier;

/**
 * A named holder of one value of type T.
 */
public class GenericClass<T> {

  private String objName;
  private T t;

  public void setObjName(String objName) {
    this.objName = objName;
  }

  public T getT() {
    return t;
  }

  public void setT(T t) {
    this.t = t;
  }
}
