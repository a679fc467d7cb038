package com.lorbevel.browser.UIController;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.Glide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideControllerTest {

    @Test
    public void glideTakesTheCacheSizesOfTheRegisteredModule() {
        // The test device reports no RAM, which is the smallest tier: a 10 MB bitmap pool.
        assertEquals(10 * 1024 * 1024, Glide.get(RuntimeEnvironment.getApplication()).getBitmapPool().getMaxSize());
    }
}
