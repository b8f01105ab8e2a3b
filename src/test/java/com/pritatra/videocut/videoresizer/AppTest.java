/*
 * Checks that after startup the shared RemoteConfigs holds a config serving the bundled defaults
 * for the rate countries and both subscription product ids.
 */
package com.pritatra.videocut.videoresizer;

import static org.junit.Assert.assertEquals;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pritatra.videocut.videoresizer.sub.RemoteConfigs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void startUpServesTheBundledRemoteConfigDefaults() {
        // Runs pending main-thread work before the config is read.
        Device.idle();
        FirebaseRemoteConfig config = RemoteConfigs.getInstance().getConfig();
        assertEquals("pk,bd,ng", config.getString("countryRate"));
        assertEquals(Device.FREE, config.getString("free"));
        assertEquals(Device.PAID, config.getString("paid"));
    }
}
