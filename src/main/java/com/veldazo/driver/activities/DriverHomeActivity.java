/*
 * The driver's home screen: it hosts the orders, map and counter pages in a pager, reports the
 * driver's position and status to the server, and leads the driver through an order from
 * acceptance to arrival, counting and completion. The bound DriverTaxiService raises events, such
 * as polling for orders, checking the order status or starting the counter, and this activity
 * turns them into HTTP requests. The replies arrive on the UI thread through UICallbacks and are
 * mostly routed into processReceivedOrderStatus, which dispatches to state handlers such as
 * onOrderReserved, onDriverArrived and onOrderFinished. Shared state is mDriverSelectedOrder plus
 * the application-wide order status, city and ticket. These are saved as JSON in the
 * instance-state bundle, read back by RestoreFromBundle, and the order is reinstated in
 * onFragmentsInstantiated once the pages exist.
 */
package com.veldazo.driver.activities;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.veldazo.driver.DriverApplication;
import com.veldazo.driver.R;
import com.veldazo.driver.data.DriverAccountData;
import com.veldazo.driver.fragments.DriverCounterFragment;
import com.veldazo.driver.fragments.DriverMapFragment;
import com.veldazo.driver.fragments.DriverOrdersFragment;
import com.veldazo.driver.network.request.CheckOrderStatusRequest;
import com.veldazo.driver.network.request.CompleteOrderRequest;
import com.veldazo.driver.network.request.GetOrdersRequest;
import com.veldazo.driver.network.request.UpdatePositionRequest;
import com.veldazo.driver.network.response.CheckOrderStatusResponse;
import com.veldazo.driver.network.response.GetOrdersResponse;
import com.veldazo.driver.network.response.UpdatePositionResponse;
import com.veldazo.driver.services.DriverTaxiService;
import com.veldazo.driver.utils.AppNotification;
import com.veldazo.driver.utils.NewOrderNotification;
import com.veldazo.driver.utils.PreferensUtils;
import com.veldazo.driver.views.CounterView;
import com.veldazo.driver.views.DriverUserStatusView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.AbstractMapViewDisplayer;
import taxi.gps.client.core.OnFragmentsInstantiateListener;
import taxi.gps.client.core.activity.AbstractHomeActivity;
import taxi.gps.client.core.api2.HttpRequest;
import taxi.gps.client.core.data.City;
import taxi.gps.client.core.data.DriverAcceptedOrder;
import taxi.gps.client.core.data.Error;
import taxi.gps.client.core.data.Extra;
import taxi.gps.client.core.data.Order;
import taxi.gps.client.core.data.Position;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.data.Routing;
import taxi.gps.client.core.data.Ticket;
import taxi.gps.client.core.enums.DriverActivity;
import taxi.gps.client.core.enums.DriverStatus;
import taxi.gps.client.core.enums.OrderStatus;
import taxi.gps.client.core.enums.Reason;
import taxi.gps.client.core.fragments.AbstractCounterFragment;
import taxi.gps.client.core.fragments.AbstractHomeMapFragment;
import taxi.gps.client.core.fragments.AbstractOrdersFragment;
import taxi.gps.client.core.fragments.dialog.BaseDialog;
import taxi.gps.client.core.fragments.dialog.ChoiceListDialog;
import taxi.gps.client.core.network.ApiRequestFacade;
import taxi.gps.client.core.network.request.BaseRequest;
import taxi.gps.client.core.network.request.CancelRequest;
import taxi.gps.client.core.network.request.FeedbackRequest;
import taxi.gps.client.core.network.response.ReserveOrderResponse;
import taxi.gps.client.core.network.response.StatusResponse;
import taxi.gps.client.core.util.CollectionUtil;
import taxi.gps.client.core.util.HttpDelayedSender;
import taxi.gps.client.core.util.HttpRequestPoller;
import taxi.gps.client.core.util.L;
import taxi.gps.client.core.util.NotificationUtil;
import taxi.gps.client.core.util.concurrency.AsyncExecutor;
import taxi.gps.client.core.util.concurrency.UICallback;
import taxi.gps.client.core.util.fragments.FragmentInstantiateAnalyzer;
import taxi.gps.client.core.util.fragments.FragmentInstantiateListener;
import taxi.gps.client.core.widget.NonSwipeableViewPager;
import taxi.gps.client.core.widget.TouchableMapView;
import taxi.gps.client.core.widget.tabs.TaxiHomeTab;

public class DriverHomeActivity extends AbstractHomeActivity
        implements DriverTaxiService.OnDriverEventListener, DriverOrdersFragment.OnClientOrderSelectListener,
        DriverOrdersFragment.OnDriverClickActivityListener,
        DriverOrdersFragment.OnOrderTabTitleChangeListener, OnFragmentsInstantiateListener,
        FragmentInstantiateListener, AbstractMapViewDisplayer.OnUserMoveMapListener, CounterView.OnCounterEventListener {

    /**
     * Statuses in which the driver has no order beyond a submitted one. While the app status is in
     * this list, tapping a listed order opens the accept screen and mGetOrdersCallback fills the
     * list from the server.
     */
    private static final List<OrderStatus> sStatusesToShowSubmittedOrders = Arrays.asList(OrderStatus.UNKNOWN,
            OrderStatus.CANCELED, OrderStatus.REJECTED, OrderStatus.SUBMITTED);

    /**
     * Statuses that count as having no order at all. They select the full options menu, clear the
     * busy flag in onOrderStatusChanged, and let handleReceiveLocation report FREE unless the
     * driver chose busy manually.
     */
    private static final List<OrderStatus> sStatusesWhenDriverFree = Arrays.asList(OrderStatus.UNKNOWN,
            OrderStatus.CANCELED, OrderStatus.REJECTED);

    /**
     * Started in onCreate and stopped in onDestroy. handleReceiveLocation pushes one
     * UpdatePosition request into it per handled fix.
     */
    private final HttpDelayedSender mUpdatePositionSender = new HttpDelayedSender();

    /**
     * Both pollers follow the same pattern: a service event calls pushUpdate, and the start method
     * sends a request only when pullUpdate returns true. removeUpdates is called when the service
     * reports that the matching timer is disabled.
     */
    private HttpRequestPoller<CheckOrderStatusResponse> mCheckOrderStatusPoller;
    private HttpRequestPoller<GetOrdersResponse> mGetOrdersPoller;

    /**
     * The order the driver is working on; null means no order. It is set from the accept screen's
     * result or by restoreOrder, and cleared in onOrderFinished. onOrderAgreed, onDriverArrived
     * and onOrderCompleted dereference it, so they expect it to be set.
     */
    private Order mDriverSelectedOrder;

    private FragmentInstantiateAnalyzer mFragmentInstantiateAnalyzer;
    private DriverUserStatusView mDriverUserStatus;
    private TaxiHomeTab mTaxiHomeTab;
    private ImageView mMyLocationImageView;


    /**
     * Set to true on the first location handled while the user is registered.
     */
    private boolean isGetProfileRequestStarted;
    /**
     * Makes the client-offline call dialog appear at most once per order. onOrderFinished resets
     * it.
     */
    private boolean wasDialogUserUnavailableDisplayed;

    /**
     * Null replies and any other errors are ignored, so periodic updates keep going. Only
     * PROFILE_NOT_FOUND ends the screen, through forceFinish.
     */
    private final UICallback<UpdatePositionResponse> mUpdatePositionCallback = new UICallback<UpdatePositionResponse>() {
        @Override
        public void onUiThread(UpdatePositionResponse result) {
            if (result != null) {
                if (result.getError() == Error.PROFILE_NOT_FOUND) {
                    forceFinish();
                }
            }
        }
    };

    /**
     * A valid reply's status id is mapped with OrderStatus.findById. An id with no match gives
     * null, which processReceivedOrderStatus ignores.
     */
    private final UICallback<CheckOrderStatusResponse> mCheckOrderStatusCallback = new UICallback<CheckOrderStatusResponse>() {
        @Override
        public void onUiThread(CheckOrderStatusResponse result) {
            if (result == null) {
                showAlertDialog(Error.UNKNOWN);
            } else if (result.isValid()) {
                processReceivedOrderStatus(OrderStatus.findById(result.getStatus()));
            } else {
                showAlertDialog(result.getError());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pager builds its pages anew, so the pages the system saved are not restored beside
        // them.
        super.onCreate(null);

        // Runs before the pages are built, so the restored city is available to
        // initCounterFragment, and mDriverSelectedOrder is set before onFragmentsInstantiated
        // looks for it.
        RestoreFromBundle(savedInstanceState);

        setContentView(R.layout.activity_home);

        // The sender and both pollers exist before the service is started at the end of onCreate,
        // so events it raises find them ready.
        mUpdatePositionSender.start();
        mCheckOrderStatusPoller = new HttpRequestPoller<CheckOrderStatusResponse>();
        mGetOrdersPoller = new HttpRequestPoller<GetOrdersResponse>();

        mDriverUserStatus = (DriverUserStatusView) findViewById(R.id.home__driver_user_status);
        // A driver shows as registered only if registered and the profile is filled in.
        // refreshUserStatusView applies the same rule.
        mDriverUserStatus.setUserRegistered(AbstractApplication.getApp().isUserRegistered()
                && AbstractApplication.getApp().isProfileFilledIn());
        mDriverUserStatus.setVisibility(View.VISIBLE);

        // Waits for both the map and the orders fragment tags. Each tag is fed in through
        // onFragmentInstantiated, and this activity is passed as the listener.
        mFragmentInstantiateAnalyzer = new FragmentInstantiateAnalyzer(this, DriverMapFragment.TAG,
                DriverOrdersFragment.TAG);
        final NonSwipeableViewPager pager = (NonSwipeableViewPager) findViewById(R.id.driver_home_view_pager);
        initViewPager(pager);
        // Keeps pages up to four positions from the current one alive, so switching tabs doesn't
        // rebuild the fragments and lose their state.
        pager.setOffscreenPageLimit(4);

        mTaxiHomeTab = (TaxiHomeTab) findViewById(R.id.home_taxi_tabs);
        // Each tab first updates its highlight or the my-location button and then moves the pager.
        // The orders and map tabs go through onOrdersOpen and onMapOpen, the same hooks used
        // elsewhere.
        mTaxiHomeTab.setOnTabClickListener(new TaxiHomeTab.OnTabClickListener() {
            @Override
            public void onOrdersTabClick() {
                DriverHomeActivity.this.onOrdersOpen();
                pager.setCurrentItem(MyPagerAdapter.PAGE_ORDERS);
            }

            @Override
            public void onMapTabClick() {
                DriverHomeActivity.this.onMapOpen();
                pager.setCurrentItem(MyPagerAdapter.PAGE_MAP);
            }

            @Override
            public void onCounterTabClick() {
                mMyLocationImageView.setVisibility(View.GONE);
                mTaxiHomeTab.selectCounterTab();
                pager.setCurrentItem(MyPagerAdapter.PAGE_COUNTER);
            }
        });

        mMyLocationImageView = (ImageView) findViewById(R.id.home_my_location_icon);
        // Recenters on the driver and clears the map's moved flag. After that,
        // handleReceiveLocation follows the driver's position again until the user drags the map.
        mMyLocationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMaterialProgressDialog(getString(R.string.dlg_prgr__detect_location));
                mMyLocationImageView.setVisibility(View.GONE);
                showMapFragment();
                mMapFragment.resetUserCenterFlag();
                mMapFragment.centerUserOnMap();
                DriverMapFragment mapFragment = (DriverMapFragment) mMapFragment;
                if (mapFragment.getMapDisplayer() != null) {
                    TouchableMapView mapView = (TouchableMapView) mapFragment.getMapDisplayer().getMapView();
                    mapView.SetMoved(false);
                }
            }
        });

        removeActionbarShadow();
        showMapFragment();

        // Posts the app notification that stays while the screen lives. onDestroy cancels it by
        // AppNotification.ID.
        NotificationUtil.sendNotification(this, new AppNotification(new Bundle()));

        // runService is also called again from onFragmentsInstantiated.
        runService();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any pending new-order notification is dropped whenever the screen comes to the front.
        NotificationUtil.cancelNotification(this, NewOrderNotification.ID);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restoring a second time is harmless for the city and the order: RestoreFromBundle keeps
        // values already set from onCreate. The order status and ticket are simply written again.
        RestoreFromBundle(savedInstanceState);
    }

    private void RestoreFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The keys match those written in onSaveInstanceState. The city is taken from the
            // bundle only when the application has lost its own.
            final String jCity = savedInstanceState.getString("jCity");

            City city = AbstractApplication.getApp().getCity();
            if (jCity != null) if (city == null) {
                AbstractApplication.getApp().setCity(new Gson().fromJson(jCity, City.class));
            }

            // The status is restored before the order because the order copies its status id from
            // the application's status.
            final String jOrderStatus = savedInstanceState.getString("jOrderStatus");
            if (jOrderStatus != null) {
                OrderStatus orderStatus = new Gson().fromJson(jOrderStatus, OrderStatus.class);
                AbstractApplication.getApp().setOrderStatus(orderStatus);
            }

            final String jOrder = savedInstanceState.getString("jOrder");
            // Read only once: onFragmentsInstantiated restores it once the pages exist, and
            // onTaxiServiceConnected restarts its status checks.
            if (jOrder != null)
                if (mDriverSelectedOrder == null) {
                    mDriverSelectedOrder = new Gson().fromJson(jOrder, Order.class);
                    mDriverSelectedOrder.setStatus(AbstractApplication.getApp().getOrderStatus().getId());
                }


            // The ticket goes into preferences rather than onto the application object.
            final String jTicket = savedInstanceState.getString("jTicket");
            if (jTicket != null) {
                Ticket ticket = new Gson().fromJson(jTicket, Ticket.class);
                PreferensUtils.getInstance().storeTicket(ticket);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each value is written as Gson JSON under the key RestoreFromBundle reads. A null city or
        // order leaves the key mapped to null, which reads back as null and is skipped.
        outState.putString("jCity", null);
        City city = AbstractApplication.getApp().getCity();
        if (city != null) {
            String jCity = new Gson().toJson(city);
            outState.putString("jCity", jCity);
        }
        outState.putString("jOrder", null);
        if (mDriverSelectedOrder != null) {
            final String jOrder = new Gson().toJson(mDriverSelectedOrder);
            outState.putString("jOrder", jOrder);
        }

        // When the status or ticket is null, its key is left out entirely.
        OrderStatus eOrderStatus = AbstractApplication.getApp().getOrderStatus();
        if (eOrderStatus != null) {
            String jOrderStatus = new Gson().toJson(eOrderStatus);
            outState.putString("jOrderStatus", jOrderStatus);
        }

        Ticket ticket = AbstractApplication.getApp().getTicket();
        if (ticket != null) {
            String jTicket = new Gson().toJson(ticket);
            outState.putString("jTicket", jTicket);
        }


        super.onSaveInstanceState(outState);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onUserMoveMap() {
        if (mMyLocationImageView != null) {
            mMyLocationImageView.setVisibility(View.VISIBLE);
            DriverMapFragment mapFragment = (DriverMapFragment) mMapFragment;
            if (mapFragment.getMapDisplayer() != null) {
                TouchableMapView mapView = (TouchableMapView) mapFragment.getMapDisplayer().getMapView();
                mapView.SetMoved(true);
            }
        }
    }

    @Override
    public void onFragmentsInstantiated() {
        DriverAcceptedOrder order = readInProgressOrderFromBundle();
        if (order != null) {
            showAlertDialog(getString(R.string.active_order_exist));
            clearPassedBundle();
            restoreOrder(new Order(order));
        } else if (mDriverSelectedOrder != null) {
            restoreOrder(mDriverSelectedOrder);
        }
        runService();
    }

    @Override
    protected Class<LoginActivity> getRedirectActivity() {
        return LoginActivity.class;
    }

    private void restoreOrder(Order order) {
        // An unknown status id shows an error and leaves all state untouched. Otherwise the order
        // and status are set, and the status is replayed through processReceivedOrderStatus so the
        // screen matches it.
        final OrderStatus orderStatus = OrderStatus.findById(order.getStatus());
        if (orderStatus == null) {
            showAlertDialog(Error.UNKNOWN);
            return;
        }
        mDriverSelectedOrder = order;
        firstLocationReceived = true;
        // An order taken from the list carries no Taxist; the next fix places the driver.
        if (mDriverSelectedOrder.getTaxist() != null) {
            mMapFragment.setUserPosition(mDriverSelectedOrder.getTaxist().getPosition());
        }
        AbstractApplication.getApp().setOrderStatus(orderStatus);
        processReceivedOrderStatus(orderStatus);
        NotificationUtil.cancelNotification(this, NewOrderNotification.ID);
        showOrdersFragment();

        // Profiles passed to the screen go to the map only when at least one exists.
        final List<Profile> profiles = readPassedProfiles();
        if (!CollectionUtil.isEmpty(profiles)) {
            mMapFragment.setProfiles(profiles);
        }
        // For an order restored after arrival, the counter gets the order id and its tab appears,
        // while the driver status view is hidden.
        if (orderStatus == OrderStatus.ARRIVED) {
            setOrderIdToCounter();
            mTaxiHomeTab.setCounterVisible(true);
            mDriverUserStatus.setVisibility(View.GONE);
        }
    }

    /**
     * INVALID_ORDER_ID is the "no order" id, the same value onOrderFinished stores under "orderId".
     * The service type is set only when an order exists, and init runs after the id is set.
     */
    private void setOrderIdToCounter() {
        int orderId;
        if (mDriverSelectedOrder == null) {
            orderId = DriverApplication.INVALID_ORDER_ID;
        } else {
            orderId = mDriverSelectedOrder.getId();
            mCounterFragment.setOrderServiceType(mDriverSelectedOrder.getServiceType());
        }
        mCounterFragment.setOrderId(orderId);
        mCounterFragment.init();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUpdatePositionSender.stop();
        sendDriverOfflineStatus();
        DriverApplication.getApp().clear();
        NotificationUtil.cancelNotification(getApplicationContext(), AppNotification.ID);
    }

    @Override
    protected AbstractHomeMapFragment initMapFragment() {
        DriverMapFragment mapFragment = new DriverMapFragment();
        mapFragment.showRouting(true);
        return mapFragment;
    }

    @Override
    protected AbstractOrdersFragment initOrdersFragment() {
        return new DriverOrdersFragment();
    }

    @Override
    protected AbstractCounterFragment initCounterFragment() {
        return DriverCounterFragment.newInstance(AbstractApplication.getApp().getCity());
    }

    @Override
    protected Class<? extends Service> defineServiceClass() {
        return DriverTaxiService.class;
    }

    @Override
    protected boolean isClientApp() {
        return false;
    }

    @Override
    protected void onMapOpen() {
        mTaxiHomeTab.selectMapTab();
        if (((DriverMapFragment) mMapFragment).getMapDisplayer() != null) {
            ((DriverMapFragment) mMapFragment).getMapDisplayer().setPolylineContext(this);
            ReserveOrderResponse response = DriverApplication.getApp().getReserveOrderResponse();
            if (response != null) {
                Routing routing = response.getRoutingToClient();
                Routing routingTo = response.getRoutingTo();
                ((DriverMapFragment) mMapFragment).getMapDisplayer().setRoutings(routing, routingTo);
            }
        }
        mMapFragment.refresh();
    }

    @Override
    protected void onOrdersOpen() {
        mMyLocationImageView.setVisibility(View.GONE);
        mTaxiHomeTab.selectOrdersTab();
    }

    @Override
    protected void onNotLocationReceived(boolean notifyUser) {


        if (notifyUser) {
            getTaxiService().resetNotifyUser();
            if (AbstractApplication.getApp().isUserRegistered()) {
                Position p = AbstractApplication.getCurrentUserPosition();
                if (p == null) {
                    p = PreferensUtils.getInstance().loadPosition();
                }
                Location location = new Location(LocationManager.NETWORK_PROVIDER);
                location.setLatitude(p.getLatitude());
                location.setLongitude(p.getLongitude());

                handleReceiveLocation(location);
            } else {
                showAlertDialog(getString(R.string.msg__cannot_get_location), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DriverHomeActivity.this.finish();
                        Intent i = new Intent(DriverHomeActivity.this, LoginActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                });
            }
        }
    }

    @Override
    protected void onClickAnotherView(View v) {

    }

    /**
     * Recomputes both flags shown by the status view from application state. It is called after
     * the profile screen returns successfully.
     */
    private void refreshUserStatusView() {
        mDriverUserStatus.setUserRegistered(AbstractApplication.getApp().isUserRegistered()
                && AbstractApplication.getApp().isProfileFilledIn());
        mDriverUserStatus.setUserBusy(((DriverApplication) AbstractApplication.getApp()).isDriverBusy());
    }

    @Override
    public void onBackPressed() {
        displayExitDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (sStatusesWhenDriverFree.contains(AbstractApplication.getApp().getOrderStatus())
                && AbstractApplication.getApp().isUserRegistered()) {
            getMenuInflater().inflate(R.menu.home_menu_full, menu);
        } else {
            getMenuInflater().inflate(R.menu.home_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_profile) {
            openRegistrationActivity();
        } else if (item.getItemId() == R.id.action_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (item.getItemId() == R.id.action_busy) {
            setDriverBusy(true);
        } else if (item.getItemId() == R.id.action_free) {
            setDriverBusy(false);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The location settings' result is handled whatever the result code.
        if (requestCode == REQUEST_CODE__SETTINGS_LOCATION) {
            handleRequestLocationSettings();
        } else if (requestCode == DriverProfileActivity.REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            updateMenuOptions();
            mMapFragment.displayMarkers();
            requestServiceLocation();
            refreshUserStatusView();
        } else if (DriverAcceptOrderActivity.REQUEST_CODE == requestCode) {
            // The counter is reset whatever the accept screen returned.
            if (mCounterFragment != null) {
                mCounterFragment.resetCounter();
            }
            handleDriveAcceptOrder(resultCode, data);
        } else if (requestCode == DriverCompleteOrderActivity.REQUEST_CODE && data != null) {
            final FeedbackRequest feedbackRequestExtra = (FeedbackRequest) data.getSerializableExtra("DriverCompleteOrderActivity.RESULT_EXTRA");
            sendFeedback(feedbackRequestExtra);
        }
    }

    private void sendFeedback(FeedbackRequest request) {
        // An empty message means the driver only completed the order. The same flag selects the
        // progress text here and the final message in FeedbackHadnler.
        boolean hasFeedbackInfo = !TextUtils.isEmpty(request.getMessage());
        String progressText = hasFeedbackInfo
                ? getString(R.string.progress_send_feedback) : getString(R.string.progress_complete_order);
        showMaterialProgressDialog(progressText);
        request.setTicket(AbstractApplication.getApp().getTicket());
        final HttpRequest.RequestParam<StatusResponse> params = new HttpRequest.RequestParam<StatusResponse>(
                HttpRequest.SERVER_URL + "Feedback"
                , HttpRequest.RequestType.POST, request, StatusResponse.class,
                getLocale(), AbstractApplication.getVersionCode());
        ApiRequestFacade.makeHttpRequest(new FeedbackHadnler(hasFeedbackInfo), params);
    }

    @Override
    protected void performOnLocationReceived(Location l) {
        if (l != null) {
            handleReceiveLocation(l);
        }
    }

    @Override
    public void onClientOrderSelected(Order order) {
        // The accept screen opens only while the driver has no order in progress. Its result comes
        // back with its REQUEST_CODE.
        if (sStatusesToShowSubmittedOrders.contains(AbstractApplication.getApp().getOrderStatus())) {
            Intent intent = new Intent(this, DriverAcceptOrderActivity.class);
            intent.putExtra("DriverAcceptOrderActivity.EXTRA_DRIVER_POSITION", AbstractApplication.getCurrentUserPosition());
            intent.putExtra(Extra.ORDER.getName(), order);
            startActivityForResult(intent, DriverAcceptOrderActivity.REQUEST_CODE);
        }
    }

    private void openRegistrationActivity() {
        // Opens the profile screen with the stored profile. A RESULT_OK result refreshes the menu
        // and status view in onActivityResult.
        Intent intent = new Intent(this, DriverProfileActivity.class);
        intent.putExtra(Extra.PROFILE.getName(), PreferensUtils.getInstance().loadProfile());
        startActivityForResult(intent, DriverProfileActivity.REQUEST_CODE);
    }

    @Override
    protected void onTaxiServiceConnected() {
        ((DriverTaxiService) getTaxiService()).setOnDriverEventListener(this);
        if (mDriverSelectedOrder != null) {
            getTaxiService().requestCheckOrderStatusUpdates();
        }
    }

    @Override
    public void onOrderShouldBeChecked() {
        mCheckOrderStatusPoller.pushUpdate();
        startCheckCurrentOrderRequest();
    }

    private void startCheckCurrentOrderRequest() {
        if (mDriverSelectedOrder != null && mCheckOrderStatusPoller.pullUpdate()) {
            // The request carries the current ticket and the selected order. The reply goes to
            // mCheckOrderStatusCallback.
            BaseRequest request = new CheckOrderStatusRequest(DriverApplication.getApp().getTicket(), mDriverSelectedOrder);

            final HttpRequest.RequestParam<CheckOrderStatusResponse> params =
                    new HttpRequest.RequestParam<CheckOrderStatusResponse>(HttpRequest.getUrl("CheckOrderStatus"),
                            HttpRequest.RequestType.POST, request, CheckOrderStatusResponse.class, getLocale(), AbstractApplication.getVersionCode());

            mCheckOrderStatusPoller.pollWithCache(params, mCheckOrderStatusCallback);
        }
    }

    private UICallback<GetOrdersResponse> mGetOrdersCallback = new UICallback<GetOrdersResponse>() {
        // While the driver has an order beyond a submitted one, the reply is ignored and the tab
        // is titled as the driver's own order. A null reply empties the list. A non-empty list
        // switches to the orders tab through the same listener a tab tap uses. Only
        // PROFILE_BLOCKED is shown; other errors are dropped.
        @Override
        public void onUiThread(GetOrdersResponse result) {
            if (!sStatusesToShowSubmittedOrders.contains(AbstractApplication.getApp().getOrderStatus())) {
                displayMyOrder();
            } else if (result == null) {
                mOrdersFragment.setOrders(new ArrayList<Order>());
            } else if (result.noError()) {
                mOrdersFragment.setOrders(result.getOrders());
                if (result.getOrders() != null && result.getOrders().size() > 0) {
                    mTaxiHomeTab.getTabClickListener().onOrdersTabClick();
                }
            } else if (result.getError() == Error.PROFILE_BLOCKED) {
                showAlertDialog(result.getError());
            }
        }
    };

    @Override
    public void onGetOrdersEvent() {
        if (AbstractApplication.getApp().getOrderStatus() == OrderStatus.UNKNOWN) {
            mGetOrdersPoller.pushUpdate();
            startGetOrdersRequest();
        }
    }

    private void startGetOrdersRequest() {

        if (mGetOrdersPoller.pullUpdate()) {
            final HttpRequest.RequestParam<GetOrdersResponse> params = new HttpRequest.RequestParam<GetOrdersResponse>(
                    HttpRequest.getUrl("GetSubmittedOrders"),
                    HttpRequest.RequestType.POST, new GetOrdersRequest(),
                    GetOrdersResponse.class, getLocale(), AbstractApplication.getVersionCode());
            mGetOrdersPoller.pollWithCache(params, mGetOrdersCallback);
        }
    }

    @Override
    public void onGetOrdersTimerDisabled() {
        mGetOrdersPoller.removeUpdates();
    }

    private UICallback<StatusResponse> mArrivedCallback = new UICallback<StatusResponse>() {
        // ILLEGAL_OPERATION carries the server's real order status, which is applied instead of an
        // error. Any other error is shown and the active order is displayed again.
        @Override
        public void onUiThread(StatusResponse result) {
            dismissMaterialProgressDialog();
            if (result == null) {
                showAlertDialog(Error.UNKNOWN);
            } else if (result.isValid()) {
                onDriverArrived();
            } else if (result.getError() == Error.CLIENT_CANCELED_ORDER) {
                onOrderCanceled();
            } else if (result.getError() == Error.ILLEGAL_OPERATION) {
                processReceivedOrderStatus(OrderStatus.findById(result.getOrderStatus()));
            } else {
                showAlertDialog(result.getError());
                displayActiveOrder();

            }
        }
    };

    private void handleDriveAcceptOrder(int resultCode, Intent intent) {
        // The list is made clickable again whatever the result. When the screen is cancelled,
        // mDriverSelectedOrder is left as it was.
        mOrdersFragment.setListViewClickable(true);
        if (Activity.RESULT_OK == resultCode) {
            mDriverSelectedOrder = Extra.getInstance(Order.class, intent.getExtras(), Extra.ORDER);


            boolean isAccepted = intent.getExtras().getBoolean("EXTRA__IS_ACCEPTED");
            if (isAccepted) {
                // The stored "orderId" goes back to INVALID_ORDER_ID in onOrderFinished. The
                // high-priority wait dialog stays through RESERVED and is closed with the HIGH
                // priority by onOrderAgreed or onOrderFinished.
                AbstractApplication.savePreference("orderId", mDriverSelectedOrder.getId(), Integer.class);
                removeFindProfileUpdates();
                showMaterialProgressDialog(getString(R.string.driver_wait_after_reserve), "",
                        null, BaseDialog.Prioritet.HIGH);
                displayActiveOrder();
                getTaxiService().requestCheckOrderStatusUpdates();
            } else {
                mOrdersFragment.rejectOrder(mDriverSelectedOrder);
            }
        } else {
            mMapFragment.centerUserOnMap();
        }
    }

    private void displayActiveOrder() {
        // The orders list then holds only the selected order.
        mOrdersFragment.setOrders(Arrays.asList(mDriverSelectedOrder));
        displayMyOrder();
        mMapFragment.setOrder(mDriverSelectedOrder);
    }

    @Override
    public void onOrderDriverArrived() {
        // Arrival is reported with the current ticket. mArrivedCallback decides what happens next.
        showMaterialProgressDialog(getString(R.string.progress_driver_arrived));
        ApiRequestFacade.arriveOrder(DriverApplication.getApp().getTicket(), mArrivedCallback, getLocale());
    }

    @Override
    public void onOrderCancel() {
        DriverApplication.getApp().setReserveOrderResponse(null);
        ((DriverMapFragment) mMapFragment).getMapDisplayer().setRoutings(null, null);
        showChoiceListDailog(getString(R.string.mark_the_reason), Reason.getListStringReasons(getResources()),
                new ChoiceListDialog.OnChoiceSelectListener() {
                    @Override
                    public void onChoiceSelected(String choice) {
                        showMaterialProgressDialog(getString(R.string.cancel_order));
                        ApiRequestFacade.makeHttpRequest(mCancelCallback,
                                new HttpRequest.RequestParam<StatusResponse>(HttpRequest.SERVER_URL +
                                        "RejectOrderWithReason",
                                        HttpRequest.RequestType.POST,
                                        new CancelRequest(DriverApplication.getApp().getTicket(), Reason.findByReasonText(choice, getResources()).getCode()),
                                        StatusResponse.class, getLocale(), AbstractApplication.getVersionCode()));
                    }
                });
    }

    private UICallback<StatusResponse> mCancelCallback = new UICallback<StatusResponse>() {
        @Override
        public void onUiThread(StatusResponse result) {
            // An ILLEGAL_OPERATION reply is dropped without a message.
            dismissMaterialProgressDialog();
            if (result == null) {
                showAlertDialog(Error.UNKNOWN);
            } else {
                if (result.isValid()) {
                    onOrderFinished();
                } else if (Error.ILLEGAL_OPERATION != result.getError()) {
                    showAlertDialog(result.getError());
                }
            }
        }
    };

    @Override
    public void onOrderCompleted(float cost) {
        showMaterialProgressDialog(getString(R.string.completing_order));
        DriverApplication.getApp().setReserveOrderResponse(null);
        ((DriverMapFragment) mMapFragment).getMapDisplayer().setRoutings(null, null);
        ApiRequestFacade.makeHttpRequest(new CompleteOrderHandler(Double.valueOf(cost), mDriverSelectedOrder.getId(), mDriverSelectedOrder.getCustomer()),
                new HttpRequest.RequestParam<StatusResponse>(HttpRequest.SERVER_URL +
                        "CompleteOrder",
                        HttpRequest.RequestType.POST,
                        new CompleteOrderRequest(DriverApplication.getApp().getTicket(), cost),
                        StatusResponse.class, getLocale(), AbstractApplication.getVersionCode()));
    }

    @Override
    public void onUserMustEnableGps() {
        if (mCounterFragment != null) {
            mCounterFragment.stopCounter();
        }
        showAlertDialog(getString(R.string.msg_counter_enable_gps), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLocationSettingsScreen();
            }
        });
    }

    @Override
    protected void onOrderStatusChanged(OrderStatus status) {
        updateMenuOptions();
        if (AbstractApplication.getApp().isUserRegistered()) {
            if (sStatusesWhenDriverFree.contains(status)) {
                setDriverBusy(false);
            } else {
                setDriverBusy(true);
            }
        }
    }

    @Override
    public void onTabTitleChanged(String title) {
        mTaxiHomeTab.setOrdersTabTitle(title);
    }

    private void displayMyOrder() {
        // Only retitles the orders tab.
        onTabTitleChanged(getString(R.string.my_order));
    }

    private void updateMenuOptions() {
        invalidateOptionsMenu();
    }

    private void onOrderReserved() {
        // Moving to RESERVED doesn't close the wait dialog, because processReceivedOrderStatus
        // skips the dismissal for RESERVED.
        AbstractApplication.getApp().setOrderStatus(OrderStatus.RESERVED);
        displayActiveOrder();
    }

    private void onOrderAgreed() {
        // The agreed order is marked with the RESERVED driver activity, and the high-priority wait
        // dialog is closed.
        mDriverSelectedOrder.setDriverActivity(DriverActivity.RESERVED);
        dismissMaterialProgressDialog(BaseDialog.Prioritet.HIGH);
        if (AbstractApplication.getApp().getOrderStatus() != OrderStatus.AGREE) {

        }
        AbstractApplication.getApp().setOrderStatus(OrderStatus.AGREE);
        displayActiveOrder();
    }

    private void onOrderCanceled() {
        if (mDriverSelectedOrder == null) {

        }
        // The message is shown first, then the screen returns to the no-order state.
        showAlertDialog(getString(R.string.err_client_canceled_order));
        onOrderFinished();
        DriverApplication.getApp().setReserveOrderResponse(null);
    }

    private void onDriverArrived() {
        // The counter receives the order id before its tab is selected. The pager is switched
        // directly so the counter page shows at once.
        AbstractApplication.getApp().setOrderStatus(OrderStatus.ARRIVED);
        mDriverSelectedOrder.setDriverActivity(DriverActivity.ARRIVED);
        displayActiveOrder();
        setOrderIdToCounter();
        mTaxiHomeTab.setCounterVisible(true);
        mDriverUserStatus.setVisibility(View.GONE);
        mTaxiHomeTab.selectCounterTab();
        ((NonSwipeableViewPager) findViewById(R.id.driver_home_view_pager)).setCurrentItem(MyPagerAdapter.PAGE_COUNTER);
    }

    /**
     * Returns everything to the no-order state: the stored order id, counter, tabs, status view,
     * dialog, selected order, offline-dialog flag, list and routes.
     */
    private void onOrderFinished() {
        AbstractApplication.savePreference("orderId", DriverApplication.INVALID_ORDER_ID, Integer.class);
        showMapFragment();
        if (mCounterFragment != null) {
            mCounterFragment.resetCounter();
        }
        mTaxiHomeTab.setCounterVisible(false);
        mDriverUserStatus.setVisibility(View.VISIBLE);
        dismissMaterialProgressDialog(BaseDialog.Prioritet.HIGH);
        mDriverSelectedOrder = null;
        wasDialogUserUnavailableDisplayed = false;
        setDefaultOrderState();
        mOrdersFragment.setOrders(new ArrayList<Order>());
        DriverApplication.getApp().setReserveOrderResponse(null);
        ((DriverMapFragment) mMapFragment).getMapDisplayer().setRoutings(null, null);

    }

    private void onClientOffline() {
        // Needs a selected order, and its customer is used for the phone number.
        if (mDriverSelectedOrder != null && !wasDialogUserUnavailableDisplayed) {
            wasDialogUserUnavailableDisplayed = true;
            displayPhoneCallDialog(mDriverSelectedOrder.getCustomer().getPhone(), getString(R.string.err_client_offline));
        }
    }

    @Override
    public void onCheckOrderStatusTimerDisabled() {
        mCheckOrderStatusPoller.removeUpdates();
    }

    private void processReceivedOrderStatus(OrderStatus status) {
        // A null status does nothing. Every status except RESERVED closes the progress dialog.
        // SUBMITTED, UNKNOWN and any other unlisted status fall to the default and end the order
        // like COMPLETED.
        if (status != null) {
            L.verbose("processReceivedOrderStatus : [%s]", status);
            if (OrderStatus.RESERVED != status) {
                dismissMaterialProgressDialog();
            }
            switch (status) {
                case CANCELED:
                    onOrderCanceled();
                    break;
                case REJECTED:
                    onOrderFinished();
                    break;
                case RESERVED:
                    onOrderReserved();
                    break;
                case AGREE:
                    onOrderAgreed();
                    break;
                case CLIENT_POSSIBLE_OFFLINE:
                    onClientOffline();
                    break;
                case ARRIVED:
                    onDriverArrived();
                    break;
                case COMPLETED:
                    onOrderFinished();
                    break;
                default:
                    onOrderFinished();
                    break;
            }
        }
    }

    private void showCompleteOrderScreen(double cost, Profile customer, int orderId) {
        // Its result comes back to onActivityResult under DriverCompleteOrderActivity.REQUEST_CODE
        // and leads to sendFeedback.
        Intent intent = new Intent(this, DriverCompleteOrderActivity.class);
        intent.putExtra("DriverCompleteOrderActivity.COST", cost);
        intent.putExtra("DriverCompleteOrderActivity.EXTRA_CUSTOMER", customer);
        intent.putExtra("DriverCompleteOrderActivity.EXTRA_ORDER_ID", orderId);
        startActivityForResult(intent, DriverCompleteOrderActivity.REQUEST_CODE);
    }

    private void setDriverBusy(boolean busy) {
        ((DriverApplication) AbstractApplication.getApp()).setDriverBusy(busy);
        if (mDriverUserStatus != null) {
            mDriverUserStatus.setUserBusy(busy);
        }
    }

    private void handleReceiveLocation(Location location) {
        // The position is stored first, so onNotLocationReceived can fall back to it later.
        Position position = new Position(location.getLatitude(), location.getLongitude());
        PreferensUtils.getInstance().storePosition(position);
        if (!isGetProfileRequestStarted && AbstractApplication.getApp().isUserRegistered()) {
            isGetProfileRequestStarted = true;
        }
        // Example: with status AGREE, the driver is reported BUSY whatever the flag says. With
        // status UNKNOWN and the flag false, the driver is reported FREE.
        boolean isDriverBusy = ((DriverApplication) AbstractApplication.getApp()).isDriverBusy();
        DriverStatus status;
        if (sStatusesWhenDriverFree.contains(AbstractApplication.getApp().getOrderStatus())) {
            if (isDriverBusy) {
                status = DriverStatus.BUSY;
            } else {
                status = DriverStatus.FREE;
            }
        } else {
            status = DriverStatus.BUSY;
        }
        Runnable r = createUpdatePositionTask(position, status);
        mUpdatePositionSender.pushRequest(r);
        DriverMapFragment mapFragment = (DriverMapFragment) mMapFragment;
        if (mapFragment.getMapDisplayer() != null) {
            TouchableMapView mapView = (TouchableMapView) mapFragment.getMapDisplayer().getMapView();
            // Follow the driver only while the user hasn't moved the map manually
            if (!mapView.IsMoved()) {
                mMapFragment.setUserPosition(position);
            }
        }
        // The counter receives every handled fix, including ones where the map didn't move.
        if (mCounterFragment != null) {
            mCounterFragment.setLocation(location);
        }


    }

    private void sendDriverOfflineStatus() {
        // The position is null when the map never received one, and the offline status is sent
        // anyway.
        final Position position;
        if (mMapFragment.getUserPosition() == null) {
            position = null;
        } else {
            position = mMapFragment.getUserPosition().getPosition();
        }
        AsyncExecutor.startTaskInCached(createUpdatePositionTask(position, DriverStatus.OFFLINE));
    }

    @Override
    public void onFragmentInstantiated(String tag) {
        mFragmentInstantiateAnalyzer.analyze(tag);
    }

    private Runnable createUpdatePositionTask(Position p, DriverStatus status) {
        // Builds a PUT UpdatePosition request that is not yet sent. The reply is delivered to
        // mUpdatePositionCallback through the UI message that buildUiMessage returns.
        final BaseRequest request = new UpdatePositionRequest(p, status.getId(), DriverAccountData.getINSTANCE().getTicket());
        final HttpRequest.RequestParam<UpdatePositionResponse> params = new HttpRequest.RequestParam<UpdatePositionResponse>(HttpRequest.SERVER_URL
                .concat("UpdatePosition"), HttpRequest.RequestType.PUT, request, UpdatePositionResponse.class, getLocale(), AbstractApplication.getVersionCode());
        return new HttpRequest<UpdatePositionResponse>(AbstractApplication.buildUiMessage(mUpdatePositionCallback), params);
    }

    @Override
    public void onCounterStart() {
        ((DriverTaxiService) getTaxiService()).startCounter();
    }

    @Override
    public void onCounterPause() {
        ((DriverTaxiService) getTaxiService()).stopCounter();
    }

    @Override
    public void onCounterFinish(final float cost) {
        displayConfirmationDialog(getString(R.string.attention), getString(R.string.question_complete_order), getString(R.string.no), getString(R.string.yes), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DriverHomeActivity.this.mCounterFragment != null) {
                    DriverHomeActivity.this.mCounterFragment.resetCounter();
                }
                DriverHomeActivity.this.onOrderCompleted(cost);
            }
        });
    }

    @Override
    public void onGpsMustBeEnabled() {
        showAlertDialog(getString(R.string.msg_counter_enable_gps), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLocationSettingsScreen();
            }
        });
    }

    /**
     * Carries the values captured when completion was requested. On success, the feedback screen
     * (DriverCompleteOrderActivity.REQUEST_CODE) opens and the screen returns to the no-order
     * layout.
     */
    private class CompleteOrderHandler implements UICallback<StatusResponse> {
        private final Double cost;
        private final int orderId;
        private final Profile customer;

        public CompleteOrderHandler(Double cost, int orderId, Profile customer) {
            this.cost = cost;
            this.orderId = orderId;
            this.customer = customer;
        }

        @Override
        public void onUiThread(StatusResponse result) {
            dismissMaterialProgressDialog();
            if (result == null) {
                showAlertDialog(Error.UNKNOWN);
            } else if (result.isValid()) {
                showCompleteOrderScreen(cost, customer, orderId);
                // Unlike onOrderFinished, this path leaves mDriverSelectedOrder and the stored
                // order id as they are.
                setDefaultOrderState();
                mTaxiHomeTab.setCounterVisible(false);
                mDriverUserStatus.setVisibility(View.VISIBLE);
                mOrdersFragment.setOrders(new ArrayList<Order>());
            } else if (result.getError() == Error.ILLEGAL_OPERATION) {
                processReceivedOrderStatus(OrderStatus.findById(result.getOrderStatus()));
            } else {
                showAlertDialog(result.getError());
            }
        }
    }

    /**
     * Reports the end of the completion flow. The message depends on whether the driver wrote
     * feedback.
     */
    private final class FeedbackHadnler implements UICallback<StatusResponse> {
        private final boolean hasFeedbackInfo;

        public FeedbackHadnler(boolean hasFeedbackInfo) {
            this.hasFeedbackInfo = hasFeedbackInfo;
        }

        @Override
        public void onUiThread(StatusResponse result) {
            dismissMaterialProgressDialog();
            if (result == null) {
                showAlertDialog(Error.UNKNOWN);
            } else if (result.isValid()) {
                String message;
                if (hasFeedbackInfo) {
                    message = getString(R.string.feedback_sent);

                } else {
                    message = getString(R.string.client_order_completed);
                }
                showAlertDialog(message);
            } else {
                showAlertDialog(result.getError());
            }
        }
    }
}
