package com.veldazo.driver.data;

import taxi.gps.client.core.data.AbstractTaxiData;

public class DriverAccountData extends AbstractTaxiData {

    /**
     * Singleton instance of DriverAccountData, returned by getINSTANCE.
     */
    private static DriverAccountData INSTANCE = new DriverAccountData();

    /**
     * Returns the one instance created when the class loads, so every caller gets the same object.
     */
    public static DriverAccountData getINSTANCE() {
        return INSTANCE;
    }

    /**
     * Private constructor because singleton
     */
    private DriverAccountData() {
    }

}
