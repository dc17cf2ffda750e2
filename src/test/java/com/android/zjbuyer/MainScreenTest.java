/*
 * Tests of the guide and the home screen. A plain launch shows the guide, and launchToMain skips
 * it. Home shows the city label, the login view, one marker per seeded company, the buyers tab and
 * a confirmation before closing.
 */
package com.android.zjbuyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.android.zjbuyer.page.info.RecommCommpanyInfoDetailedActivity;
import org.junit.Test;

public class MainScreenTest extends AppTest {

    @Test
    public void guideShowsThreePagesAndALeftFlingOnTheLastOpensTheMainScreen() {
        phone.launch();
        assertEquals(3, ((ViewGroup) phone.find("viewGroup")).getChildCount());
        // The guide has three pages, so two left swipes only move between pages. A third swipe on
        // the last page opens HomePageActivity.
        phone.swipe("left").swipe("left");
        assertTrue(phone.activity() instanceof UserGuidanceActivity);
        phone.swipe("left");
        assertTrue(phone.activity() instanceof HomePageActivity);
    }

    @Test
    public void homeShowsTheCityCompaniesAndAMarkerOpensItsCompany() {
        launchToMain();
        assertEquals("厦门", phone.text("hot_city_tv"));
        assertEquals("登录", phone.text("login_user_tv"));
        assertEquals(5, phone.markers().size());
        // the pins' pictures come from the map's assets, packaged with the app
        assertNotNull(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        // Markers are found by title, and this one opens company "2".
        phone.marker("金榜五金机电设备有限公司");
        assertTrue(phone.activity() instanceof RecommCommpanyInfoDetailedActivity);
        assertEquals("2", phone.activity().getIntent().getStringExtra("COMPANY_UID"));
    }

    @Test
    public void backOnHomeAsksBeforeClosing() {
        launchToMain().back();
        assertEquals("确认退出吗？", phone.text("alertTitle"));
        // "返回" dismisses the dialog without closing. The second back followed by "确定" closes the
        // app.
        phone.tap("text:返回");
        assertFalse(phone.closed());
        phone.back().tap("text:确定");
        assertTrue(phone.closed());
    }

    @Test
    public void buyersTabListsTheCityBuyersAndARowCallsThatBuyer() {
        launchToMain().tap("radio_button1");
        assertTrue(phone.activity() instanceof BuyerListActivity);
        assertEquals("张三", phone.text("buyer_name_id"));
        // The second row (index 1) calls the second seeded buyer directly with ACTION_CALL.
        phone.row("buyer_list_lv", 1);
        Intent call = phone.outsideIntents().get(0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000022", call.getDataString());
    }

    @Test
    public void aCityWithoutBuyersShowsTheEmptyListAndTheFailure() {
        // The city can only be changed from the map tab, so the test goes back to radio_button0,
        // picks a city that has no buyers, and then opens the buyers tab again.
        launchToMain().tap("radio_button1").tap("radio_button0").tap("hot_city_view").tap("text:泉州");
        phone.tap("radio_button1");
        assertFalse(phone.shows("text:张三"));
        assertTrue(phone.shows("empty_list_tip_view"));
        assertEquals("拉取数据数据失败!!!", phone.lastToast());
    }
}
