/*
 * Drives the login flow. On creation it asks for any declared permissions that are still missing,
 * then fills one container with either the sign-in form or the get-promo-code fragment. A user who
 * is already registered gets the sign-in form, prefilled with the saved phone number and promo
 * code. Fragments report back through the listener callbacks, which switch between these two
 * fragments. A valid sign-in response is stored and handed to the subclass's goHome. An optional
 * SMS receiver, registered when a fragment asks for it and unregistered in onDestroy, delivers a
 * promo code either straight into a shown sign-in form or into mSmsPromoCode, which openSignInForm
 * then prefers.
 */
package taxi.gps.client.core.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.OnBackPressListener;
import taxi.gps.client.core.R;
import taxi.gps.client.core.data.Benefits;
import taxi.gps.client.core.data.DriverAcceptedOrder;
import taxi.gps.client.core.data.Profile;
import taxi.gps.client.core.fragments.AbstractGetPromoCodeFragment;
import taxi.gps.client.core.fragments.SignInFragment;
import taxi.gps.client.core.network.response.RestoreResponse;
import taxi.gps.client.core.util.CollectionUtil;

public abstract class AbstractLoginActivity extends BaseFragmentActivity
        implements SignInFragment.OnSignUpActionListener, AbstractGetPromoCodeFragment.OnGetPromoCodeActionListener {


    /**
     * Set only by onSmsReceiverRegister. A non-null value means a receiver is registered, so
     * onDestroy unregisters it once and clears it.
     */
    private SmsReceiver mReceiver;

    /**
     * Lets onRequestPermissionsResult tell this activity's batch request apart from any other
     * request code.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 321;
    /**
     * Filled by checkForPermissions with every declared permission found ungranted, and sent as
     * one request.
     */
    private List<String> permissionsNeeded = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permissions are requested before anything else. Any refusal later closes the activity in
        // onRequestPermissionsResult.
        checkForPermissions();

        AbstractApplication.getApp().initializeData();

        hideActionbar();
        setContentView(R.layout.activity_login_new);

        // Registered users go straight to the password form with their stored values. Everyone
        // else must first obtain a promo code.
        if (AbstractApplication.getApp().isUserRegistered()) {
            final String phoneNumber = AbstractApplication.loadPreference("phone_number", String.class);
            final String promoCode = AbstractApplication.loadPreference("promo_code", String.class);
            openSignInForm(phoneNumber, promoCode);
        } else {
            replaceFragment(getGetPromoCodeFragment(), "GetPromoCodeFragment",
                    R.id.activity_login_new__fragment_container);
        }
    }

    /**
     * On API 23 and later, reads the permissions this package declares and requests those not yet
     * granted. Older versions grant permissions at install, so nothing is done there. Any failure
     * of the package lookup is only printed.
     */
    public void checkForPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
                String[] permissions = info.requestedPermissions;
                if (permissions != null) {
                    for (String perm : permissions) {
                        if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                            permissionsNeeded.add(perm);
                        }
                    }
                    // When every permission is already granted, no request is made and no result
                    // callback follows.
                    if (permissionsNeeded.size() > 0) {
                        requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), REQUEST_CODE_ASK_PERMISSIONS);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // A single denial is enough: for grantResults {GRANTED, DENIED} the toast is shown
                // and finish() is called.
                for (int permissionState : grantResults) {
                    if (permissionState != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, getResources().getString(R.string.err__permissions_is_not_granted), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSmsReceiverRegister() {
        // The receiver holds the activity weakly, so a broadcast that arrives after the activity
        // is gone is ignored.
        mReceiver = new SmsReceiver(AbstractLoginActivity.this);
        registerReceiver(mReceiver, new IntentFilter(SmsReceiver.ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the result on to every non-null fragment the manager holds, so fragments in the
        // container can react to results that arrive at this activity.
        final FragmentManager fm = getSupportFragmentManager();
        final List<Fragment> fragments = fm.getFragments();
        if (!CollectionUtil.isEmpty(fragments)) {
            for (Fragment fragment : fragments) {
                if (fragment != null)
                    fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Promo code taken from an SMS that arrived while no sign-in form existed. It is kept for the
     * next openSignInForm call and never cleared here.
     */
    private String mSmsPromoCode;

    /**
     * Обработчик полученной промокоды из смс
     *
     * @param promo - промокод
     */
    private void handleReceivedSmsPromoCode(String promo) {
        final Fragment signInFragment =
                getSupportFragmentManager().findFragmentByTag("SignInFragment");
        // With no sign-in form present the code is stored for later. Otherwise it is pushed
        // straight into the existing form.
        if (signInFragment == null) {
            mSmsPromoCode = promo;
        } else {
            ((SignInFragment) signInFragment).setPromoCode(promo);
        }
    }

    /**
     * Открывает форму ввода пароля
     *
     * @param phoneNumber - номер телефона
     * @param promoCode   - промокод
     */
    protected final void openSignInForm(String phoneNumber, String promoCode) {
        final SignInFragment signInFragment = new SignInFragment();
        final Bundle args = new Bundle();
        args.putString("taxi.gps.client.core.fragments.ARG__PHONE_NUMBER", phoneNumber);
        // A saved SMS code takes precedence. When mSmsPromoCode is null or empty, the promoCode
        // argument is used unchanged.
        args.putString("taxi.gps.client.core.fragments.ARG__PROMO_CODE",
                TextUtils.isEmpty(mSmsPromoCode) ? promoCode : mSmsPromoCode);
        args.putInt("taxi.gps.client.core.fragments.ARG__SERVICE_TYPE", getServiceType());
        args.putString("taxi.gps.client.core.fragments.ARG__LICENSE", getLicense());
        signInFragment.setArguments(args);
        // The tag "SignInFragment" is the one handleReceivedSmsPromoCode looks up. replace drops
        // the previous fragment from the container.
        replaceFragment(signInFragment, "SignInFragment",
                R.id.activity_login_new__fragment_container);
    }

    /**
     * Обработчик события, которое вызывается после того, как входящий в систему
     * успешно ввел пароль
     *
     * @param response - ответ от сервера
     */
    @Override
    public final void onSignInComplete(RestoreResponse response) {
        // An invalid response changes nothing, and the progress dialog is not dismissed on that
        // path.
        if (response.isValid()) {
            // The city is set and the response stored before goHome receives the order, profiles
            // and benefits.
            AbstractApplication.getApp().setCity(response.getCity());
            onStoreResponse(response);
            dismissMaterialProgressDialog();
            goHome(response.getOrder(), response.getProfiles(), response.getBenefits());
        }
    }

    /**
     * Обработчик события, когда пользователь нажимает на ссылку
     * "Забыли пароль"
     *
     * @param phoneNumber - номер телефона;
     *                    передается на следующий фрагмент
     */
    @Override
    public final void onForgotPromoCode(String phoneNumber) {
        // The subclass supplies the fragment. It gets a phone-number argument only when the number
        // is non-empty, and no arguments at all otherwise.
        final Fragment fragment = getGetPromoCodeFragment();

        if (!TextUtils.isEmpty(phoneNumber)) {
            final Bundle args = new Bundle();
            args.putString("taxi.gps.client.core.fragments.ARG__PHONE_NUMBER", phoneNumber);
            fragment.setArguments(args);
        }

        replaceFragment(fragment, "GetPromoCodeFragment", R.id.activity_login_new__fragment_container);
    }

    /**
     * Обработчик события, когда клиент ввел номер телефона и получил
     * промокод
     *
     * @param phoneNumber - номер телефона
     */
    @Override
    public final void onPromoCodeSent(String phoneNumber) {
        // An empty promo code is passed here, but openSignInForm still substitutes an SMS code if
        // one was saved.
        openSignInForm(phoneNumber, "");
    }

    /**
     * Обработчик события, когда клиент у себя уже имеет промо код
     */
    @Override
    public void onHasGotPromoCode(String phoneNumber) {
        openSignInForm(phoneNumber, "");
    }

    /**
     * При нажатие кнопки Назад обработчик вызывает обработчики
     * события фрагментов, которые находятся в контейнере
     * <p>
     * Если фрагменты не имеют отношения кнопки Назад, то
     * осуществляется стандартный обработчик события нажатие
     * кнопки Назад
     */
    @Override
    public void onBackPressed() {
        final FragmentManager fm = getSupportFragmentManager();
        final List<Fragment> fragments = fm.getFragments();
        // The current fragment is read from index backStackCount-1, or from index 0 when the back
        // stack is empty. For example, a count of 0 reads fragments.get(0) and a count of 2 reads
        // fragments.get(1).
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (CollectionUtil.isEmpty(fragments)) {
            super.onBackPressed();
        } else {
            final Fragment currFragment = fm.getFragments()
                    .get(count != 0 ? count - 1 : count);
            // Only a fragment that implements OnBackPressListener handles back itself. Any other
            // fragment falls back to the default behaviour.
            if (currFragment instanceof OnBackPressListener) {
                ((OnBackPressListener) currFragment).onBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }

    //Получает промокод из входящего смс и передает его в AbstractLoginActivity
    public static class SmsReceiver extends BroadcastReceiver {
        /**
         * The system broadcast action delivered for incoming SMS messages.
         */
        public static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
        private final WeakReference<AbstractLoginActivity> mWeakActivity;

        /**
         * The system can create a receiver through this public no-argument constructor. Such an
         * instance has no activity and returns early from every broadcast.
         */
        public SmsReceiver() {
            this(null);
        }

        public SmsReceiver(AbstractLoginActivity activity) {
            mWeakActivity = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ACTION.equals(intent.getAction())) {
                return;
            }

            final Bundle extras = intent.getExtras();
            final AbstractLoginActivity activity = mWeakActivity.get();
            // Returns when the broadcast carries no "pdus" payload or the activity has been
            // collected.
            if (extras == null || !extras.containsKey("pdus") || activity == null) {
                return;
            }

            final Object[] pduObj = (Object[]) extras.get("pdus");
            // Each PDU is decoded on its own. The first one whose sender equals the fixed address
            // aborts the ordered broadcast, so later receivers don't get it, and its body is
            // passed on as the promo code.
            for (int i = 0; i < pduObj.length; i++) {
                final SmsMessage mSms = SmsMessage.createFromPdu((byte[]) pduObj[i]);
                if ("VeldaZo".equals(mSms.getDisplayOriginatingAddress())) {
                    abortBroadcast();
                    activity.handleReceivedSmsPromoCode(mSms.getDisplayMessageBody());
                    break;
                }
            }
        }
    }

    /**
     * @param <T>               - класс для перехода после авторизации
     * @param order             - заказ
     * @param redirectHomeClazz - класс для перехода
     * @param profiles          - список статусов
     * @param benefits          - бонусы
     */
    protected final <T extends BaseFragmentActivity> void startHomeActivity(DriverAcceptedOrder order,
                                                                            Class<T> redirectHomeClazz,
                                                                            List<Profile> profiles,
                                                                            Benefits benefits) {

        // finish() only marks this activity to close, so starting the home activity afterwards in
        // the same call still works.
        finish();
        final Intent intent = new Intent(this, redirectHomeClazz);
        if (order != null) {
            intent.putExtra("AbstractHomeActivity__ARG__ORDER", order);
        }
        // Copying into an ArrayList gives the extra a concrete list type, whatever List the caller
        // passed. profiles must be non-null, or the copy throws a NullPointerException.
        intent.putExtra("AbstractHomeActivity__ARG__PROFILES", new ArrayList<>(profiles));
        if (benefits != null) {
            intent.putExtra("ClientHomeActivity.EXTRA_BENEFITS", benefits);
        }

        startActivity(intent);
    }

    /**
     * После заключительного обработчика, переходим на главную активити
     */
    protected abstract void goHome(DriverAcceptedOrder order, List<Profile> profiles, Benefits benefits);

    /**
     * @return фрагмент "Получить промокод"
     */
    protected abstract Fragment getGetPromoCodeFragment();

    /**
     * @return идентификатор для клиента
     */
    protected abstract String getLicense();

    /**
     * @return тип сервиса
     */
    protected abstract int getServiceType();

    /**
     * Сохраняет данные из ответа сервера после авторизации
     */
    protected abstract void onStoreResponse(RestoreResponse response);
}
