/*
 * Home screen base for the client and driver apps: it builds the map fragment, plus orders and
 * counter fragments when isClientApp is false, pages them through MyPagerAdapter, and binds to a
 * location service whose callbacks it forwards to abstract hooks. runService checks the providers
 * and binds; onServiceConnected registers this activity as listener and requests a location, and
 * onLocationReceived or onLocationTimeoutExpired then dismiss the progress dialog and call
 * performOnLocationReceived or onNotLocationReceived. Order status arrives through the application
 * observer registered in onCreate and removed in onDestroy. While the status is UNKNOWN, the
 * service's find-profiles signal starts a delayed poll for nearby cars that are drawn on the map.
 */
package taxi.gps.client.core.activity;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.AbstractService;
import taxi.gps.client.core.R;
import taxi.gps.client.core.api2.HttpRequest;
import taxi.gps.client.core.data.DriverAcceptedOrder;
import taxi.gps.client.core.data.Position;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.enums.OrderStatus;
import taxi.gps.client.core.fragments.AbstractCounterFragment;
import taxi.gps.client.core.fragments.AbstractHomeMapFragment;
import taxi.gps.client.core.fragments.AbstractOrdersFragment;
import taxi.gps.client.core.fragments.dialog.BaseDialog;
import taxi.gps.client.core.fragments.dialog.PhoneDialogFragment;
import taxi.gps.client.core.network.request.BaseRequest;
import taxi.gps.client.core.network.request.FindProfilesRequest;
import taxi.gps.client.core.network.response.FindProfilesResponse;
import taxi.gps.client.core.util.AbstractPrefUtil;
import taxi.gps.client.core.util.DeviceUtil;
import taxi.gps.client.core.util.HttpRequestPoller;
import taxi.gps.client.core.util.L;
import taxi.gps.client.core.util.TaxiObserver;
import taxi.gps.client.core.util.concurrency.UICallback;
import taxi.gps.client.core.widget.NonSwipeableViewPager;

public abstract class AbstractHomeActivity extends BaseFragmentActivity implements
        View.OnClickListener,
        AbstractService.OnTaxiServiceListener,
        TaxiObserver.OnObserverChangeListener<OrderStatus> {

    /**
     * Intent extra key read by readPassedProfiles; its value is cast to ArrayList of Profile, so
     * the sender must put a Serializable list of that type.
     */
    public static final String EXTRA__PROFILES = "AbstractHomeActivity__ARG__PROFILES";

    /**
     * Intent extra key read by readInProgressOrderFromBundle; its value is cast to
     * DriverAcceptedOrder.
     */
    public static final String EXTRA__ORDER = "AbstractHomeActivity__ARG__ORDER";

    /**
     * Флаг для проверки получения первой полученной координаты
     */
    protected boolean firstLocationReceived;

    /**
     * Null until onServiceConnected runs; unbinding does not clear it, so callers that dereference
     * it through getTaxiService need a connected service.
     */
    private AbstractService mBoundedService;

    /**
     * Флаг первичной переустановки статуса заказа в {@link #onStart()}
     */
    private boolean isMainViewInitialized;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Inflates the custom action bar view and takes the debug status TextView from it;
        // onObserverChanged uses that view, so it must be set before any status change arrives.
        initActionbar();
        // May be null when the activity was started without extras; both read methods and
        // clearPassedBundle check for that.
        mPassedArguments = getIntent().getExtras();
        mFindProfilesPoller = new HttpRequestPoller<FindProfilesResponse>();
        // The fragments must exist before initViewPager, because the MyPagerAdapter constructor
        // copies these fields into its page list.
        mMapFragment = initMapFragment();

        if (!isClientApp()) {
            // если эта активити - приложение водителя, то инициализируем для него и
            // другие поля
            mOrdersFragment = initOrdersFragment();
            mCounterFragment = initCounterFragment();
        }

        // регистрируем, чтоб проверять статус заказа.
        AbstractApplication.getApp().addOrderStatusObserveListener(this);

        getSupportActionBar().show();
        final Profile profile = AbstractPrefUtil.getInstance().loadProfile();
        if (profile != null) {
            mProfileId = String.valueOf(profile.getId());
        }

        forceMenuToShowOverflowDots(); // показываем меню с 3-мя точками
    }

    protected final DriverAcceptedOrder readInProgressOrderFromBundle() {
        // Returns null when no extras were passed, when clearPassedBundle has already run, or when
        // the key is absent.
        return (mPassedArguments != null && mPassedArguments.containsKey(EXTRA__ORDER)) ? (DriverAcceptedOrder) mPassedArguments
                .getSerializable(AbstractHomeActivity.EXTRA__ORDER) : null;
    }

    @SuppressWarnings("unchecked")
    protected final List<Profile> readPassedProfiles() {
        // The unchecked cast assumes the sender stored an ArrayList; any other Serializable under
        // this key fails here with ClassCastException.
        return (mPassedArguments != null && mPassedArguments.containsKey(EXTRA__PROFILES)) ? (ArrayList<Profile>) mPassedArguments
                .getSerializable(AbstractHomeActivity.EXTRA__PROFILES) : null;
    }

    /**
     * Очищает переданные в активити аргументы.
     */
    protected final void clearPassedBundle() {
        if (mPassedArguments != null) {
            mPassedArguments.clear();
            mPassedArguments = null;
        }
    }

    /**
     * Проверка города: если его нет, показывается диалог и активити закрывается.
     * Иначе при первом старте переустанавливается текущий статус заказа.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Without a city the dialog's button finishes the activity, and the order-status refresh
        // below is skipped for this start.
        if (AbstractApplication.getApp().getCity() == null) {
            // критическая ошибка. хоть такого не должно быть, но лучше перестраховаться
            showAlertDialog(getString(R.string.err_no_city), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else if (!isMainViewInitialized) {
            // принудительно переустанавливаем текущий статус,
            // чтобы обновить отображаемую страницу
            isMainViewInitialized = true;
            // The flag is set before the call, so this re-set happens once per activity instance,
            // on the first start that finds a city; later starts after returning from the
            // background skip it.
            AbstractApplication.getApp().setOrderStatus(AbstractApplication.getApp().getOrderStatus());
        }
    }

    /**
     * Инициализирует ViewPager адаптером страниц.
     */
    protected final void initViewPager(final NonSwipeableViewPager vp) {
        if (vp != null) {
            mViewPager = vp;
            // The adapter reads mOrdersFragment, mMapFragment and mCounterFragment, so this must
            // be called after onCreate has created them.
            mPageAdapter = new MyPagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mPageAdapter);
        }
    }

    @Override
    public final void onClick(final View v) {
        onClickAnotherView(v);
    }

    @Override
    public final void onLocationSettingsDisabled() {
        // проверка на то, что один из провайдеров отключен в AbstractService
        showLocationSettingsDialog();
    }

    @Override
    public final void onLocationTimeoutExpired(final boolean forcedLocation) {
        dismissMaterialProgressDialog(BaseDialog.Prioritet.LOW);
        // The progress dialog shown by onLocationLoading is dismissed before the subclass hook
        // runs, whether a location arrived or the wait expired.
        onNotLocationReceived(forcedLocation);
    }

    @Override
    public final void onLocationReceived(final Location loc) {
        dismissMaterialProgressDialog(BaseDialog.Prioritet.LOW);
        performOnLocationReceived(loc);
    }

    @Override
    public void onCachedLocationReceived(final Location loc) {
        // Cached fixes take the same path as fresh ones, including dismissing the progress dialog.
        onLocationReceived(loc);
    }

    /**
     * Приходит когда начинают искать локацию Надо прочекать, чтоб не
     * заспавниться диалог
     */
    @Override
    public final void onLocationLoading(final String provider) {
        if (!this.firstLocationReceived) {
            this.firstLocationReceived = false;
            this.showMaterialProgressDialog(getString(R.string.dlg_prgr__detect_location));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AbstractApplication.getApp().removeOrderStatusObserveListener(this);
        unbindLocationService();
    }

    private void bindToLocationService() {
        final Intent service = new Intent(this, defineServiceClass());
        // BIND_AUTO_CREATE creates the service if it is not running; the connection result arrives
        // later in mServiceConnection.onServiceConnected, not during this call.
        bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);
        isBindRequested = true;
    }

    private void initActionbar() {
        final View view = getLayoutInflater().inflate(R.layout.actionbar_home_layout, null, false);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        setDebugStatusView((TextView) view.findViewById(R.id.actionbar__debug_order_status));
    }

    private void forceMenuToShowOverflowDots() {
        try {
            final ViewConfiguration config = ViewConfiguration.get(this);
            // Reflection on the private field sHasPermanentMenuKey: forcing it to false makes the
            // action bar show the overflow menu even on devices with a hardware menu key; any
            // failure is only printed and the default menu behaviour stays.
            final Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True from onServiceConnected until onServiceDisconnected or unbindLocationService; every
     * method that talks to mBoundedService directly checks it first.
     */
    private boolean isBounded;

    // Set by bindService: the binding stays until unbindService, connected or not.
    private boolean isBindRequested;

    private MyPagerAdapter mPageAdapter;

    private Bundle mPassedArguments;

    protected AbstractOrdersFragment mOrdersFragment;

    protected AbstractCounterFragment mCounterFragment;

    protected AbstractHomeMapFragment mMapFragment;

    @Deprecated
    protected String mProfileId;

    private HttpRequestPoller<FindProfilesResponse> mFindProfilesPoller;

    private TextView mDebugStatusView;

    private NonSwipeableViewPager mViewPager;

    protected final void runService() {
        // Binding only when providers are on; otherwise the settings dialog is shown, and
        // handleRequestLocationSettings then decides whether to bind or finish.
        if (DeviceUtil.areProvidersAvailable(this)) {
            bindToLocationService();
        } else {
            showLocationSettingsDialog();
        }
    }

    /**
     * Если юзер включил локейшены, то делаем бинд к {@link #mServiceConnection}.
     * <p>
     * Если нет - закрываем активити.
     */
    protected final void handleRequestLocationSettings() {
        if (DeviceUtil.areProvidersAvailable(this)) {
            if (isBounded) {
                // сервис уже привязан: сбрасываем уведомление и запрашиваем локацию
                mBoundedService.resetNotifyUser();
                mBoundedService.requestLocation();
            } else {
                // если не связан, то попытаемся связаться, чтоб получить локацию
                bindToLocationService();
            }
        } else {
            // Location is required for this screen, so refusing to enable providers closes it.
            finish();
        }
    }

    protected void unbindLocationService() {
        // The check guards unbindService, which throws for a connection that is not bound.
        // isBindRequested is cleared first so later calls skip it.
        if (isBindRequested) {
            // а зачем нам ловить локации после закрытия активити
            isBindRequested = false;
            // isBounded is cleared by hand because onServiceDisconnected is not called for an
            // unbindService, only when the connection is lost.
            isBounded = false;
            unbindService(mServiceConnection);
        }
    }

    /**
     * Подключение к сервису локации
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            isBounded = false;
        }

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            isBounded = true;
            // The cast only works for a service in the same process whose onBind returns
            // AbstractService.LocalBinder, so defineServiceClass must name such a service.
            final AbstractService.LocalBinder binder = (AbstractService.LocalBinder) service;
            mBoundedService = binder.getService();
            // Registering the listener before requestLocation ensures the first location callbacks
            // reach this activity.
            mBoundedService.setOnTaxiServiceListener(AbstractHomeActivity.this);
            // запускаем обновление координат
            mBoundedService.requestLocation();
            // сообщаем наследникам о подключении службы
            onTaxiServiceConnected();
        }
    };

    protected final void setDebugStatusView(final TextView status) {
        this.mDebugStatusView = status;
        mDebugStatusView.setVisibility(View.GONE);
    }

    public static final String EXTRA_BENEFITS = "ClientHomeActivity.EXTRA_BENEFITS";

    @Override
    public final void onFindProfileUpdate() {
        // Nearby cars are only polled while no order exists; in any other status the service
        // signal is ignored.
        if (AbstractApplication.getApp().getOrderStatus() == OrderStatus.UNKNOWN) {
            mFindProfilesPoller.pushUpdate();
            startFindProfiles();
        }
    }

    protected final void removeFindProfileUpdates() {
        if (mFindProfilesPoller != null) {
            mFindProfilesPoller.removeUpdates();
        }
        // getTaxiService returns null before the service connects, so this needs a bound service.
        getTaxiService().removeFindProfilesUpdates();
    }

    /**
     * Запускать только после того, как {@link AbstractService} присоединилась
     * к UI
     */
    private void startFindProfiles() {
        if (this.isActivityVisible()) { // если активити на экране отображается
            // Runs only when the activity is visible and the poller's pullUpdate allows it;
            // onFindProfileUpdate calls pushUpdate just before, so each service signal can start
            // at most one delayed poll here.
            if (mFindProfilesPoller.pullUpdate()) { // разрешаем запуск опросника
                // через 5 секунд запрашиваем ближайшие машины для текущей позиции пользователя
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Position myPosition = null;
                        if (mMapFragment.getUserPosition() != null) {
                            myPosition = mMapFragment.getUserPosition().getPosition();
                        }
                        // When the map has no user position after the 5000 ms delay, no request is
                        // sent and the poll is simply not started.
                        if (myPosition != null) {
                            final BaseRequest request = new FindProfilesRequest(AbstractApplication.getApp().getTicket(),
                                    myPosition);
                            // создаем запрос
                            final HttpRequest.RequestParam<FindProfilesResponse> req = new HttpRequest.RequestParam<FindProfilesResponse>(HttpRequest.SERVER_URL
                                    + "FindProfiles", HttpRequest.RequestType.POST, request, FindProfilesResponse.class,
                                    getLocale(), AbstractApplication.getVersionCode());
                            // The response is delivered to mFindCarsCallback on the UI thread.
                            mFindProfilesPoller.pollWithCache(req, mFindCarsCallback);
                        }
                    }
                }, 5000); // потом через 5 сек
            }
        }
    }

    protected final void requestServiceLocation() {
        // Before the service connects these two methods do nothing, without queuing the request.
        if (isBounded) {
            mBoundedService.unregisterTimeout();
            mBoundedService.requestLocation();
        }
    }

    /**
     * Запрос свежей локации, без использования кэша.
     */
    protected final void requestFreshServiceLocation() {
        if (isBounded) {
            mBoundedService.unregisterTimeout();
            mBoundedService.requestFreshLocation();
        }
    }

    private final UICallback<FindProfilesResponse> mFindCarsCallback = new UICallback<FindProfilesResponse>() {

        @Override
        public void onUiThread(final FindProfilesResponse response) {
            // A null response changes nothing; an invalid one clears the car markers by passing an
            // empty list.
            if (null != response) {
                if (response.isValid()) {
                    // получаем список ближайших машин и рисуем
                    mMapFragment.setProfiles(response.getProfiles());
                } else {
                    mMapFragment.setProfiles(new ArrayList<Profile>());

                    // Missing internet and non-error responses are only reflected by the empty
                    // map, without a dialog.
                    if (response.getError() != taxi.gps.client.core.data.Error.NO_INTERNET) {
                        if (!response.noError()) { // показываем только реальные ошибки
                            showAlertDialog(response.getError());
                        }
                    }
                }
            }
        }
    };

    protected AbstractService getTaxiService() {
        return mBoundedService;
    }

    protected abstract void onNotLocationReceived(final boolean forcedLocation);

    protected abstract void performOnLocationReceived(final Location loc);

    /**
     * @return фрагмент карты, создаваемый наследником
     */
    protected abstract AbstractHomeMapFragment initMapFragment();

    protected abstract Class<? extends Service> defineServiceClass();

    protected abstract void onTaxiServiceConnected();

    protected abstract boolean isClientApp();

    protected final void showMapFragment() {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(MyPagerAdapter.PAGE_MAP);
            // The subclass hook runs only when a pager exists; without initViewPager neither the
            // page change nor onMapOpen happens.
            onMapOpen();
        }
    }

    protected abstract void onMapOpen();

    protected final void showOrdersFragment() {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(MyPagerAdapter.PAGE_ORDERS);
            onOrdersOpen();
        }
    }

    protected abstract void onOrdersOpen();

    protected abstract AbstractCounterFragment initCounterFragment();

    protected abstract AbstractOrdersFragment initOrdersFragment();

    @Override
    public void onObserverChanged(final OrderStatus value) {
        onOrderStatusChanged(value);
        // The debug status view is hidden again on each change, so it never stays visible after a
        // status update.
        mDebugStatusView.setVisibility(View.GONE);
    }

    protected abstract void onOrderStatusChanged(final OrderStatus status);

    /**
     * Stops service polling when connected, resets the status to UNKNOWN, which re-enables
     * onFindProfileUpdate, and in the driver app returns to the map page.
     */
    protected void setDefaultOrderState() {
        if (getTaxiService() != null) {
            getTaxiService().removeFindProfilesUpdates();
            getTaxiService().removeCheckOrderStatusUpdates();
        }
        AbstractApplication.getApp().setOrderStatus(OrderStatus.UNKNOWN);
        if (!AbstractHomeActivity.this.isClientApp()) {
            showMapFragment();
        }
    }

    protected abstract void onClickAnotherView(final View v);

    /**
     * показываем диалог со звонком на номер клиента
     *
     * @param clientPhoneNumber номер телефона
     * @param message           сообщение диалога
     */
    protected final void displayPhoneCallDialog(final String clientPhoneNumber, final String message) {
        final PhoneDialogFragment f = new PhoneDialogFragment();
        f.setCancelable(false);
        final Bundle bundle = new Bundle();
        bundle.putString("PhoneDialogFragment__ARG__CLIENT_PHONENUMBER", clientPhoneNumber);
        // An empty message is left out of the arguments rather than stored as an empty string.
        if (!TextUtils.isEmpty(message)) {
            bundle.putString("PhoneDialogFragment__ARG__MESSAGE", message);
        }
        f.setArguments(bundle);
        // ставим диалог в очередь
        mDialogManager.setPendingDialog(f, PhoneDialogFragment.TAG);
        if (this.isActivityVisible()) {
            // активити видна - показываем диалог сразу
            mDialogManager.showDialog(getSupportFragmentManager());
        }
    }

    @Override
    public void onFindProfileTimerDisabled() {
        mFindProfilesPoller.removeUpdates();
    }

    protected boolean checkPlayServices() {
        final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Both failure paths return false: a recoverable error shows the Play services dialog with
        // request code 9000, an unrecoverable one closes the activity.
        if (status != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                GooglePlayServicesUtil.getErrorDialog(status, this, 9000).show();
            } else {
                L.error("This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * The poller parameter may be null, but the service call needs a connected service.
     */
    protected final void removeCheckCurrentOrderUpdates(final HttpRequestPoller poller) {
        if (poller != null) {
            poller.removeUpdates(); // грохаем опросник
        }
        getTaxiService().removeCheckOrderStatusUpdates(); // и сервис
    }

    /**
     * используется {@link #initViewPager(NonSwipeableViewPager)}
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public static final int PAGE_COUNTER = 2;

        public static final int PAGE_MAP = 1;

        public static final int PAGE_ORDERS = 0;

        FragmentManager fragmentManager;

        private final List<Fragment> fragments;

        /**
         * Driver app page list is orders, map, counter at indices 0, 1, 2, matching the PAGE
         * constants; the client app list holds only the map, at index 0.
         */
        public MyPagerAdapter(final FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
            this.fragments = new ArrayList<Fragment>();
            if (!isClientApp()) {
                this.fragments.add(mOrdersFragment);
            }
            this.fragments.add(mMapFragment);
            if (!isClientApp()) {
                this.fragments.add(mCounterFragment);
            }
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            // Fragments are removed and added directly through transactions instead of being
            // detached and reattached.
            final FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.remove(fragments.get(position));
            trans.commit();
        }

        @Override
        public Fragment instantiateItem(final ViewGroup container, final int position) {
            final Fragment fragment = getItem(position);
            final FragmentTransaction trans = fragmentManager.beginTransaction();
            // Each page is added under the tag fragment: followed by its position, for example
            // fragment:1 for the map in the driver app.
            trans.add(container.getId(), fragment, "fragment:" + position);
            trans.commit();
            return fragment;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object fragment) {
            // A page matches when the view is the fragment's own root view.
            return ((Fragment) fragment).getView() == view;
        }

        @Override
        public int getCount() {
            // Three pages in the driver app, one in the client app.
            return fragments.size();
        }

        @Override
        public Fragment getItem(final int position) {
            Fragment result = null;
            if (isClientApp()) {
                // In the client app the list has only the map, and PAGE_ORDERS is 0, so any
                // position returns the map.
                result = fragments.get(PAGE_ORDERS);
            } else {
                switch (position) {
                    case PAGE_ORDERS:
                        result = fragments.get(PAGE_ORDERS);
                        break;
                    case PAGE_MAP:
                        result = fragments.get(PAGE_MAP);
                        break;
                    case PAGE_COUNTER:
                        result = fragments.get(PAGE_COUNTER);
                        break;
                    default:
                        // Driver positions outside 0 to 2, for example 3, fail here instead of
                        // returning null.
                        throw new IllegalStateException("Number of pages must be in [0,2]");
                }
            }
            return result;
        }
    }

}
