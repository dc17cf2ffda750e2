package com.android.zjbuyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.zjbuyer.business.BusinessController;
import com.android.zjbuyer.page.account.UserAcountInfo;
import com.android.zjbuyer.pagemodel.PageSessionCache;
import com.lidroid.xutils.DbUtils;
import device.DeviceGeocoder;
import device.Phone;
import org.junit.Test;

public class LaunchTest extends AppTest {

    @Test
    public void firstLaunchLoadsTheLocatedCityThenShowsTheGuide() {
        DeviceGeocoder.city = "福州市";
        Phone.setLocation(26.08, 119.30);
        phone.launch();
        assertTrue(phone.activity() instanceof UserGuidanceActivity);
        assertEquals("福州", BusinessController.getCurrentCityModel().cityName);
        assertEquals("26.08", BusinessController.getMyPositionModel().latitude);
        assertEquals("闽江卫浴", PageSessionCache.getInstance().getGlobleMainPageModelSessionCache().companies.get(0).name);
    }

    @Test
    public void laterLaunchRestoresTheLoginAndOpensTheMainScreen() throws Exception {
        UserAcountInfo saved = new UserAcountInfo();
        saved.id = "21";
        saved.uid = "21";
        saved.type = "2";
        DbUtils.create(context()).saveOrUpdate(saved);
        launchToMain();
        assertTrue(phone.activity() instanceof HomePageActivity);
        assertEquals("21", BusinessController.getUserAcountInfo().uid);
        assertEquals("厦门", phone.text("hot_city_tv"));
    }

    @Test
    public void withoutNetworkTheSplashStillLeavesWithWhatTheDatabaseHolds() {
        launchToMain();
        assertNotNull(PageSessionCache.getInstance().getGlobleMainPageModelSessionCache());
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        backend.stop();
        Phone again = new Phone().launch();
        assertTrue(again.activity() instanceof HomePageActivity);
        assertEquals(5, again.markers().size());
    }
}
