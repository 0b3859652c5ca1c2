package com.huawei.hms.scankit.p;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanResultTest {

    @Test
    public void brightnessLevelFollowsTheAverage() {
        z result = new z(1.0F);
        float[] averages = {0F, 49.9F, 50F, 89.9F, 90F, 139.9F, 140F, 189.9F, 190F, 255F};
        int[] levels = {2, 2, 1, 1, 0, 0, -1, -1, -2, -2};
        for (int i = 0; i < averages.length; i++) {
            result.a(averages[i]);
            assertEquals("average " + averages[i], levels[i], result.b());
        }
        result.a(255.1F);
        assertEquals(-2, result.b());
    }

    @Test
    public void resultPointsAreAppended() {
        aa first = new aa();
        aa second = new aa();
        z none = new z("text", null, null, f.NONE);
        none.a(new aa[]{first});
        assertArrayEquals(new aa[]{first}, none.f());

        z some = new z("text", new byte[]{1, 2}, new aa[]{first}, f.NONE);
        some.a(new aa[0]);
        assertArrayEquals(new aa[]{first}, some.f());
        some.a(new aa[]{second});
        assertArrayEquals(new aa[]{first, second}, some.f());
    }

    @Test
    public void rectanglesComeFromTheirCorners() {
        z result = new z(2.0F);
        result.a(Arrays.asList(new au(10.7F, 20F, 30F, 40.2F), new au(0F, 0F, 5F, 5F)));
        assertEquals(Arrays.asList(new Rect(10, 20, 40, 60), new Rect(0, 0, 5, 5)), result.c());

        z text = new z("text", null, null, f.NONE);
        text.a(Arrays.asList(new au(0F, 0F, 5F, 5F)));
        assertEquals(Arrays.asList(new Rect(0, 0, 5, 5)), text.c());
    }
}
