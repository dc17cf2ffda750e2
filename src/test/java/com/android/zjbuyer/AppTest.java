/*
 * Each test gets a fresh Backend read from the seed file and started before the app runs, and its
 * port is published as the http.proxyPort system property. The app keeps its session in static
 * fields, the geocoded city and the device location, and all of these are cleared first so nothing
 * from an earlier test leaks in. Subclasses drive the shared Phone, usually starting with
 * launchToMain or loginAs, and then check both the screen and the Backend's in-memory collections.
 */
package com.android.zjbuyer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import backend.Backend;
import com.android.zjbuyer.business.BusinessController;
import com.android.zjbuyer.pagemodel.PageSessionCache;
import com.android.zjbuyer.utils.CheckDoubleClick;
import device.DeviceGeocoder;
import device.Phone;
import java.nio.file.Paths;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app on the device stand-in against a fresh backend stand-in, as the start command does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Rebuilt from the seed in every startBackend, so changes one test makes to its collections
     * start from the seed again in the next.
     */
    protected Backend backend;
    /**
     * JUnit creates a new test instance for each method, so each test has its own Phone.
     */
    protected final Phone phone = new Phone();

    @Before
    public void startBackend() throws Exception {
        backend = new Backend(Paths.get("stubs/server/seed.json"));
        // This must run before any launch, because the port is only known once start returns.
        System.setProperty("http.proxyPort", String.valueOf(backend.start(0)));
        forgetSession();
        // Tests such as LaunchTest set a city and a location, so both are reset here.
        DeviceGeocoder.city = null;
        Phone.setNoLocation();
    }

    /** The app's session lives in static fields, which outlive one test's application and not a process. */
    protected static void forgetSession() {
        for (String field : new String[] {"mUserAcountInfo", "mUserDetailedPageBean", "mCurrentCityModel", "mMyPositionModel"}) {
            ReflectionHelpers.setStaticField(BusinessController.class, field, null);
        }
        // Nulling _sInstance drops the cached singleton, including the main-page companies loaded
        // by an earlier test.
        ReflectionHelpers.setStaticField(PageSessionCache.class, "_sInstance", null);
        // The click time is set back to a fixed past value instead of keeping the last tap of the
        // previous test.
        ReflectionHelpers.setStaticField(CheckDoubleClick.class, "lastClickTime", -1000L);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Starts the app as after a first run: past the guide, on the main screen. */
    protected Phone launchToMain() {
        // commit writes the value synchronously, so the preference is stored before launch reads
        // it; mode 0 is Context.MODE_PRIVATE.
        context().getSharedPreferences("versionCode", 0).edit().putInt("versionCode", 1).commit();
        return phone.launch();
    }

    /** Starts the app and logs in from the home screen's login view. */
    protected Phone loginAs(String mobilephone, String password) {
        return launchToMain().tap("login_user_view").type("login_input_username", mobilephone)
                .type("login_input_password", password).tap("loginBtn");
    }

    /** The picture the home screen's head icon was made from: the logged-in role's, or none. */
    protected int headIcon() {
        return shadowOf(phone.find("login_user_tv").getBackground()).getCreatedFromResId();
    }

    /** The summary line of a settings row. */
    protected String summary(String row) {
        // The row's summary is its setting_item_simple_msg child, so the same helper reads both
        // company and buyer detail rows.
        return ((android.widget.TextView) phone.find(row).findViewById(R.id.setting_item_simple_msg)).getText().toString();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
