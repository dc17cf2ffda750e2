/*
 * Drives the account screens through a phone object, typing and tapping by view id or by visible
 * text. Results are checked in toasts, the current activity, the session in BusinessController,
 * the local database and the backend's records. Each test starts from the main screen and opens
 * the login page from there. SMS codes are read from backend.smsCodes rather than typed in.
 */
package com.android.zjbuyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.android.zjbuyer.business.BusinessController;
import com.android.zjbuyer.page.account.GetPwdActivity;
import com.android.zjbuyer.page.account.LoginActivity;
import com.android.zjbuyer.page.account.RegisterActivity;
import com.android.zjbuyer.page.account.RegisterActivityForCompany;
import com.android.zjbuyer.page.account.UserAcountInfo;
import com.lidroid.xutils.DbUtils;
import device.Phone;
import org.junit.Test;

public class AccountsTest extends AppTest {

    /**
     * Fills both login fields and taps the button; returning the Phone lets a test chain further
     * steps.
     */
    private Phone login(String mobilephone, String password) {
        return phone.type("login_input_username", mobilephone).type("login_input_password", password).tap("loginBtn");
    }

    @Test
    public void loggingInSavesTheAccountAndShowsTheHeadIcon() throws Exception {
        launchToMain().tap("login_user_view");
        login("13900000021", "buy123");
        assertTrue(phone.activity() instanceof HomePageActivity);
        assertEquals(R.drawable.buyer_head_icon, headIcon());
        // A successful login both stores the account row in the database and fetches the user's
        // detail into the session.
        assertEquals("21", DbUtils.create(context()).findFirst(UserAcountInfo.class).uid);
        assertEquals("张三", new org.json.JSONObject(BusinessController.getmUserDetailedPageBean().data).getString("name"));
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldDoesNotLogIn() {
        launchToMain().tap("login_user_view");
        // The three failures are tried in turn on one screen; each shows its own toast and none
        // logs in, so the session stays null.
        login("13900000021", "wrong1");
        assertEquals("登录失败", phone.lastToast());
        login("", "buy123");
        assertEquals("请输入手机号", phone.lastToast());
        login("13900000021", "");
        assertEquals("请输入密码", phone.lastToast());
        assertTrue(phone.activity() instanceof LoginActivity);
        assertNull(BusinessController.getUserAcountInfo());
    }

    @Test
    public void aBuyerRegistersWithTheSmsCodeAndIsLoggedIn() {
        launchToMain().tap("login_user_view").tap("rigster_tv");
        phone.type("register_phone_number", "13700000001").tap("register_phone_code_btn");
        assertEquals("[验证码]", phone.text("register_phone_code")); // empty, its hint shown
        // The code the backend sent to this number; the button then shows a countdown.
        String code = backend.smsCodes.get("13700000001");
        assertTrue(phone.text("register_phone_code_btn").endsWith("秒后重新获取"));
        // Each step corrects one field and hits the next rejection: a 5-digit code, a 3-letter
        // password, then a confirmation that differs.
        phone.type("register_phone_code", "12345").tap("registerBtn");
        assertEquals("验证码为6位数字", phone.lastToast());
        phone.type("register_phone_code", code).type("password_et", "abc").tap("registerBtn");
        assertEquals("密码为6-20位字母或数字", phone.lastToast());
        phone.type("password_et", "abc123").type("confirmpwd_et", "abc124").tap("registerBtn");
        assertEquals("再次确认密码有误，请重新输入", phone.lastToast());
        phone.type("confirmpwd_et", "abc123").type("nickname_et", "赵六").type("requriment_et", "马桶")
                .type("position_et", "采购").type("commpany_name_et", "赵记").tap("registerBtn");
        // Registration asks whether to log in now; confirming lands on the home page as a buyer,
        // type "2".
        assertEquals("注册成功，是否立即登录？", phone.text("dialog_content_text"));
        phone.tap("sureBtn");
        assertTrue(phone.activity() instanceof HomePageActivity);
        assertEquals("2", BusinessController.getUserAcountInfo().type);
        assertEquals(R.drawable.buyer_head_icon, headIcon());
    }

    @Test
    public void aCompanyRegistersInAChosenCityAndIsLoggedIn() {
        launchToMain().tap("login_user_view").tap("rigster_commpany_tv");
        phone.type("register_phone_number", "13700000002").tap("register_phone_code_btn");
        assertEquals("[验证码]", phone.text("register_phone_code"));
        // Everything but the city is filled in, so the form asks for a city.
        phone.type("register_phone_code", backend.smsCodes.get("13700000002")).type("password_et", "abc123").type("confirmpwd_et", "abc123").type("name_et", "新华卫浴").tap("registerBtn");
        assertEquals("请输入您所在公司的城市", phone.lastToast());
        // Choosing 福州 by its text sets the label; the company is then stored with 福州's server id.
        phone.tap("city_choose_tv").tap("text:福州");
        assertEquals("福州", phone.text("city_choose_tv"));
        phone.tap("registerBtn").tap("sureBtn");
        assertTrue(phone.activity() instanceof HomePageActivity);
        assertEquals(R.drawable.commpany_head_icon, headIcon());
        assertEquals("350100", backend.companies.get(BusinessController.getUserAcountInfo().uid).city_id);
    }

    @Test
    public void registrationLinksToTheAgreementAndToCompanyRegistration() {
        launchToMain().tap("login_user_view").tap("rigster_tv").tap("agreementText");
        assertTrue(phone.activity() instanceof BrowseActivity);
        // The agreement text is read from the HTML handed to loadDataWithBaseURL, so the fetch
        // must have succeeded.
        String page = shadowOf((WebView) phone.find("wv_oauth")).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("用户协议"));
        // Back returns to registration, whose other link opens company registration.
        phone.back().tap("companyRegister");
        assertTrue(phone.activity() instanceof RegisterActivityForCompany);
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() {
        launchToMain().tap("login_user_view").tap("forget_password");
        assertTrue(phone.activity() instanceof GetPwdActivity);
        phone.type("getpwd_phone_number", "13900000022").tap("getpwd_phone_code_btn");
        assertEquals("[验证码]", phone.text("getpwd_phone_code"));
        phone.type("getpwd_phone_code", backend.smsCodes.get("13900000022")).type("reset_pwd1", "newpw1").type("reset_pwd3", "newpw1").tap("getpwdBtn").tap("sureBtn");
        assertTrue(phone.activity() instanceof HomePageActivity);
        assertEquals("22", BusinessController.getUserAcountInfo().uid);
        // Clearing the session logs the user out, so the login page can be opened again.
        BusinessController.setUserAcountInfo(null);
        phone.back().tap("text:返回");
        phone.tap("login_user_view");
        // The old password now fails, which shows the reset took effect.
        login("13900000022", "buy123");
        assertEquals("登录失败", phone.lastToast());
    }
}
