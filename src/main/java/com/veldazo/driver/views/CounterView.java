/*
 * Taximeter panel wrapping a Counter built for a tariff. setTariff creates the Counter and wires
 * the result and value listeners; the result listener writes the price, distance, time and tariff
 * plan into the views. The start/pause button toggles the Counter, but starts it only while the
 * GPS provider is enabled and otherwise asks the listener to enable GPS. The finish button reports
 * the current cost. notifyDataSetChanged, restore, reset and setLocation do nothing until
 * setTariff has made a Counter.
 */
package com.veldazo.driver.views;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.veldazo.driver.R;

import java.util.List;

import taxi.gps.client.core.data.Position;
import taxi.gps.client.core.data.Tarif;
import taxi.gps.client.core.util.Counter;
import taxi.gps.client.core.util.StringUtil;
import taxi.gps.client.core.widget.PriceView;
import taxi.gps.client.core.widget.RobotoButton;
import taxi.gps.client.core.widget.RobotoTextView;

public class CounterView extends LinearLayout {


  private OnCounterEventListener mListener;
  private Counter.OnCounterChangeValueListener mChangeValuesListener;
  private RobotoButton mStartButton;
  private RobotoButton mFinishButton;
  private RobotoTextView mDistanceView;
  private RobotoTextView mTimeView;
  private PriceView mPriceView;
  private RobotoTextView mTariffPlanView;

  private Counter mCounter;
  private Tarif mTariff;


  public CounterView(Context c, AttributeSet attr) {
    super(c, attr);
    init();
  }

  public CounterView(Context c) {
    this(c, null);
  }

  public CounterView(Context c, AttributeSet attr, int defStyle) {
    this(c, attr);
  }

  private void init() {
    LayoutInflater.from(getContext()).inflate(R.layout.view_counter, this);

    setOrientation(LinearLayout.VERTICAL);
    // Children's layout_weight values in view_counter are shared out against this total of 6.3.
    setWeightSum(6.3f);

    if (!isInEditMode()) {
      ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
          R.array.tariff, android.R.layout.simple_spinner_item);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    mStartButton = (RobotoButton)findViewById(R.id.counter_start_button);
    mStartButton.setOnClickListener(mStartPauseClickListener);

    mFinishButton = ((RobotoButton)findViewById(R.id.counter_finish_button));
    mFinishButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clicking finish only reports the cost; it does not stop the counter. Nothing is reported
        // before setTariff or without a listener.
        if (mListener != null && mCounter != null) {
          mListener.onCounterFinish(mCounter.getCost());
        }
      }
    });

    mDistanceView = ((RobotoTextView)findViewById(R.id.counter_distance));
    mTimeView = ((RobotoTextView)findViewById(R.id.counter_time));
    mPriceView = ((PriceView)findViewById(R.id.counter_price));
    mTariffPlanView = (RobotoTextView) findViewById(R.id.counter_tariff_plan);
  }

  /**
   * A new Counter is made only on the first call or for a different tariff; with the same tariff,
   * accumulated values stay and borders is ignored.
   */
  public final void setTariff(Tarif tariff, List<Position> borders) {
    // mTariff.equals is safe to call once mCounter exists, because both fields are assigned
    // together in this block.
    if (mCounter == null || !mTariff.equals(tariff)) {
      mCounter = new Counter(tariff, borders);
      mCounter.setOnCounterChangeListener(mChangeListener);
      // Re-applies a value listener set earlier, so setOnCounterChangeValueListener works whether
      // it is called before or after setTariff.
      mCounter.setOnCounterChangeValueListener(mChangeValuesListener);
      // Asks the new Counter for a result straight away, before any start, so the result listener
      // can fill the views.
      mCounter.notifyResult();

      mTariff = tariff;
    }
  }

  public void notifyDataSetChanged() {
    if (mCounter != null) {
      mCounter.notifyResult();
    }
  }

  public final void restore(float sum, int time, float dist) {
    if (mCounter != null) {
      mCounter.restore(sum, time, dist);
    }
  }

  public final void setOnCounterEventListener(OnCounterEventListener counterEventListener) {
    mListener = counterEventListener;
  }

  public final void setOnCounterChangeValueListener(Counter.OnCounterChangeValueListener l) {
    mChangeValuesListener = l;
    if (mCounter != null) {
      mCounter.setOnCounterChangeValueListener(mChangeValuesListener);
    }
  }

  public void reset() {
    if (mCounter != null) {
      mCounter.reset();
    }
  }

  /**
   * Finishing is the same as pausing: the counter stops, the button shows start and onCounterPause
   * fires.
   */
  public void finish() {
    pause();
  }

  public void setLocation(Location location, int id) {
    if (mCounter != null && location != null) {
      mCounter.setLocation(location, id);
    }
  }

  /**
   * Order matters: the counter starts first, applyMode then reads isRunning to set the button
   * text, and only then is the listener told.
   */
  private void start() {
    checkCounter();

    mCounter.start();
    applyMode();

    if (mListener != null) {
      mListener.onCounterStart();
    }
  }

  public void pause() {
    checkCounter();

    mCounter.stop();
    applyMode();

    if (mListener != null) {
      mListener.onCounterPause();
    }
  }

  private void applyMode() {
    checkCounter();

    // The button reads pause while the counter runs and start otherwise; the stopped branch also
    // calls stop on the counter again.
    if (mCounter.isRunning()) {
      mStartButton.setText(getResources().getString(R.string.pause));
    } else {
      mStartButton.setText(getResources().getString(R.string.start));
      stopAllCounters();
    }
  }

  private void stopAllCounters() {
    if (mCounter != null) {
      mCounter.stop();
    }
  }

  private final Counter.OnCounterResultListener mChangeListener = new Counter.OnCounterResultListener() {
    @Override
    public void onCounterChange(Counter.Result result) {
      // A null result is ignored, and a null tariff leaves the plan label as it was. Each of the
      // four tariff kinds maps to its own label string.
      if (result != null) {
        mPriceView.setPrice(result.getPrice());
        mDistanceView.setText(result.getDistance());
        mTimeView.setText(result.getTime());

        if (result.getTariff() != null) {
          switch (result.getTariff()) {
            case CITY:
              displayTariffPlan(R.string.tariff_in_city);
              break;
            case OUTCITY:
              displayTariffPlan(R.string.tariff_out_city);
              break;
            case WAIT:
              displayTariffPlan(R.string.tariff_waiting);
              break;
            case RESERVE:
              displayTariffPlan(R.string.tariff_reservation);
              break;
          }
        }
      }
    }
  };

  final OnClickListener mStartPauseClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      checkCounter();
      if (mCounter == null) {
        return;
      }

      // If the counter is running, it pauses. If it is stopped, it starts only when the GPS
      // provider is enabled; otherwise the listener is asked to enable GPS, and nothing happens if
      // no listener is set.
      if (mCounter.isRunning()) {
        CounterView.this.pause();
      } else {
        final LocationManager manager = (LocationManager)v.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
          start();
        } else if (mListener != null) {
          mListener.onGpsMustBeEnabled();
        }
      }
    }
  };

  private final void displayTariffPlan(@StringRes int planRes) {
    // For the CITY tariff the label reads as the counter_tariff_plan text, then " : ", then the
    // tariff_in_city text.
    mTariffPlanView.setText(StringUtil.getFormattedString("%s : %s",
        getResources().getString(R.string.counter_tariff_plan), getResources().getString(planRes)));
  }

  private void checkCounter() {
    if (mCounter == null) {
    }
  }

  /**
   * onCounterFinish receives mCounter.getCost() at the moment of the finish click.
   */
  public interface OnCounterEventListener {
    void onCounterStart();

    void onCounterPause();

    void onCounterFinish(float lastPrice);

    void onGpsMustBeEnabled();
  }
}
