/*
 * Supplies the core about screen with this build's git hash and tasks-done filename from
 * BuildConfig, and names LoginActivity as its redirect target.
 */
package com.veldazo.driver.activities;

import com.veldazo.driver.BuildConfig;

import taxi.gps.client.core.activity.AbstractAboutActivity;

public class AboutActivity extends AbstractAboutActivity {

    @Override
    protected Class<LoginActivity> getRedirectActivity() {
        return LoginActivity.class;
    }

    @Override
    protected String getGitSha() {
        return BuildConfig.GIT_SHA;
    }

    @Override
    protected String getTaskDoneFilename() {
        return BuildConfig.FILENAME_TASKS_DONE;
    }
}
