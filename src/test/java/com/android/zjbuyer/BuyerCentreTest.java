/*
 * Tests of a buyer's own centre. centre logs a seeded buyer in with the password buy123 and opens
 * the centre from the home screen. The tests then check the screens and toasts, the Backend's
 * users, favorites, smsCodes and feedback collections, and, on logout, the local DbUtils store.
 * Account 13900000021 is uid "21" and account 13900000022 is uid "22" in the Backend maps.
 */
package com.android.zjbuyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.zjbuyer.business.BusinessController;
import com.android.zjbuyer.page.account.GetPwdActivity;
import com.android.zjbuyer.page.account.UserAcountInfo;
import com.android.zjbuyer.page.info.AboutActivity;
import com.android.zjbuyer.page.info.MeOfCommentListActivity;
import com.android.zjbuyer.page.info.MyFavoriteCommpanyActivity;
import com.android.zjbuyer.page.info.PurchaserInfoDetailedActivity;
import com.android.zjbuyer.page.info.PurchaserInfoModifyActivity;
import com.android.zjbuyer.page.info.RecommCommpanyInfoDetailedActivity;
import com.android.zjbuyer.page.info.UserInfoActivity;
import com.lidroid.xutils.DbUtils;
import device.Phone;
import org.junit.Test;

public class BuyerCentreTest extends AppTest {

    /**
     * Once logged in, tapping login_user_view a second time opens the centre (UserInfoActivity)
     * instead of the login view.
     */
    private Phone centre(String mobilephone) {
        return loginAs(mobilephone, "buy123").tap("login_user_view");
    }

    @Test
    public void theUserCentreShowsTheBuyer() {
        centre("13900000021");
        assertTrue(phone.activity() instanceof UserInfoActivity);
        assertEquals("张三", phone.text("login_user_name_tv"));
        assertEquals("我的收藏", phone.text("buyer_info_item_my_fav"));
        assertEquals("我的点评", phone.text("buyer_info_item_my_comment"));
    }

    @Test
    public void aProfileTheServerDoesNotHoldFailsVisibly() {
        centre("13900000021");
        // The user is removed only after the centre is open, so the login succeeded and only the
        // later detail fetch fails. The test expects an error toast and the waiting view to be
        // hidden again.
        backend.users.remove("21");
        phone.tap("buyer_info_bar_view");
        assertEquals("获取用户详情失败", phone.lastToast());
        assertFalse(phone.shows("requstingWaitView"));
    }

    @Test
    public void theProfileIsEditedOnTheServer() {
        centre("13900000021").tap("buyer_info_bar_view");
        assertTrue(phone.activity() instanceof PurchaserInfoDetailedActivity);
        assertEquals("张三", summary("buyer_info_nickname_view"));
        assertEquals("男", summary("buyer_info_gender_view"));
        // The nickname is saved empty first. The modify screen stays open, and the test only
        // checks that the last toast is not the empty-input message.
        phone.tap("buyer_info_nickname_view").type("user_info_modify_et", "").tap("top_bar_right_btn");
        assertTrue(phone.activity() instanceof PurchaserInfoModifyActivity);
        assertNotEquals("输入的内容不能为空", phone.lastToast());
        phone.type("user_info_modify_et", "张三丰").tap("top_bar_right_btn");
        assertEquals("张三丰", summary("buyer_info_nickname_view"));
        phone.tap("buyer_info_gender_view").tap("text:女").tap("text:确定");
        assertEquals("女", summary("buyer_info_gender_view"));
        // Going back twice and reopening the detail page makes the final checks read values
        // reloaded from the server rather than the screen that was just edited.
        phone.back().back().tap("login_user_view").tap("buyer_info_bar_view");
        assertEquals("张三丰", summary("buyer_info_nickname_view"));
        assertEquals("女", summary("buyer_info_gender_view"));
    }

    @Test
    public void certificationIsAppliedForOnce() {
        // The second application from the same account gets a different toast, so the Backend
        // remembers a pending application per user.
        centre("13900000022").tap("buyer_info_bar_view").tap("buyer_info_auth_view").tap("text:确定");
        assertEquals("发送申请成功，请等待审核", phone.lastToast());
        phone.tap("buyer_info_auth_view").tap("text:确定");
        assertEquals("已提交过申请，请等待审核", phone.lastToast());
    }

    @Test
    public void thePasswordRowChangesThePassword() {
        centre("13900000022").tap("buyer_info_bar_view").tap("buyer_info_modif_pwd_view");
        assertTrue(phone.activity() instanceof GetPwdActivity);
        assertEquals("修改密码", phone.text("top_bar_tv"));
        // The SMS code is read from backend.smsCodes by phone number, so getpwd_phone_code_btn
        // must be tapped before the code is read in the same chain.
        phone.type("getpwd_phone_number", "13900000022").tap("getpwd_phone_code_btn")
                .type("getpwd_phone_code", backend.smsCodes.get("13900000022")).type("reset_pwd1", "newpw2").type("reset_pwd3", "newpw2").tap("getpwdBtn");
        // The mobile number stays unchanged and only the password is replaced in the Backend's
        // record for uid "22".
        assertEquals("13900000022", backend.users.get("22").mobilephone);
        assertEquals("newpw2", backend.users.get("22").password);
    }

    @Test
    public void favouritesListTheCompaniesAndOneIsRemovedFromItsPage() {
        centre("13900000021").tap("buyer_info_item_my_fav");
        assertTrue(phone.activity() instanceof MyFavoriteCommpanyActivity);
        // The first favourite of buyer 21 is company "2", which is why the removal is checked
        // against the favorites key "21|2" (buyer uid, then company uid).
        phone.row("buyer_list_lv", 0);
        assertTrue(phone.activity() instanceof RecommCommpanyInfoDetailedActivity);
        assertEquals("金榜五金机电设备有限公司", summary("commpany_name_view"));
        phone.tap("top_bar_right_btn");
        assertEquals("取消收藏成功", phone.lastToast());
        assertFalse(backend.favorites.contains("21|2"));
        // After the favourite is removed, the company page closes back to the favourites list.
        assertTrue(phone.activity() instanceof MyFavoriteCommpanyActivity);
    }

    @Test
    public void myCommentsAreGroupedByCompany() {
        centre("13900000022").tap("buyer_info_item_my_comment");
        assertTrue(phone.activity() instanceof MeOfCommentListActivity);
        // In the buyer's own comment list, comment_name holds the company name, not the
        // commenter's.
        assertEquals("鹭岛卫浴", phone.text("comment_name"));
        assertTrue(phone.shows("text:质量不错，发货快。"));
    }

    @Test
    public void feedbackNeedsTextAndAValidEmail() {
        // Submitting with no text is refused first. Then an address with nothing after "@" is
        // refused, and only a full address is sent.
        centre("13900000021").tap("buyer_info_item_feeds_tv").tap("top_bar_right_btn");
        assertEquals("请输入反馈内容", phone.lastToast());
        phone.type("user_feeds_et", "地图很好用").type("user_feeds_email", "zhang@").tap("top_bar_right_btn");
        assertEquals("请输入正确的邮箱", phone.lastToast());
        phone.type("user_feeds_email", "zhang@example.com").tap("top_bar_right_btn");
        assertEquals("提交反馈成功", phone.lastToast());
        // Each submission is stored in backend.feedback as a map, and the text is under "content".
        assertEquals("地图很好用", backend.feedback.get(0).get("content"));
    }

    @Test
    public void aboutSharesTheAppThroughTheShareSheet() {
        centre("13900000021").tap("buyer_info_item_about_tv");
        assertTrue(phone.activity() instanceof AboutActivity);
        // Sharing through friend_im toasts success, and btn_cancel closes the sheet, which the
        // final shows check confirms.
        phone.tap("share_item_view").tap("friend_im");
        assertEquals("分享成功", phone.lastToast());
        phone.tap("share_item_view").tap("btn_cancel");
        assertFalse(phone.shows("btn_cancel"));
    }

    @Test
    public void loggingOutForgetsTheAccount() throws Exception {
        // Logout must clear the account in two places: the in-memory BusinessController field and
        // the UserAcountInfo row kept through DbUtils. Otherwise a later launch would restore it.
        centre("13900000021").tap("buyer_info_bar_view").tap("logout_btn");
        assertTrue(phone.activity() instanceof HomePageActivity);
        assertEquals("登录", phone.text("login_user_tv"));
        assertNull(BusinessController.getUserAcountInfo());
        assertNull(DbUtils.create(context()).findFirst(UserAcountInfo.class));
    }
}
