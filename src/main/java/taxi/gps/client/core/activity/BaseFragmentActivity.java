/*
 * Shared base for the app's screens. It registers its class with the application on create and
 * removes it on destroy, reports visibility to the application in onPause and onResume, and pairs
 * the Flurry session calls with onStart and onStop. Every dialog is first stored as pending in
 * mDialogManager. It is shown at once only while isActivityVisible is true; otherwise onResume
 * shows it later. The showAlertDialog overloads all end in the three-argument version, which
 * closes the progress dialog first. Subclasses name a redirect activity, and that choice governs
 * both state saving and forceFinish.
 */
package taxi.gps.client.core.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.Flurry;
import taxi.gps.client.core.R;
import taxi.gps.client.core.data.Error;
import taxi.gps.client.core.fragments.dialog.BaseDialog;
import taxi.gps.client.core.fragments.dialog.ChoiceListDialog;
import taxi.gps.client.core.fragments.dialog.ConfirmationDialog;
import taxi.gps.client.core.fragments.dialog.LocationSettingFragmentDialog;
import taxi.gps.client.core.fragments.dialog.ProgressDialogFragment;
import taxi.gps.client.core.fragments.dialog.SimpleDialogFragment;
import taxi.gps.client.core.util.DeviceUtil;
import taxi.gps.client.core.util.DialogManager;

public abstract class BaseFragmentActivity extends AppCompatActivity {

    /**
     * Marker key that is written into the saved state only when a redirect activity exists.
     */
    private static final String EXTRA_RECREATABLE = "EXTRA_RECREATABLE";

    /**
     * Request code for opening location settings. The result comes back through onActivityResult.
     */
    public static final int REQUEST_CODE__SETTINGS_LOCATION = 1001;

    /**
     * True between onResume and onPause. It decides whether a new dialog is shown now or left
     * pending.
     */
    protected boolean isActivityVisible;
    /**
     * Holds the dialog set by the show methods until the activity is visible to show it.
     */
    protected final DialogManager mDialogManager = new DialogManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Marks this activity class as current in the application; onDestroy removes it from the
        // application's queue.
        AbstractApplication.getApp().setCurrentActivity(getClass());
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_RECREATABLE)) {
        }
    }


    private String mLocale;

    @Override
    protected void onStart() {
        super.onStart();
        Flurry.startSession(this);
        // Refreshed on every onStart, so getLocale returns null before the first onStart.
        mLocale = getResources().getConfiguration().locale.getLanguage();
    }

    public final String getLocale() {
        return mLocale;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Flurry.stopSession(this);
    }

    protected final void hideActionbar() {
        // getSupportActionBar returns null when the theme has no action bar, hence the check.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    /**
     * Открывает экран для изменений настроек геолокации
     */
    public void openLocationSettingsScreen() {
        final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, REQUEST_CODE__SETTINGS_LOCATION);
    }

    /**
     * Показывает диалог о возможности включить геолокацию
     */
    public final void showLocationSettingsDialog() {
        dismissMaterialProgressDialog();
        final LocationSettingFragmentDialog dialog = new LocationSettingFragmentDialog();
        dialog.setPrioritet(BaseDialog.Prioritet.MEDIUM);
        // The right button opens location settings and the left one closes both the dialog and the
        // activity. Because the dialog is not cancelable, the user must press one of them.
        dialog.setOnRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLocationSettingsScreen();
            }
        });

        dialog.setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BaseFragmentActivity.this.finish();

            }
        });

        dialog.setCancelable(false);
        mDialogManager.setPendingDialog(dialog, LocationSettingFragmentDialog.TAG);
        // While hidden, the dialog stays pending and onResume shows it.
        if (isActivityVisible) {
            mDialogManager.showDialog(getSupportFragmentManager());
        }
    }

    /**
     * Проверяет доступность интернет и показывает диалог,
     * если интернет не доступен
     *
     * @return true, если интернет доступен
     */
    public final boolean checkInternet() {
        if (DeviceUtil.isInternetAvailable()) {
            return true;
        }
        showAlertDialog(Error.NO_INTERNET);
        return false;
    }

    /**
     * The dialog depends on the error. NO_INTERNET gets a confirmation whose right button opens
     * the system Wi-Fi picker. A blocked or missing profile gets an attention dialog whose button
     * calls forceFinish. Any other error, with null treated as UNKNOWN, gets a plain error dialog.
     */
    public final void showAlertDialog(Error error) {
        if (error == Error.NO_INTERNET) {
            displayConfirmationDialog(
                    getString(R.string.error),
                    getString(Error.NO_INTERNET.getResMessage()),
                    getString(R.string.close),
                    getString(R.string.adjust),
                    null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                        }
                    }
            );
        }
        else if (error == Error.PROFILE_BLOCKED
                || error == Error.PROFILE_NOT_FOUND) {

            showAlertDialog(
                    getString(R.string.attention),
                    getString(error.getResMessage()),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseFragmentActivity.this.forceFinish();
                        }
                    }
            );
        }
        else {
            if (error == null) {
                error = Error.UNKNOWN;
            }
            showAlertDialog(
                    getString(R.string.error),
                    getString(error.getResMessage()));
        }
    }


    /**
     * Unlike the single-argument overload, error must be non-null here because getResMessage is
     * called on it directly.
     */
    public final void showAlertDialog(Error error,
                                      View.OnClickListener listener) {
        showAlertDialog(
                getString(error.getResMessage()),
                listener);
    }

    public final void showAlertDialog(String message) {
        showAlertDialog(getString(R.string.attention), message);
    }

    public final void showAlertDialog(String title, String message) {
        showAlertDialog(title, message, null);
    }


    public final void showAlertDialog(String message,
                                      View.OnClickListener listener) {
        showAlertDialog(getString(R.string.attention), message, listener);
    }

    /**
     * Every simple alert ends here. Closing the progress dialog with the default HIGH level
     * happens before the new dialog replaces the pending one.
     */
    public final void showAlertDialog(String title,
                                      String message,
                                      View.OnClickListener listener) {
        dismissMaterialProgressDialog();
        mDialogManager.setPendingDialog(
                createSimpleDialog(title, message, listener),
                SimpleDialogFragment.TAG);

        if (isActivityVisible) {
            mDialogManager.showDialog(getSupportFragmentManager());
        }
    }

    public final BaseDialog createSimpleDialog(String title,
                                               String message,
                                               View.OnClickListener listener) {
        final SimpleDialogFragment f = new SimpleDialogFragment();
        // Back presses and outside touches cannot close it; only its button can.
        f.setCancelable(false);

        Bundle args = new Bundle();
        args.putString("SimpleDialogFragment__message", message);
        args.putString("SimpleDialogFragment__title", title);
        f.setArguments(args);

        f.setOnClickListener(listener);
        return f;
    }

    public final void showChoiceListDailog(String title,
                                           List<String> choices,
                                           ChoiceListDialog.OnChoiceSelectListener listener) {
        // Any choice list already shown is closed first, so only the new one remains visible.
        dismissChoiceListDialog();

        mDialogManager.setPendingDialog(
                createListChoiceDialog(title, choices, listener),
                ChoiceListDialog.TAG);

        if (isActivityVisible) {
            mDialogManager.showDialog(getSupportFragmentManager());
        }
    }

    public final void dismissChoiceListDialog() {
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment dialog = fm.findFragmentByTag(ChoiceListDialog.TAG);
        if (dialog instanceof BaseDialog) {
            ((BaseDialog) dialog).dismissAllowingStateLoss();
        }
    }

    public final BaseDialog createListChoiceDialog(String title,
                                                   List<String> choices,
                                                   ChoiceListDialog.OnChoiceSelectListener listener) {
        ChoiceListDialog choiceListDialog = new ChoiceListDialog();
        choiceListDialog.setOnChoiceSelectListener(listener);
        // Choice lists use HIGH priority. choices must be non-null because it is copied into an
        // ArrayList for the Bundle.
        choiceListDialog.setPrioritet(BaseDialog.Prioritet.HIGH);
        choiceListDialog.setCancelable(false);

        Bundle args = new Bundle();
        args.putStringArrayList("ListDialog__ARG_CHOICES", new ArrayList<>(choices));
        args.putString("ListDialog__ARG_TITLE", title);

        choiceListDialog.setArguments(args);
        return choiceListDialog;
    }

    /**
     * Unlike showAlertDialog, this leaves any progress dialog open. Either listener may be null,
     * as in the NO_INTERNET case, which passes null for the left button.
     */
    public void displayConfirmationDialog(String title,
                                          String message,
                                          String leftButton,
                                          String rightButton,
                                          View.OnClickListener leftListener,
                                          View.OnClickListener rightListener) {

        ConfirmationDialog dialog = new ConfirmationDialog();
        Bundle args = new Bundle();
        args.putString("ConfirmationDialog__message", message);
        args.putString("ConfirmationDialog__leftButton", leftButton);
        args.putString("ConfirmationDialog__rightButton", rightButton);
        args.putString("ConfirmationDialog__title", title);

        dialog.setArguments(args);
        dialog.setOnRightBtnClickListener(rightListener);
        dialog.setOnLeftBtnClickListener(leftListener);
        dialog.setCancelable(false);

        mDialogManager.setPendingDialog(dialog, ConfirmationDialog.TAG);

        if (isActivityVisible) {
            mDialogManager.showDialog(getSupportFragmentManager());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The application is told that no activity of this class is visible now.
        isActivityVisible = false;
        AbstractApplication.setAppActivityVisible(isActivityVisible);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityVisible = true;
        try {
            // Shows any dialog queued while the activity was hidden. An IllegalStateException from
            // the fragment manager at this point is swallowed, so the rest of onResume still runs.
            mDialogManager.showDialog(getSupportFragmentManager());
        } catch (IllegalStateException ignored) {
        }

        AbstractApplication.setAppActivityVisible(isActivityVisible);
    }

    @Override
    protected void onDestroy() {
        // The class is removed from the application's queue before super.onDestroy runs.
        AbstractApplication.getApp()
                .removeActivityFromQueue(getClass());
        try {
            super.onDestroy();
        } catch (Exception ignored) {

        }
        // Any dialog still pending is dropped once the activity is destroyed.
        mDialogManager.clearPendingDialog();
    }

    protected final boolean isActivityVisible() {
        return isActivityVisible;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's home (up) button closes the activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Добавлет фрагмент в активити
     *
     * @param fragment           - добавляемый фрагмент
     * @param tag                - тег, обозначающий фрагмент
     * @param fragmentContainter - идентификатор контейнера, в
     *                           который нужно добавить фрагмент
     */
    protected final void addFragment(Fragment fragment, String tag, int fragmentContainter) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(fragmentContainter, fragment, tag);
        // commit() schedules the transaction rather than running it at once, and it throws
        // IllegalStateException if called after the state has been saved.
        transaction.commit();
    }

    /**
     * Меняет фрагмент в контейнере
     *
     * @param fragment           - добавляемый фрагмент
     * @param tag                - тег, обозначающий фрагмент
     * @param fragmentContainter - идентификатор контейнера, в
     *                           который нужно помещать фрагмент
     */
    protected final void replaceFragment(Fragment fragment, String tag, int fragmentContainter) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes every fragment already added to that container, so only the new one
        // stays there.
        transaction.replace(fragmentContainter, fragment, tag);
        transaction.commit();
    }


    protected final void displayExitDialog() {
        // Only "yes" has a listener, and it finishes the activity. "no" just closes the dialog.
        displayConfirmationDialog(
                getString(R.string.attention),
                getString(R.string.dlg_exit),
                getString(R.string.no),
                getString(R.string.yes),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseFragmentActivity.this.finish();
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is saved, including the framework's own view and fragment state, only when a
        // redirect activity is named. Otherwise super is skipped and outState stays empty.
        if (getRedirectActivity() != null) {
            super.onSaveInstanceState(outState);
            outState.putString(EXTRA_RECREATABLE, EXTRA_RECREATABLE);
        }
    }

    /**
     * Closes this activity and starts the redirect activity as the root of a new task, clearing
     * the rest of the task. With no redirect class it does nothing.
     */
    protected void forceFinish() {
        if (getRedirectActivity() != null) {
            finish();

            final Intent intent = new Intent(this, getRedirectActivity());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Parameters come as (data, resultCode, reqCode), unlike onActivityResult. Nothing is
     * forwarded when data is null.
     */
    protected final void distributeOnActivityForResult(Intent data, int resultCode, int reqCode) {
        if (data != null) {
            final List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment f : fragments) {
                if (f != null) {
                    f.onActivityResult(reqCode, resultCode, data);
                }
            }
        }
    }

    public final void showMaterialProgressDialog(String message,
                                                 String btnTitle,
                                                 View.OnClickListener listener,
                                                 BaseDialog.Prioritet priority) {
        // The previous progress dialog is closed first. The priority stored on the new one is what
        // later dismiss calls compare against.
        dismissMaterialProgressDialog();

        final ProgressDialogFragment f = new ProgressDialogFragment();
        f.setCancelable(false);
        f.setPrioritet(priority);

        Bundle args = new Bundle();
        args.putString("ProgressDialogFragment__message", message);
        args.putString("ProgressDialogFragment__button", btnTitle);
        f.setOnClickListener(listener);
        f.setArguments(args);

        mDialogManager.setPendingDialog(f, ProgressDialogFragment.TAG);

        if (isActivityVisible) {
            mDialogManager.showDialog(getSupportFragmentManager());
        }
    }

    public final void showMaterialProgressDialog(String message) {
        // LOW priority, an empty button title and no listener.
        showMaterialProgressDialog(
                message,
                "",
                null,
                BaseDialog.Prioritet.LOW);
    }

    public final void dismissMaterialProgressDialog() {
        // Passes HIGH, so the shown dialog closes unless its priority value is greater than
        // HIGH's.
        dismissMaterialProgressDialog(BaseDialog.Prioritet.HIGH);
    }

    public final void dismissMaterialProgressDialog(BaseDialog.Prioritet priority) {
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment dialog = fm.findFragmentByTag(ProgressDialogFragment.TAG);

        if (dialog instanceof BaseDialog) {
            final BaseDialog f = (BaseDialog) dialog;
            // A null on either side closes the dialog unconditionally. Otherwise it closes only
            // when the requested value is at least the dialog's: requested 1 against shown 2 keeps
            // the dialog, while 2 against 2 closes it.
            if (priority == null || f.getPrioritet() == null) {
                f.dismissAllowingStateLoss();
            } else {
                final BaseDialog.Prioritet currPriority = f.getPrioritet();
                if (priority.getValue() >= currPriority.getValue()) {
                    f.dismissAllowingStateLoss();
                }
            }
        }
    }

    protected final void initActionbar(String title, boolean upBtn) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(upBtn);
            // The back-arrow indicator is set even when upBtn is false.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        }
    }

    protected final void removeActionbarShadow() {
        // setElevation is only called from Lollipop on, and only when an action bar exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
        }
    }

    /**
     * Активити, на которую происходит переход при принудительном
     * завершении; если null, состояние не сохраняется
     *
     * @return следующая активити
     */
    protected abstract <T extends AbstractLoginActivity> Class<T> getRedirectActivity();

}
