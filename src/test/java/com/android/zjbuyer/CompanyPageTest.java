/*
 * Tests of the public company page, opened by tapping a map marker with phone.marker(title) or
 * from the recommendations popup. Visitors see a masked phone number and cannot call or favourite.
 * Logged-in buyer 21 can do both, and favourites are stored as "buyer uid|company uid". Further
 * tests cover navigation, comments and the detail screens, which open read-only for someone other
 * than the owner.
 */
package com.android.zjbuyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.zjbuyer.navi.SimpleNaviActivity;
import com.android.zjbuyer.page.info.CommpanyCertificateActivity;
import com.android.zjbuyer.page.info.CommpanyMainBusinessActivity;
import com.android.zjbuyer.page.info.CommpanyPartnerActivity;
import com.android.zjbuyer.page.info.CommpanyProductList;
import com.android.zjbuyer.page.info.CompanyInfoModifyActivity;
import com.android.zjbuyer.page.info.RecommCompanyCommentListActivity;
import org.junit.Test;

public class CompanyPageTest extends AppTest {

    @Test
    public void aVisitorSeesTheCompanyWithItsPhoneMasked() {
        // A visitor sees only the first three digits followed by six asterisks, for example
        // 13800000001 becomes "138******".
        launchToMain().marker("鹭岛卫浴");
        assertEquals("鹭岛卫浴", summary("commpany_name_view"));
        assertEquals("138******", summary("commpany_phone_view"));
        assertEquals("厦门市思明区湖滨南路1号", summary("commpany_location_navigation_view"));
        phone.tap("commpany_phone_view");
        assertEquals("您尚未通过认证，无法拨打电话", phone.lastToast());
        phone.tap("top_bar_right_btn");
        assertEquals("收藏失败，请登录", phone.lastToast());
    }

    @Test
    public void aCompanyTheServerNoLongerHoldsFailsVisibly() {
        launchToMain();
        // The company is removed after the map is loaded but before its marker is tapped, so only
        // the detail fetch fails.
        backend.companies.remove("1");
        phone.marker("鹭岛卫浴");
        assertEquals("获取公司详情失败", phone.lastToast());
        assertFalse(phone.shows("requstingWaitView"));
    }

    @Test
    public void aCertifiedBuyerSeesThePhoneCallsAndFavourites() {
        loginAs("13900000021", "buy123").marker("鹭岛卫浴");
        assertEquals("13800000001", summary("commpany_phone_view"));
        phone.tap("commpany_phone_view");
        Intent call = phone.outsideIntents().get(0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());
        phone.tap("top_bar_right_btn");
        assertEquals("收藏成功", phone.lastToast());
        // Buyer "21" favouriting company "1" is stored under the key "21|1".
        assertTrue(backend.favorites.contains("21|1"));
    }

    @Test
    public void theAddressNavigatesFromTheDeviceToTheCompany() {
        launchToMain().marker("鹭岛卫浴").tap("commpany_location_navigation_view");
        assertTrue(phone.activity() instanceof SimpleNaviActivity);
        // Both ends are shown as "latitude,longitude". The end is the company's position.
        assertEquals("24.479834,118.089425", phone.text("gps_start_position_textview"));
        assertEquals("24.477195,118.104497", phone.text("gps_end_position_textview"));
    }

    @Test
    public void aCompanyWithoutCoordinatesCannotBeNavigatedTo() {
        // The third row (index 2) of the recommendations popup is the company without coordinates.
        // It is reached from the popup, not a marker.
        launchToMain().tap("home_page_recomm_im").row("company_recomm_list_lv", 2);
        assertEquals("同安建材", summary("commpany_name_view"));
        phone.tap("commpany_location_navigation_view");
        assertEquals("目的地经纬度有误，导航失败", phone.lastToast());
    }

    @Test
    public void commentsAreListedAndALoggedInBuyerAddsOne() {
        loginAs("13900000021", "buy123").marker("鹭岛卫浴").tap("commpany_comments_view");
        assertTrue(phone.activity() instanceof RecommCompanyCommentListActivity);
        assertEquals("李四", phone.text("comment_name"));
        assertEquals("质量不错，发货快。", phone.text("comment_comment"));
        // Sending an empty comment is refused with a toast. The later reopen shows the new
        // comment, so the list is loaded again each time it opens.
        phone.tap("comment_input_tv");
        assertEquals("请输入评论内容", phone.lastToast());
        phone.type("comment_input_et", "价格实惠").tap("comment_input_tv");
        assertEquals("提交评论成功", phone.lastToast());
        phone.tap("commpany_comments_view");
        assertTrue(phone.shows("text:价格实惠"));
    }

    @Test
    public void theCompanyDetailsOpenReadOnly() {
        // A visitor gets the same editor screens as the owner but read-only. The text field is
        // disabled, there is no add bar for businesses or partners, tapping a business raises no
        // delete dialog, and the product list has no add button.
        launchToMain().marker("鹭岛卫浴").tap("commpany_intro_view");
        assertTrue(phone.activity() instanceof CompanyInfoModifyActivity);
        assertEquals("专业生产水龙头与花洒。", phone.text("user_info_modify_et"));
        assertFalse(phone.find("user_info_modify_et").isEnabled());
        phone.back().tap("commpany_buz_intro_view");
        assertTrue(phone.activity() instanceof CommpanyMainBusinessActivity);
        assertTrue(phone.shows("text:水龙头") && phone.shows("text:花洒"));
        assertFalse(phone.shows("schedule_add_poi_top_layout"));
        phone.tap("text:花洒");
        assertFalse(phone.shows("alertTitle"));
        phone.back().tap("commpany_partner_view");
        assertTrue(phone.activity() instanceof CommpanyPartnerActivity);
        assertEquals("金榜五金", phone.text("partner_tv"));
        assertFalse(phone.shows("add_partner_tv"));
        phone.back().tap("commpany_product_list_view");
        assertTrue(phone.activity() instanceof CommpanyProductList);
        assertEquals("水龙头C36", phone.text("p_model_tv"));
        assertEquals("318", phone.text("p_price_tv"));
        assertFalse(phone.shows("top_bar_right_btn"));
    }

    @Test
    public void certificatesShowTheirPicturesAndOneOpensFullScreen() {
        launchToMain().marker("鹭岛卫浴").tap("commpany_level_view");
        assertTrue(phone.activity() instanceof CommpanyCertificateActivity);
        assertFalse(phone.shows("empty_list"));
        // Tapping the first certificate opens it full screen as feed_image, and back returns to
        // the certificate list.
        phone.tap("add_certificate_im_1");
        assertTrue(phone.shows("feed_image"));
        phone.back();
        assertTrue(phone.shows("add_certificate_im_1"));
    }
}
