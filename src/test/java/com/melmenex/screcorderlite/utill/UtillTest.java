package com.melmenex.screcorderlite.utill;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melmenex.screcorderlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtillTest {
    private final Context c = RuntimeEnvironment.getApplication();
    private final SharedPreferences sha = c.getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
    private final VersionUtill vu = new VersionUtill();

    @Test
    public void versionStringsAndStoreIntents() {
        // The manifest gives versionName 1.0 and versionCode 1.
        assertArrayEquals(new String[]{"Version 1.0", "1.0", "1"}, vu.getMyVersion(c));
        assertEquals(1, vu.getVersionCode(c));
        assertTrue(vu.checkVersion(c, "1"));
        assertFalse(vu.checkVersion(c, "2"));

        Intent rate = vu.makeIntent(c);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.melmenex.screcorderlite", rate.getDataString());
        Intent buy = vu.makeIntentBuy(c);
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals("market://details?id=" + c.getString(R.string.buy_package), buy.getDataString());

        // UpdateUtill: a missing key reads as 0; a stored code below the basis asks for the notice.
        UpdateUtill uu = new UpdateUtill();
        assertTrue(uu.checkUpdateVersion(c, 1));
        sha.edit().putInt("version_update_noti", 5).commit();
        assertFalse(uu.checkUpdateVersion(c, 5));
        assertTrue(uu.checkUpdateVersion(c, 6));
    }

    @Test
    public void dayCountsRunFromTheStoredStartMinute() {
        // The first call seeds the start minute and has seen no time pass.
        assertFalse(vu.checkData(c));
        assertFalse(vu.checkDataFree(c));
        int start = sha.getInt(VersionUtill.CHECK_DATA, 0);
        assertTrue(start > 0);

        setStart(start - 1440);          // one day ago: the free check fires, the 15-day one not yet
        assertTrue(vu.checkDataFree(c));
        assertFalse(vu.checkData(c));
        setStart(start - 1440 + 5);
        assertFalse(vu.checkDataFree(c));
        setStart(start - 14 * 1440);
        assertFalse(vu.checkData(c));
        setStart(start - 15 * 1440);
        assertTrue(vu.checkData(c));

        vu.saveData(c);                  // both savers restart the count at the current minute
        assertFalse(vu.checkDataFree(c));
        setStart(start - 15 * 1440);
        vu.saveCheckDate(c);
        assertFalse(vu.checkDataFree(c));
        assertTrue(sha.getInt(VersionUtill.CHECK_DATA, 0) >= start);
    }

    private void setStart(int minute) {
        sha.edit().putInt(VersionUtill.CHECK_DATA, minute).commit();
    }
}
