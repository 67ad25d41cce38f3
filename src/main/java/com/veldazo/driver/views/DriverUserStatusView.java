/*
 * Horizontal status strip with one label and one icon showing whether a registered driver is busy
 * or free. Each setter stores its flag and then refreshes the display.
 */
package com.veldazo.driver.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldazo.driver.R;

public class DriverUserStatusView extends LinearLayout {

  private boolean isUserRegistered;
  private boolean isUserBusy;

  private TextView mStatusLabel;

  public DriverUserStatusView(Context c) {
    this(c, null);
  }

  public DriverUserStatusView(Context c, AttributeSet attr) {
    super(c, attr);
    init();
  }

  public DriverUserStatusView(Context c, AttributeSet attr, int defstyle) {
    this(c, attr);
  }

  public void setUserRegistered(boolean userRegistered) {
    this.isUserRegistered = userRegistered;
    handleUserStatus();
  }

  public void setUserBusy(boolean userBusy) {
    this.isUserBusy = userBusy;
    handleUserStatus();
  }

  private void init() {
    setOrientation(LinearLayout.HORIZONTAL);
    LayoutInflater.from(getContext()).inflate(R.layout.status_view, this);
    mStatusLabel = (TextView)findViewById(R.id.status_view__user_busy_label);
  }


  /**
   * Nothing changes while the user is not registered, so the label and icon keep what they showed
   * before. For example, setUserBusy(true) followed by setUserRegistered(true) shows busy only
   * once the second call runs.
   */
  private void handleUserStatus() {
    if (isUserRegistered) {
      if (isUserBusy) {
        mStatusLabel.setText(getResources().getString(R.string.home_busy));
        // The icon is looked up again on every refresh instead of being kept in a field like the
        // label.
        findViewById(R.id.status_view__user_busy_ic).setBackgroundResource(R.drawable.ic_clear_white_24dp);
      } else {
        mStatusLabel.setText(getResources().getString(R.string.home_free));
        findViewById(R.id.status_view__user_busy_ic).setBackgroundResource(R.drawable.ic_done_white_24dp);
      }
    }
  }
}
