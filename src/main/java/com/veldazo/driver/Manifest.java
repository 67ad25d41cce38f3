/*
 * Holds the app's custom maps-receive permission name as a string constant.
 */
package com.veldazo.driver;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE = "com.veldazo.driver.permission.MAPS_RECEIVE";
  }
}
