/*
 * Tests of app start. The first launch has no versionCode preference, so it stores the geocoded
 * city, the position and that city's companies, then shows the guide. A later launch restores the
 * saved login. A launch with no network and no server still reaches home using what an earlier
 * launch stored.
 */
package com.android.zjbuyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.zjbuyer.business.BusinessController;
import com.android.zjbuyer.pagemodel.PageSessionCache;
import device.DeviceGeocoder;
import device.Phone;
import org.junit.Test;

public class LaunchTest extends AppTest {

    @Test
    public void firstLaunchLoadsTheLocatedCityThenShowsTheGuide() {
        // The geocoder's name ends in "市", but the city model keeps it without the suffix: "福州市"
        // becomes "福州".
        DeviceGeocoder.city = "福州市";
        Phone.setLocation(26.08, 119.30);
        phone.launch();
        assertTrue(phone.activity() instanceof UserGuidanceActivity);
        assertEquals("福州", BusinessController.getCurrentCityModel().cityName);
        assertEquals("26.08", BusinessController.getMyPositionModel().latitude);
        assertEquals("闽江卫浴", PageSessionCache.getInstance().getGlobleMainPageModelSessionCache().companies.get(0).name);
    }

    @Test
    public void laterLaunchRestoresTheLoginAndOpensTheMainScreen() {
        loginAs("13900000021", "buy123").back().tap("text:确定");
        assertTrue(phone.closed());
        // Clearing the static fields makes the relaunch behave like a new process, so the user can
        // only come from the stored login. launchToMain is not needed because versionCode was
        // written by the login above.
        forgetSession();
        phone.launch();
        assertTrue(phone.activity() instanceof HomePageActivity);
        assertEquals("21", BusinessController.getUserAcountInfo().uid);
        assertEquals(R.drawable.buyer_head_icon, headIcon());
        assertEquals("厦门", phone.text("hot_city_tv"));
    }

    @Test
    public void withoutNetworkTheSplashStillLeavesWithWhatTheDatabaseHolds() {
        launchToMain();
        assertNotNull(PageSessionCache.getInstance().getGlobleMainPageModelSessionCache());
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network and a stopped server mean the five markers can only come from data
        // stored by the first launch.
        shadowOf(cm).setActiveNetworkInfo(null);
        backend.stop();
        Phone again = new Phone().launch();
        assertTrue(again.activity() instanceof HomePageActivity);
        assertEquals(5, again.markers().size());
    }
}
