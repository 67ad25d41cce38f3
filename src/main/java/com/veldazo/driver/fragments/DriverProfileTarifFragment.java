/*
 * Shows the current city's tariff values (city, out-of-city, reservation and waiting) in four
 * inputs that cannot be edited or focused. The values come from the application-wide city, not
 * from mProfile, so they change only when that city or its tariff changes. validate always
 * succeeds because nothing here can be edited.
 */
package com.veldazo.driver.fragments;

import android.text.InputType;
import android.view.View;

import com.veldazo.driver.R;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.data.City;
import taxi.gps.client.core.data.Tarif;
import taxi.gps.client.core.fragments.base.BaseProfileFragment;
import taxi.gps.client.core.widget.TextInput;

public class DriverProfileTarifFragment extends BaseProfileFragment {

    private TextInput mCityEt;
    private TextInput mOutCityEt;
    private TextInput mReservationEt;
    private TextInput mWaitingEt;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment__driver_profile_tarif;
    }

    @Override
    protected void bindViews(View v) {
        mCityEt = (TextInput) v.findViewById(R.id.fragment__driver_profile_tarif_city_et);
        // Each input gets a decimal number input type, but it is also disabled and unfocusable, so
        // the value is display-only.
        mCityEt.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mCityEt.setInputEnabled(false);
        mCityEt.setFocusable(false);

        mOutCityEt = (TextInput) v.findViewById(R.id.fragment__driver_profile_tarif_outcity_et);
        mOutCityEt.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mOutCityEt.setInputEnabled(false);
        mOutCityEt.setFocusable(false);

        mReservationEt = (TextInput) v.findViewById(R.id.fragment__driver_profile_tarif_reservation_et);
        mReservationEt.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mReservationEt.setInputEnabled(false);
        mReservationEt.setFocusable(false);

        mWaitingEt = (TextInput) v.findViewById(R.id.fragment__driver_profile_tarif_waiting_et);
        mWaitingEt.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mWaitingEt.setInputEnabled(false);
        mWaitingEt.setFocusable(false);
    }

    @Override
    protected void displayProfileInfo() {
        // The tariff is taken from AbstractApplication's current city; with no city or no tariff
        // the inputs keep their previous text.
        final City city = AbstractApplication.getApp().getCity();
        if (city != null && city.getTarif() != null) {
            final Tarif tarif = city.getTarif();
            if (tarif != null) {
                // String.valueOf renders each tariff value as text before it is shown.
                mCityEt.setText(String.valueOf(tarif.getCity()));
                mOutCityEt.setText(String.valueOf(tarif.getOutcity()));
                mReservationEt.setText(String.valueOf(tarif.getReservation()));
                mWaitingEt.setText(String.valueOf(tarif.getWait()));
            }
        }
    }

    /**
     * There is nothing to check, since every field is read-only.
     */
    @Override
    public boolean validate() {
        return true;
    }
}
