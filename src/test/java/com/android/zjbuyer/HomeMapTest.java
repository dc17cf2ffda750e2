/*
 * Tests of the home map. Both choosing a city in CitySelectActivity and choosing a product from
 * the search reload the company markers, which are compared by title. markerTitles lists the
 * titles in the order phone.markers returns them, so the expected lists are order-sensitive.
 */
package com.android.zjbuyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import com.amap.api.maps2d.model.Marker;
import com.android.zjbuyer.page.info.RecommCommpanyInfoDetailedActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class HomeMapTest extends AppTest {

    private List<String> markerTitles() {
        List<String> titles = new ArrayList<>();
        for (Marker marker : phone.markers()) titles.add(marker.getTitle());
        return titles;
    }

    @Test
    public void pickingACityReloadsItsCompanies() {
        // The current city starts as the seeded default. Picking another city updates both the
        // label and the markers.
        launchToMain().tap("hot_city_view");
        assertTrue(phone.activity() instanceof CitySelectActivity);
        assertEquals("厦门", phone.text("current_city_tv"));
        phone.tap("text:福州");
        assertEquals("福州", phone.text("hot_city_tv"));
        assertEquals(List.of("闽江卫浴", "榕城管件"), markerTitles());
    }

    @Test
    public void aCityWithoutCompaniesSaysSo() {
        launchToMain().tap("hot_city_view").tap("text:漳州");
        assertEquals("漳州", phone.text("hot_city_tv"));
        assertEquals("尚未该城市的数据，请选择其他城市", phone.lastToast());
    }

    @Test
    public void searchingAProductShowsTheCompaniesThatOfferIt() {
        // Hot products are listed before anything is typed. Choosing a matching row puts its name
        // in the search label and keeps only the companies that offer it.
        launchToMain().tap("user_product_search_tv");
        assertTrue(phone.shows("text:阀芯"));
        phone.type("schedule_search_text", "花");
        assertFalse(phone.shows("product_search_empty_view"));
        phone.row("product_search_list", 0);
        assertEquals("花洒", phone.text("user_product_search_tv"));
        assertEquals(List.of("鹭岛卫浴"), markerTitles());
    }

    @Test
    public void theSearchFollowsTheLatestText() {
        launchToMain().tap("user_product_search_tv");
        EditText text = (EditText) phone.find("schedule_search_text");
        // The text is set directly instead of through phone.type. Idling 300 ms of main-looper
        // time runs only the tasks due in that window before the text is cleared, and the test
        // then expects the empty view, not results for the older text.
        text.setText("花");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        text.setText("");
        phone.settle();
        assertTrue(phone.shows("product_search_empty_view"));
        // Two quick inputs in a row must end with no progress view and results for the last text
        // only, so the first row is the match for "马".
        phone.type("schedule_search_text", "花").type("schedule_search_text", "马");
        assertFalse(phone.shows("schedule_search_progress"));
        phone.row("product_search_list", 0);
        assertEquals("马桶", phone.text("user_product_search_tv"));
    }

    @Test
    public void aHotProductSearchesToo() {
        launchToMain().tap("user_product_search_tv").tap("text:马桶");
        assertEquals("马桶", phone.text("user_product_search_tv"));
        assertEquals(List.of("湖滨洁具"), markerTitles());
    }

    @Test
    public void aKeywordWithoutMatchFails() {
        // A keyword with no matches shows the failure toast and leaves the empty view visible.
        launchToMain().tap("user_product_search_tv").type("schedule_search_text", "电视");
        assertEquals("搜索数据失败!!!", phone.lastToast());
        assertTrue(phone.shows("product_search_empty_view"));
    }

    @Test
    public void recommendedCompaniesOpenFromThePopup() {
        launchToMain().tap("home_page_recomm_im");
        // Long company names are cut short and end in "..." in the popup.
        assertTrue(phone.shows("text:金榜五金机电..."));
        phone.tap("cancel_icon_im");
        assertTrue(phone.activity() instanceof HomePageActivity);
        phone.tap("home_page_recomm_im").row("company_recomm_list_lv", 0);
        assertTrue(phone.activity() instanceof RecommCommpanyInfoDetailedActivity);
        // The first recommended company is passed to the company page as the COMPANY_UID extra
        // "1".
        assertEquals("1", phone.activity().getIntent().getStringExtra("COMPANY_UID"));
    }

    @Test
    public void aCityWithoutRecommendationsShowsTheEmptyPopup() {
        launchToMain().tap("hot_city_view").tap("text:漳州").tap("home_page_recomm_im");
        assertTrue(phone.shows("empty_list_tip_view"));
    }
}
