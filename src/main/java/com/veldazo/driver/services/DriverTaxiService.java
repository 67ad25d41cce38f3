/*
 * Driver-side location and event service built on AbstractService. onCreate schedules a worker
 * that runs again after each DELAY_EVENT delay; on each run where the app reports a registered
 * user, it tells the attached listener to fetch orders. onDestroy cancels the worker and tells the
 * listener that the timer is off. startCounter switches location tracking to GPS only and requests
 * a fix, and stopCounter clears that flag again.
 */
package com.veldazo.driver.services;

import com.veldazo.driver.DriverApplication;

import java.util.Arrays;
import java.util.List;

import taxi.gps.client.core.AbstractService;
import taxi.gps.client.core.enums.OrderStatus;

public class DriverTaxiService extends AbstractService {

  private final static List<OrderStatus> sValidStatusesToContinueCheckOrder = Arrays.asList(
        OrderStatus.SUBMITTED,
        OrderStatus.AGREE,
        OrderStatus.IN_PROGRESS,
        OrderStatus.RESERVED);

  /**
   * Delay between worker runs: 10 * 1000 = 10000, passed straight to registerDelayedTask.
   */
  private static final long DELAY_EVENT = 10 * 1000;

  private OnDriverEventListener mDriverEventListener;
  private final DriverEventWorker mGetOrdersWorkers = new DriverEventWorker(Event.GET_ORDERS);
  /**
   * Set by startCounter and cleared by stopCounter; useOnlyGps reports it to AbstractService, so
   * the counter state decides the location source.
   */
  private boolean isCounterWorking = false;

  @Override
  public void onCreate() {
    super.onCreate();
    registerDelayedTask(mGetOrdersWorkers, DELAY_EVENT);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unegisterDelayedTask(mGetOrdersWorkers);
    if (mDriverEventListener != null) {
      mDriverEventListener.onGetOrdersTimerDisabled();
    }
  }

  public void setOnDriverEventListener(OnDriverEventListener l) {
    mDriverEventListener = l;
  }

  @Override
  protected int defineLocationTimeoutInSecs() {
    return 12;
  }

  @Override
  protected boolean useOnlyGps() {
    return isCounterWorking;
  }

  @Override
  protected boolean isDriver() {
    return true;
  }

  @Override
  protected List<OrderStatus> getListOdersForCurentStatus() {
    return sValidStatusesToContinueCheckOrder;
  }

  @Override
  protected void onLocationTimeoutReceive() {
    // A timeout stops updates and reports expiry only if no coordinate has arrived yet, a listener
    // is set and an activity is bound; in every other case a new location request is made.
    if (!wasFirstCoordinateReceived && mListener != null && isActivityBounded) {
      removeLocationUpdates();
      mListener.onLocationTimeoutExpired(true);
      return;
    }

    requestLocation();
  }

  public void startCounter() {
    isCounterWorking = true;
    requestLocation();
  }

  public void stopCounter() {
    isCounterWorking = false;
  }


  private enum Event {
    GET_ORDERS,
    CHECK_ORDER
  }

  private final class DriverEventWorker implements Runnable {

    private Event mEvent;

    private DriverEventWorker(Event e) {
      mEvent = e;
    }

    @Override
    public void run() {
      if (mEvent != null) {
        // The worker re-registers itself before doing any work, so it keeps repeating even while
        // the user is not registered or no listener is set.
        registerDelayedTask(this, DELAY_EVENT);
        if (DriverApplication.getApp().isUserRegistered()) {

          switch (mEvent) {
            case GET_ORDERS:
              if (mDriverEventListener != null) {
                mDriverEventListener.onGetOrdersEvent();
              }
              break;
            case CHECK_ORDER:
              break;
          }
        }
      }
    }

  }

  /**
   * onGetOrdersEvent is called on each worker run while the user is registered;
   * onGetOrdersTimerDisabled is called once, from onDestroy.
   */
  public interface OnDriverEventListener {
    void onGetOrdersEvent();

    void onGetOrdersTimerDisabled();
  }
}
