package com.ym.weltero.zmx.module.vehicle;

import com.ym.weltero.zmx.GlobalApplication;

/**
 * The app's GlobalApplication for tests that create it many times in one process: Picasso accepts
 * its process-wide instance once, so a later creation keeps the one an earlier test installed.
 */
public class VehicleTestApplication extends GlobalApplication {

    @Override
    public void initPicasso() {
        try {
            super.initPicasso();
        } catch (IllegalStateException alreadySet) {
            // Installed by an earlier test in this process.
        }
    }
}
