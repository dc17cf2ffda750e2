/*
 * Checks, with fixed inputs, the static helpers the app's screens rest on: picking a city model
 * from a located city name, distances between companies and the company at the centre of the map,
 * form field checks, and parsing of the home page reply. Each test calls the helpers directly,
 * with no activity on the screen.
 */
package com.android.zjbuyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.zjbuyer.bean.GlobleMainPageBean;
import com.android.zjbuyer.config.Config;
import com.android.zjbuyer.map.MapHelper;
import com.android.zjbuyer.model.MapCommpanyInfo;
import com.android.zjbuyer.utils.ValidateUtil;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: cities, the map's centre and distances, reply parsing. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static MapCommpanyInfo company(String latitude, String longitude) {
        MapCommpanyInfo info = new MapCommpanyInfo();
        info.latitude = latitude;
        info.longitude = longitude;
        return info;
    }

    @Test
    public void cityNamesFromTheLocationMatchWithTheirSuffixAndUnknownOnesFallBackToTheDefault() {
        // The name with its 市 suffix still matches, while an empty name and a city outside the six
        // both fall back to 厦门.
        assertEquals(350100, Config.getCurrentCityModel("福州市").cityId);
        assertEquals("厦门", Config.getCurrentCityModel("").cityName);
        assertEquals("厦门", Config.getCurrentCityModel("拉萨市").cityName);
        assertEquals(6, Config.initCityModelsDatas().size());
    }

    @Test
    public void distancesAreGreatCircleKilometres() {
        // The points differ by 0.00437° of latitude (about 0.49 km) and 0.00999° of longitude
        // (about 1.01 km at this latitude), so about 1.12 km in all.
        double km = MapHelper.getDistance(24.477195, 118.104497, 24.472821, 118.114486);
        assertEquals(1.12, km, 0.05);
    }

    @Test
    public void theCentreIsTheCompanyWithMostNeighboursAndNoneWithoutCoordinates() {
        MapCommpanyInfo far = company("26.08", "119.30");
        MapCommpanyInfo middle = company("24.4772", "118.1045");
        ArrayList<MapCommpanyInfo> list = new ArrayList<>(Arrays.asList(far, middle, company("24.4728", "118.1145"), company("", "")));
        // middle and the third company are about 1.1 km apart, and far is some 200 km off; the
        // test expects middle, the earlier of that pair, and the company with empty coordinates
        // does not make the call fail.
        assertEquals(middle, MapHelper.getCenterCommpay(list));
        assertNull(MapHelper.getCenterCommpay(new ArrayList<>(Arrays.asList(company("", null)))));
        // A latitude that is not a number gives 0.0 rather than an exception.
        assertEquals(0.0, MapHelper.model2LatLng(company("x", null)).latitude, 0);
    }

    @Test
    public void fieldsAreValidatedAsPhoneNumbersDigitsPasswordsAndEmails() {
        assertTrue(ValidateUtil.isPhoneNumber("13800000000"));
        assertFalse(ValidateUtil.isPhoneNumber("23800000000"));
        assertFalse(ValidateUtil.isPhoneNumber("1380000000"));
        assertFalse(ValidateUtil.isNumber("12a"));
        assertTrue(ValidateUtil.isNumberOrLetter("abc123"));
        assertFalse(ValidateUtil.isNumberOrLetter("abc_12"));
        assertTrue(ValidateUtil.isEmail("buyer@example.com"));
        assertFalse(ValidateUtil.isEmail("buyer@example"));
    }

    @Test
    public void aReplyThatIsNotJsonGivesNoHomeData() {
        assertNull(GlobleMainPageBean.getGlobleMainfromJson("<html>"));
        GlobleMainPageBean bean = GlobleMainPageBean.getGlobleMainfromJson("{\"status\":\"0\",\"data\":{\"companies\":[]}}");
        assertEquals("0", bean.status);
        assertTrue(bean.data.contains("companies"));
        assertFalse(bean.data.isEmpty());
    }
}
