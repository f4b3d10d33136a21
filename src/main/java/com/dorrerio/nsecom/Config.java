package com.dorrerio.nsecom;

/**
 * Settings of the application, read from system properties on every call.
 */
public class Config {

  /**
   * The folder under which GenericCallOuts finds webapps/nsecom/&lt;fileName&gt;: the system property
   * nsecom.workPath, or the current directory when it is unset.
   */
  public static String getWorkPath() {
    return System.getProperty("nsecom.workPath", System.getProperty("user.dir"));
  }
}
