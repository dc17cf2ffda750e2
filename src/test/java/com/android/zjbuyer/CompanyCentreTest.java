/*
 * Tests of a company account's own centre. profile logs a seeded company in with the password
 * abc123 and opens its detail page, where each row opens an editor that saves to
 * backend.companies. company() reads the live record of company "1" (account 13800000001), so
 * checks see what the server stored. Picture tests pick UNKNOWN_PICTURE first and then PICTURE, so
 * the unresolvable pick is exercised before the successful upload.
 */
package com.android.zjbuyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import backend.Backend;
import com.android.zjbuyer.page.info.CommentMeListActivity;
import com.android.zjbuyer.page.info.CommpanyInfoDetailedActivity;
import com.android.zjbuyer.page.info.CommpanyProductList;
import com.android.zjbuyer.page.info.PurchaserInfoDetailedActivityForFaved;
import com.android.zjbuyer.page.productedit.ProdcutInfoAddActivity;
import device.Phone;
import java.io.File;
import java.util.List;
import org.junit.Test;

public class CompanyCentreTest extends AppTest {

    private Phone profile(String mobilephone) {
        return loginAs(mobilephone, "abc123").tap("login_user_view").tap("buyer_info_bar_view");
    }

    /**
     * The record is looked up on every call, so assertions made after a save see the updated
     * object.
     */
    private Backend.Company company() {
        return backend.companies.get("1");
    }

    private static final File PICTURE = new File("stubs/server/images/cert1.png");
    /** A gallery's address that the device's media store holds no row for. */
    private static final Uri UNKNOWN_PICTURE = Uri.parse("content://media/external/images/media/7");

    @Test
    public void theProfileIsEdited() {
        profile("13800000001");
        assertTrue(phone.activity() instanceof CommpanyInfoDetailedActivity);
        assertEquals("13800000001", summary("commpany_phone_view"));
        phone.tap("commpany_name_view").type("user_info_modify_et", "鹭岛卫浴集团").tap("top_bar_right_btn");
        assertEquals("更新企业信息成功", phone.lastToast());
        assertEquals("鹭岛卫浴集团", summary("commpany_name_view"));
        phone.tap("commpany_location_navigation_view").type("user_info_modify_et", "厦门市湖里区").tap("top_bar_right_btn");
        assertEquals("厦门市湖里区", summary("commpany_location_navigation_view"));
        // The Backend field is spelled addtress, and it receives the location row's edit.
        assertEquals("鹭岛卫浴集团", company().name);
        assertEquals("厦门市湖里区", company().addtress);
    }

    @Test
    public void aCompanyWithoutAnIntroductionOrMoreBusinessesEditsThem() {
        // Company 7 has no introduction, so the editor shows a bracketed placeholder as its text.
        // Saving it unchanged stores an empty string, not the placeholder.
        profile("13800000007").tap("commpany_intro_view");
        assertEquals("[修改公司介绍]", phone.text("user_info_modify_et"));
        phone.tap("top_bar_right_btn");
        assertEquals("", backend.companies.get("7").introduce);
        // Confirming the tapped business removes it from company 7's list right away.
        phone.back().tap("commpany_buz_intro_view").tap("text:软管").tap("text:确定");
        assertFalse(phone.shows("text:软管"));
    }

    @Test
    public void aProfileTheServerDoesNotHoldFailsVisibly() {
        loginAs("13800000001", "abc123").tap("login_user_view");
        // The company is removed after login, so only the profile fetch fails.
        backend.companies.remove("1");
        phone.tap("buyer_info_bar_view");
        assertEquals("获取公司详情失败", phone.lastToast());
        assertFalse(phone.shows("requstingWaitView"));
    }

    @Test
    public void mainBusinessesAreAddedDeletedAndSaved() {
        // The added business reaches the server only with the save, while a confirmed delete
        // applies at once. After deleting, mainBusinessType is ["1"]. After saving, it is ["1",
        // "9"], with "9" being the business added here.
        profile("13800000001").tap("commpany_buz_intro_view").type("schedule_search_text", "阀芯").tap("schedule_search_add");
        phone.tap("text:花洒");
        assertEquals("确认删除该业务吗？", phone.text("alertTitle"));
        phone.tap("text:确定");
        assertEquals("删除成功", phone.lastToast());
        assertEquals(List.of("1"), company().mainBusinessType);
        phone.tap("top_bar_right_btn");
        assertEquals("更新企业信息成功", phone.lastToast());
        assertEquals(List.of("1", "9"), company().mainBusinessType);
        phone.tap("commpany_buz_intro_view");
        assertTrue(phone.shows("text:阀芯") && !phone.shows("text:花洒"));
    }

    @Test
    public void aPickedCertificateIsUploadedShownAndSaved() {
        profile("13800000001").tap("commpany_level_view").tap("add_pic_btn");
        assertEquals(Intent.ACTION_PICK, phone.outsideIntents().get(0).getAction());
        new File("mnt/sdcard/certi_pic.png").delete(); // no picture left from an earlier pick
        // Only the second pick, from PICTURE, leads to the upload toast and a second certificate
        // slot, add_certificate_im_2.
        phone.pick(UNKNOWN_PICTURE).tap("add_pic_btn").pick(PICTURE);
        assertEquals("上传图片成功", phone.lastToast());
        assertTrue(phone.shows("add_certificate_im_2"));
        phone.tap("top_bar_right_btn");
        // The seeded certificate plus the upload make two pics, and the new picture's key (index
        // 1) must exist in backend.images.
        assertEquals(2, company().pics.size());
        assertTrue(backend.images.containsKey(company().pics.get(1)));
    }

    @Test
    public void partnersAreAddedAndSaved() {
        // The new partner appears on screen first but reaches the server only when
        // top_bar_right_btn saves it, after the seeded partner at index 1.
        profile("13800000001").tap("commpany_partner_view").type("add_partner_et", "闽江卫浴").tap("add_partner_tv");
        assertTrue(phone.shows("text:闽江卫浴"));
        phone.tap("top_bar_right_btn");
        assertEquals("更新企业信息成功", phone.lastToast());
        assertEquals("闽江卫浴", company().partner.get(1).get("name"));
        phone.tap("commpany_partner_view");
        assertTrue(phone.shows("text:金榜五金") && phone.shows("text:闽江卫浴"));
    }

    @Test
    public void productsAreListedAddedWithAPictureAndOpenedForEditing() {
        profile("13800000001").tap("commpany_product_list_view");
        assertTrue(phone.activity() instanceof CommpanyProductList);
        phone.tap("top_bar_right_btn");
        assertEquals("添加产品", phone.text("top_bar_tv"));
        phone.tap("add_p_img_im").pick(UNKNOWN_PICTURE).tap("add_p_img_im").pick(PICTURE);
        // Saving with only the model filled is refused with the incomplete-information toast. The
        // other three fields are then filled in and the product is saved.
        phone.type("add_p_model_et", "花洒H8").tap("top_bar_right_btn");
        assertEquals("上传产品信息失败,请输入完整信息", phone.lastToast());
        phone.type("add_p_standard_et", "DN15").type("add_p_material_et", "不锈钢").type("add_p_price_et", "99").tap("top_bar_right_btn");
        assertTrue(phone.activity() instanceof CommpanyProductList);
        assertTrue(phone.shows("text:花洒H8"));
        // The new product is the second in the company's list, and its "pic" value must be a key
        // of an uploaded image.
        assertTrue(backend.images.containsKey(company().products.get(1).get("pic")));
        // Tapping a listed product reopens the add screen in edit mode with its saved values, for
        // example the price "99".
        phone.tap("text:花洒H8");
        assertTrue(phone.activity() instanceof ProdcutInfoAddActivity);
        assertEquals("修改产品", phone.text("top_bar_tv"));
        assertEquals("99", phone.text("add_p_price_et"));
    }

    @Test
    public void buyersWhoFavouritedTheCompanyOpenAndCanBeCalled() {
        // For a company account, the favourites item lists the buyers who favourited it, under its
        // own title.
        loginAs("13800000002", "abc123").tap("login_user_view").tap("buyer_info_item_my_fav");
        assertEquals("收藏我的", phone.text("top_bar_tv"));
        phone.row("buyer_list_lv", 0);
        assertTrue(phone.activity() instanceof PurchaserInfoDetailedActivityForFaved);
        assertEquals("张三", summary("buyer_info_nickname_view"));
        phone.tap("buyer_info_phone_view");
        // Only the tel: data is checked here, carrying the buyer's number.
        assertEquals("tel:13900000021", phone.outsideIntents().get(0).getDataString());
        phone.back().back();
        // Two backs lead from the buyer's page through the list to the centre, which shows the
        // company's name.
        assertEquals("金榜五金机电设备有限公司", phone.text("login_user_name_tv"));
    }

    @Test
    public void commentsOnTheCompanyAreListed() {
        // For a company account, the comment item opens comments written about the company.
        loginAs("13800000001", "abc123").tap("login_user_view").tap("buyer_info_item_my_comment");
        assertTrue(phone.activity() instanceof CommentMeListActivity);
        assertEquals("李四", phone.text("comment_name"));
        assertEquals("质量不错，发货快。", phone.text("comment_comment"));
    }

    @Test
    public void theCompanyLogsOut() {
        profile("13800000001").tap("logout_btn");
        assertTrue(phone.activity() instanceof HomePageActivity);
        assertEquals("登录", phone.text("login_user_tv"));
    }
}
