package com.android.zjbuyer;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivtyTest {

    @Test
    public void splashInflatesItsPackagedLayout() {
        SplashActivty splash = Robolectric.buildActivity(SplashActivty.class).create().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("优品商城", ((TextView) root.getChildAt(1)).getText().toString());
    }
}
