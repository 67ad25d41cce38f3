/*
 * Holds process-wide client state on the Application object: a static self-reference, the default
 * shared preferences, the package version code, the last user position, the selected city, a stack
 * of visible activity classes, and the current order status with its observers. onCreate must run
 * before any static accessor that reads sApp or sPreferences. setOrderStatus is the only path that
 * both plays the alert sound and notifies observers; the other resets write the field directly.
 * The typed preference helpers choose a SharedPreferences getter or putter from the Class
 * argument, and buildUiMessage wraps a callback in a Handler so a message's payload reaches it on
 * the Handler's thread.
 */
package taxi.gps.client.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.LinkedList;
import java.util.List;

import taxi.gps.client.core.activity.BaseFragmentActivity;
import taxi.gps.client.core.data.City;
import taxi.gps.client.core.data.Position;
import taxi.gps.client.core.data.Ticket;
import taxi.gps.client.core.enums.OrderStatus;
import taxi.gps.client.core.network.response.ReserveOrderResponse;
import taxi.gps.client.core.util.CollectionUtil;
import taxi.gps.client.core.util.NetworkTrafficCollector;
import taxi.gps.client.core.util.TaxiObserver;
import taxi.gps.client.core.util.concurrency.UICallback;

public abstract class AbstractApplication extends Application {

	public static final String PREFERENCE__PROMO_CODE = "promo_code";

	public static final String PREFERENCE__PHONE_NUMBER = "phone_number";

	/**
	 * Assigned in onCreate; before that getApp returns null and getRes throws a
	 * NullPointerException.
	 */
	private static AbstractApplication sApp;

	/**
	 * Static, so it is shared by the whole process; it is cleared by clearCurrentUserPosition and
	 * clearMainData.
	 */
	private static Position sCurrentUserPosition;

	private static SharedPreferences sPreferences;

	private OrderStatus mOrderStatus;

	/**
	 * Listeners are notified on every non-null setOrderStatus call, even when the status is
	 * unchanged.
	 */
	private final TaxiObserver<OrderStatus> mOrderStatusObserver = new TaxiObserver<OrderStatus>();

	private ReserveOrderResponse mReserveOrderResponse;

	private static int sVersionCode;

	private static boolean isAppActivityVisible = false;

	private City mCity;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before the analytics init, because getFlurryApiKey reads the manifest through
		// getApp(); with sApp still null, the context check would make the key null.
		sApp = this;
		FlurryAgent.init(sApp, getFlurryApiKey());

		mOrderStatus = OrderStatus.UNKNOWN;

		// Every load/save/has/remove helper dereferences this field, so they work only after
		// onCreate has run.
		sPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			sVersionCode = pInfo.versionCode;
		} catch (Exception e) {
			// Zero marks an unknown version when the package lookup fails.
			sVersionCode = 0;
			e.printStackTrace();
		}
	}

	public static int getVersionCode() {
		return sVersionCode;
	}

	public static void setsVersionCode(int sVersionCode) {
		AbstractApplication.sVersionCode = sVersionCode;
	}

	public static SharedPreferences getPreference() {
		return sPreferences;
	}

	public void stopNetworkCollecting() {
	}

	public void setOnNetworkTrafficChangeListener(
			NetworkTrafficCollector.OnNetworkTrafficChangeListener listener) {
	}

	public static AbstractApplication getApp() {
		return sApp;
	}
	
	public static Resources getRes(){
		return sApp.getResources();
	}

	public static void setCurrentUserPosition(Position position) {
		sCurrentUserPosition = position;
	}

	public static Position getCurrentUserPosition() {
		return sCurrentUserPosition;
	}

	public static void clearCurrentUserPosition() {
		sCurrentUserPosition = null;
	}

	public static boolean hasUserPosition() {
		return sCurrentUserPosition != null;
	}

	public final void resetOrderStatus() {
		setOrderStatus(OrderStatus.UNKNOWN);
	}

	/**
	 * A null status is ignored. The sound plays only on a real change into a status that the
	 * subclass lists as important: going from UNKNOWN to a listed status plays it once, but
	 * setting that same status again plays nothing. Observers are still notified on that repeat
	 * call.
	 */
	public final void setOrderStatus(OrderStatus status) {
		if (status != null) {
			if (this.mOrderStatus != status
					&& !CollectionUtil.isEmpty(getImportantStatuses())
					&& getImportantStatuses().contains(status)) {
				playNotification();
			}
			this.mOrderStatus = status;
			mOrderStatusObserver.notifyListeners(status);
		}
	}

	public final OrderStatus getOrderStatus() {
		return mOrderStatus;
	}

	public final void setReserveOrderResponse(ReserveOrderResponse reserveOrderResponse) {
		this.mReserveOrderResponse = reserveOrderResponse;
	}
	
	public ReserveOrderResponse getReserveOrderResponse() {
		return mReserveOrderResponse;
	}

	public final void addOrderStatusObserveListener(
			TaxiObserver.OnObserverChangeListener<OrderStatus> listener) {
		mOrderStatusObserver.add(listener);
	}

	public final void removeOrderStatusObserveListener(
			TaxiObserver.OnObserverChangeListener<OrderStatus> listener) {
		mOrderStatusObserver.remove(listener);
	}

	/**
	 * Only the first non-null city sticks; later calls are ignored while mCity is set, and nothing
	 * here resets it.
	 */
	public void setCity(City city) {
		if (this.mCity == null)
			this.mCity = city;
	}

	public City getCity() {
		return this.mCity;
	}

	/**
	 * Drops every order-status listener and resets the status by writing the field, so no listener
	 * is notified and no sound plays.
	 */
	protected void clearMainData() {
		mOrderStatusObserver.clear();
		mOrderStatus = OrderStatus.UNKNOWN;
		sCurrentUserPosition = null;
	}

	/**
	 * Writes the field directly, bypassing setOrderStatus, so observers do not see this reset.
	 */
	public final void initializeData() {
		mOrderStatus = OrderStatus.UNKNOWN;
	}

	public abstract void clear();

	public abstract boolean isProfileFilledIn();

	protected abstract List<OrderStatus> getImportantStatuses();

	public abstract Ticket getTicket();

	/**
	 * The no-argument Handler constructor binds to the calling thread's Looper, so this must be
	 * called on a thread that has one. The callback then runs on that thread when the returned
	 * message, with its obj set, is sent.
	 */
	public static <T> Message buildUiMessage(final UICallback<T> callback) {
		Handler handler = new UIHandler<T>(callback);
		return handler.obtainMessage();
	}

	private static class UIHandler<T> extends Handler {

		private final UICallback<T> mCallback;

		public UIHandler(final UICallback<T> callback) {
			mCallback = callback;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mCallback != null) {
				Object data = msg.obj;
				if (data == null) {
					try {
						mCallback.onUiThread(null);
					} catch (ClassCastException e) {
						e.printStackTrace();
					}
				} else {
					try {
						// The cast to T is erased, so a payload of the wrong type fails only where
						// the callback uses it as T; that ClassCastException is caught here and
						// printed.
						mCallback.onUiThread((T) msg.obj);
					} catch (ClassCastException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}
	
	/**
	 * Returns the FLURRY_KEY meta-data value from the manifest, or null if it is absent or not a
	 * String.
	 */
	public static String getFlurryApiKey(){
		return getMetaDataByName(String.class, "FLURRY_KEY", getApp());
	}
	
	/**
	 * Gives null for a null context, for missing or empty meta-data, or when the package is not
	 * found; the last case is logged rather than thrown.
	 */
	private static <T> T getMetaDataByName(Class<T> clazz,
			String metaDataName, Context context) {
		T result = null;
		if (context != null) {
			final PackageManager packageManager = context.getPackageManager();
			try {
				ApplicationInfo applicationInfo = packageManager
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				Bundle info = applicationInfo.metaData;
				if (info == null || info.isEmpty()) {
					result = null;
				} else if (info.containsKey(metaDataName)) {
					result = getValue(clazz, info, metaDataName);
				} else {
					result = getValue(clazz, info, metaDataName);
				}
			} catch (final PackageManager.NameNotFoundException e) {
				Log.e("ErrorMetadata", String.format(
						"Package %s not found: %s", context.getPackageName(),
						e.getMessage()));
			}
		}
		return result;
	}

	/**
	 * Uses isInstance instead of a plain cast, so a value of the wrong type gives null; for
	 * example, integer meta-data requested as String.class returns null.
	 */
	private static <T> T getValue(Class<T> clazz, Bundle info,
			String metaDataName) {
		Object localValue = info.get(metaDataName);
		T value = null;
		if (clazz.isInstance(localValue)) {
			value = clazz.cast(localValue);
		}
		return value;
	}

	/**
	 * The String branch stores String.valueOf(value), so a null value is saved as the text "null".
	 * The other branches unbox, so null throws a NullPointerException and a value of another type
	 * throws a ClassCastException. A class outside these five writes nothing. apply() commits
	 * asynchronously.
	 */
	public static void savePreference(String field, Object value, Class<?> clazz) {
		checkStaticPreference();
		validateArgPrefererence(field);
		if (String.class.isAssignableFrom(clazz)) {
			sPreferences.edit().putString(field, String.valueOf(value)).apply();
		} else if (Integer.class.isAssignableFrom(clazz)) {
			sPreferences.edit().putInt(field, (Integer) value).apply();
		} else if (Float.class.isAssignableFrom(clazz)) {
			sPreferences.edit().putFloat(field, (Float) value).apply();
		} else if (Boolean.class.isAssignableFrom(clazz)) {
			sPreferences.edit().putBoolean(field, (Boolean) value).apply();
		} else if (Long.class.isAssignableFrom(clazz)) {
			sPreferences.edit().putLong(field, (Long) value).apply();
		}
	}

	/**
	 * Missing keys give the type's default: "", 0, 0f, false or 0L. Any other class throws
	 * IllegalStateException.
	 */
	public static <T> T loadPreference(String field, Class<T> clazz) {
		Object value = null;
		checkStaticPreference();
		validateArgPrefererence(field);
		if (String.class.isAssignableFrom(clazz)) {
			value = clazz.cast(sPreferences.getString(field, ""));
		} else if (Integer.class.isAssignableFrom(clazz)) {
			value = clazz.cast(sPreferences.getInt(field, 0));
		} else if (Float.class.isAssignableFrom(clazz)) {
			value = clazz.cast(sPreferences.getFloat(field, 0f));
		} else if (Boolean.class.isAssignableFrom(clazz)) {
			value = clazz.cast(sPreferences.getBoolean(field, false));
		} else if (Long.class.isAssignableFrom(clazz)) {
			value = clazz.cast(sPreferences.getLong(field, 0L));
		} else {
			throw new IllegalStateException(
					"Instance of the class is not supported!");
		}
		return (T) value;
	}

	/**
	 * defaultValue must match clazz; a null default for a numeric or Boolean type
	 * fails on unboxing.
	 */
	public static <T> T loadPreference(String field, Class<T> clazz,
			Object defaultValue) {
		Object value = null;
		checkStaticPreference();
		validateArgPrefererence(field);
		if (String.class.isAssignableFrom(clazz)) {
			value = clazz.cast(sPreferences.getString(field, (String) defaultValue));
		} else if (Integer.class.isAssignableFrom(clazz)) {
			value = clazz.cast(sPreferences.getInt(field, (Integer) defaultValue));
		} else if (Float.class.isAssignableFrom(clazz)) {
			value = clazz.cast(sPreferences.getFloat(field, (Float) defaultValue));
		} else if (Boolean.class.isAssignableFrom(clazz)) {
			value = clazz.cast(sPreferences.getBoolean(field, (Boolean) defaultValue));
		} else if (Long.class.isAssignableFrom(clazz)) {
			value = clazz.cast(sPreferences.getLong(field, (Long) defaultValue));
		} else {
			throw new IllegalStateException(
					"Instance of the class is not supported!");
		}

		return (T) value;
	}

	public static boolean hasPreference(String key) {
		checkStaticPreference();
		validateArgPrefererence(key);

		return sPreferences.contains(key);
	}

	public static void removePreference(String key) {
		checkStaticPreference();
		validateArgPrefererence(key);
		sPreferences.edit().remove(key).apply();
	}

	private static void checkStaticPreference() {
		if (sPreferences == null) {
		}
	}

	private static void validateArgPrefererence(String key) {
		if (TextUtils.isEmpty(key)) {
		}
	}

	/**
	 * A missing key loads as "", so the user counts as registered only when both the phone number
	 * and the promo code are stored and non-empty.
	 */
	public final boolean isUserRegistered() {
		String promoCode = loadPreference(PREFERENCE__PROMO_CODE,
				String.class);
		String phone = loadPreference(PREFERENCE__PHONE_NUMBER,
				String.class);
		return !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(promoCode);
	}

	/**
	 * Creates a new MediaPlayer on every call and releases it once the sound has played; a sound
	 * the device cannot play is skipped.
	 */
	public static final void playNotification() {
		MediaPlayer mp = MediaPlayer.create(getApp(), R.raw.sound);
		if (mp != null) {
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();
		}
	}

	public static boolean isAppActivityVisible() {
		return isAppActivityVisible;
	}

	public static void setAppActivityVisible(boolean isAppActivityVisible) {
		AbstractApplication.isAppActivityVisible = isAppActivityVisible;
	}

	/**
	 * Activity classes in registration order; the current one is the last. The same class can
	 * appear more than once.
	 */
	private static final LinkedList<Class<? extends BaseFragmentActivity>> mActivities = new LinkedList<Class<? extends BaseFragmentActivity>>();

	public static void setCurrentActivity(
			Class<? extends BaseFragmentActivity> c) {
		// Appends without a duplicate check, so registering a class twice leaves two entries.
		mActivities.add(c);
	}

	public static void removeActivityFromQueue(
			Class<? extends BaseFragmentActivity> c) {
		if (!CollectionUtil.isEmpty(mActivities)) {
			// LinkedList.remove(Object) drops only the first matching entry.
			mActivities.remove(c);
		}
	}

	public static Class<? extends BaseFragmentActivity> getCurrentActivityClass() {
		// Returns null when no activity is registered.
		return CollectionUtil.isEmpty(mActivities) ? null : mActivities
				.getLast();
	}

}
