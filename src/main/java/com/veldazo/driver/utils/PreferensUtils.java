/*
 * Lazily created singleton that saves the driver's last Position as JSON in the "taxi.pref" shared
 * preferences and reads it back as a Position.
 */
package com.veldazo.driver.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.data.Position;
import taxi.gps.client.core.util.AbstractPrefUtil;
import taxi.gps.client.core.util.GsonUtil;

public class PreferensUtils extends AbstractPrefUtil {

  private static final String LAST_DRIVER_POSITION = "last_driver_position";

  private static PreferensUtils instance;

  public static PreferensUtils getInstance() {
    if (instance == null) {
      instance = new PreferensUtils();
    }
    return instance;
  }

  private PreferensUtils() {
  }

  public final void storePosition(Position position) {
    // A null position is ignored, so the value stored earlier stays in place.
    if (position == null) {
      return;
    }

    SharedPreferences sp = AbstractApplication.getApp().getSharedPreferences("taxi.pref", 0);
    // apply writes to disk asynchronously, but the in-memory preferences see the new value at
    // once, so an immediate loadPosition returns it.
    sp.edit().putString(LAST_DRIVER_POSITION, GsonUtil.toJson(position)).apply();
  }

  public final Position loadPosition() {
    SharedPreferences sp = AbstractApplication.getApp().getSharedPreferences("taxi.pref", 0);
    String json = sp.getString(LAST_DRIVER_POSITION, "");
    // A missing or empty entry gives null; any other text is parsed back into a Position.
    return TextUtils.isEmpty(json) ? null : GsonUtil.fromJson(json, Position.class);
  }
}
