/*
 * Vertical picker of six arrival times. Each text view in the inflated layout is tagged with its
 * ArrivalTime and shares one click listener; a click notifies the listener and then selects the
 * tapped time. Selecting stores the time and walks the whole view tree, colouring the text view
 * whose tag matches in main blue and every other tagged text view in the secondary colour.
 * getArrivalTime gives the selected value's string, or an empty string before any selection.
 */
package com.veldazo.driver.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.veldazo.driver.R;

import taxi.gps.client.core.enums.ArrivalTime;
import taxi.gps.client.core.widget.RobotoTextView;

public class ArrivalTimeView extends LinearLayout {

  private OnTimeTouchListener mListener;
  private ArrivalTime mArrivalTime;

  private final View.OnClickListener mClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // Only tagged RobotoTextViews react. The listener is told before the selection changes, so
      // during that call getArrivalTime still returns the previous time.
      if (v instanceof RobotoTextView && v.getTag() instanceof ArrivalTime) {

        if (mListener != null) {
          mListener.onArrivalTimeTouch();
        }

        select((ArrivalTime)v.getTag());
      }
    }
  };

  public ArrivalTimeView(Context context) {
    this(context, null);
  }

  public ArrivalTimeView(Context context, AttributeSet attr) {
    super(context, attr);
    init();
  }

  /**
   * defStyle is dropped; this delegates to the two-argument constructor.
   */
  public ArrivalTimeView(Context context, AttributeSet attr, int defStyle) {
    this(context, attr);
  }


  public void setOnTimeTouchListener(OnTimeTouchListener l) {
    mListener = l;
  }

  private void init() {
    setOrientation(LinearLayout.VERTICAL);
    LayoutInflater.from(getContext()).inflate(R.layout.view_arrival_time, this);

    initView(R.id.view_arrival_time_3, ArrivalTime.MIN_3);
    initView(R.id.view_arrival_time_5, ArrivalTime.MIN_5);
    initView(R.id.view_arrival_time_7, ArrivalTime.MIN_7);
    initView(R.id.view_arrival_time_9, ArrivalTime.MIN_9);
    initView(R.id.view_arrival_time_12, ArrivalTime.MIN_12);
    initView(R.id.view_arrival_time_15, ArrivalTime.MIN_15);
  }


  /**
   * Each id must resolve to a RobotoTextView in view_arrival_time, or the cast or setTag fails.
   */
  private void initView(int resId, ArrivalTime tag) {
    RobotoTextView view = ((RobotoTextView)findViewById(resId));
    view.setTag(tag);
    view.setOnClickListener(mClickListener);
  }

  public void select(ArrivalTime arrivalTime) {
    select(this, arrivalTime);
  }

  public String getArrivalTime() {
    return mArrivalTime == null ? "" : mArrivalTime.getVal();
  }

  /**
   * Recurses into nested ViewGroups, reassigning mArrivalTime to the same value at each level. A
   * null arrivalTime matches no tag, so every time is shown in the secondary colour.
   */
  public void select(ViewGroup viewGroup, ArrivalTime arrivalTime) {

    mArrivalTime = arrivalTime;

    int size = viewGroup.getChildCount();
    for (int i = 0; i < size; i++) {
      View child = viewGroup.getChildAt(i);
      if (child instanceof ViewGroup) {
        select((ViewGroup)child, arrivalTime);
        continue;
      }

      handleView(child, arrivalTime);
    }
  }

  private void handleView(View child, ArrivalTime arrivalTime) {
    if (child instanceof RobotoTextView) {
      RobotoTextView view = ((RobotoTextView)child);
      if (view.getTag() instanceof ArrivalTime) {
        ArrivalTime tag = (ArrivalTime)view.getTag();
        if (tag == arrivalTime) {
          view.setTextColor(getResources().getColor(R.color.main_color_blue));
        } else {
          view.setTextColor(getResources().getColor(R.color.text_secondary));
        }
      }
    }
  }


  public interface OnTimeTouchListener {
    void onArrivalTimeTouch();
  }
}
