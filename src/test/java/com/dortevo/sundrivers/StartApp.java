package com.dortevo.sundrivers;

import android.app.Activity;
import android.content.Intent;

import com.dortevo.sundrivers.Activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, as Android's launcher would: SplashActivity, then the screen it
 * opens, which is printed. Run by the README's start command (not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Launches the app and returns the screen it reaches. */
    public static Activity launch() {
        AppHost.backend();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(AppHost.context(), SplashActivity.class.getName());
        AppHost.launch(launcher);
        return AppHost.launch(AppHost.waitForStart());
    }

    @Test
    public void start() {
        System.out.println("The app reached " + launch().getClass().getSimpleName());
    }
}
