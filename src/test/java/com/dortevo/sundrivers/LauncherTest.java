/*
 * Checks where the app's start routine leads under Robolectric. With no prior setup,
 * StartApp.launch() returns a RegisterActivity; once AppHost.registerSeedCustomer() has run, it
 * returns a MainActivity.
 */
package com.dortevo.sundrivers;

import static org.junit.Assert.assertEquals;

import com.dortevo.sundrivers.Activities.MainActivity;
import com.dortevo.sundrivers.Activities.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void freshInstallReachesRegistration() {
        assertEquals(RegisterActivity.class, StartApp.launch().getClass());
    }

    @Test
    public void registeredUserReachesHome() {
        AppHost.registerSeedCustomer();
        assertEquals(MainActivity.class, StartApp.launch().getClass());
    }
}
