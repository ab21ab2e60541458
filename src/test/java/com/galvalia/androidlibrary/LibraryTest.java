package com.galvalia.androidlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.galvalia.androidlibrary.lettertool.RegExp;
import com.galvalia.androidlibrary.lettertool.StringTool;
import com.galvalia.androidlibrary.lettertool.UnitMake;
import com.galvalia.androidlibrary.mathtool.MathTool;
import com.galvalia.androidlibrary.os.Check;
import com.galvalia.androidlibrary.os.FileUtill;
import com.galvalia.androidlibrary.os.Storage;
import com.melmenex.screcorderlite.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unitsMoneyTimesAndRemainders() {
        UnitMake um = new UnitMake();
        assertEquals("4KB", um.byteMakeInteger("5000"));
        assertEquals("2MB", um.byteMakeInteger("2048000"));
        assertEquals("999GB", um.byteMakeInteger("1023999999999"));
        assertNull(um.byteMakeInteger("1024000000000"));
        assertEquals("2KB", um.byteMakeDecimal("1500"));      // rounded up, as the list shows sizes
        assertEquals("1.5MB", um.byteMakeDecimal("1500000"));
        assertNull(um.byteMakeDecimal("1024000000000"));

        for (String won : new String[]{um.wonMake(-1234567L, ",", "won"), um.wonMake(-1234567, ",", "won"),
                um.wonMake(new BigInteger("-1234567"), ",", "won")}) {
            assertEquals("-1,234,567won", won);
        }
        assertEquals("1,000", um.wonMake(1000, ",", ""));
        assertEquals("123", um.wonMake(123L, ",", ""));

        // The app formats durations as timerMake(sec, units, "00", 0); hours are not wrapped then.
        String[] w = {"h", "m", "s"};
        assertEquals("01h02m05s", um.timerMake(3725L, w, "00", 0));
        assertEquals("01h02m05s", um.timerMake(3725, w, "00", 0));
        assertEquals("25h00m00s", um.timerMake(90000L, w, "00", 0));
        assertEquals("01h00m00s", um.timerMake(90000, w, "00", 24));
        assertEquals("1h0m0s", um.timerMake(13 * 3600L, w, "0", 12));
        assertEquals("01:02", um.timerMake(3725L, new String[]{":", ""}, "00", 0));

        MathTool mt = new MathTool();
        assertEquals(1, mt.remnant(-7, 3));
        assertEquals(1L, mt.remnant(-7L, 3));
        assertEquals(-1L, mt.remnant(7L, 0));

        StringTool st = new StringTool();
        assertArrayEquals(new String[]{"345", "12"}, st.endTrim("12345", 4, 1));
        assertEquals("abc", st.trimAll(" a b\tc\n "));
    }

    @Test
    public void regExpChecks() {
        RegExp re = new RegExp();
        // The password pad and the folder dialog rely on blank, number and stringPeplace.
        assertTrue(re.blank("") && re.blank(" \t"));
        assertFalse(re.blank(" a"));
        assertTrue(re.number("0123") && re.number(5) && re.number(5L));
        assertFalse(re.number("") || re.number("-1") || re.number("1a") || re.number(-5) || re.number(-5L));
        assertEquals("abc", re.stringPeplace("a?b/c"));
        assertEquals("xyz", re.stringPeplace("x<y>:*\"|\\z"));

        assertTrue(re.email("a.b@c.com") && re.email("a_b@c.co.kr") && re.email("John.Smith@c.com"));
        assertFalse(re.email("ab@c") || re.email("@c.com"));
        assertTrue(re.pon("010-1234-5678", "-"));
        assertFalse(re.pon("0101-234-5678", "-"));
        assertTrue(re.pass("abcXz09"));
        assertFalse(re.pass("a b"));
        assertTrue(re.id("a1-_"));
        assertFalse(re.id("1a") || re.id("a$"));
        assertTrue(re.fileSpecial("?") && re.sp(">"));
        assertFalse(re.fileSpecial("a?") || re.sp("a>"));
    }

    @Test
    public void regExpTakesEveryCapitalAndAnAddressScheme() {
        RegExp re = new RegExp();
        assertTrue(re.pass("ZEBRA") && re.pass("Yacht42") && re.id("Yuki_2"));
        assertTrue(re.fileEn("Zoo-Trip.mp4") && re.fileEnAndKr("Zebra_\uB179\uC74C"));
        assertTrue(re.http("http://www.example.com") && re.http("https://example.org") && re.http("example.net"));
        assertFalse(re.http("ftp://example.net") || re.id("Y$"));
    }

    @Test
    public void fileNamesFoldersAndCounts() throws Exception {
        FileUtill fu = new FileUtill();
        File d = tmp.getRoot();
        String p = d.getPath();
        new File(d, "rec.mp4").createNewFile();
        assertEquals(p + "/rec1.mp4", fu.makeFileName(p, "rec", ".mp4", 0));
        assertEquals(p + "/new.mp4", fu.makeFileName(p, "new", ".mp4", 0));

        assertEquals(p + "/a/b", fu.makeDirectory(p + "/a/b"));
        assertTrue(new File(d, "a/b").isDirectory());
        new File(d, "plain").createNewFile();   // a level taken by a file gets a numbered folder beside it
        assertEquals(p + "/plain1/x", fu.makeDirectory(p + "/plain/x"));
        assertTrue(new File(d, "plain1/x").isDirectory());
        assertEquals(p + "/a1", fu.nowLocationMakeDir(p + "/a"));
        assertTrue(new File(d, "a1").isDirectory());

        assertEquals(3, fu.getDirectoryCount(d));
        assertEquals(3, fu.getDirectoryCount(p));
        assertEquals(3, fu.getDirectory(p).length);
        assertNull(fu.getDirectory(p + "/rec.mp4"));
        assertEquals(1, fu.getFileCount(d, ".mp4"));
        assertEquals(0, fu.getFileCount(p, ".MP4"));
        assertEquals(5, fu.getFileCount(d, ""));
        assertEquals(5, fu.getFileCount(p, null));
        assertEquals(0, fu.getFileCount(new File(d, "none"), ".mp4"));

        assertEquals(p + "/ren.mp4", fu.changeName(p + "/rec.mp4", p + "/ren.mp4"));
        assertTrue(new File(d, "ren.mp4").exists());
        assertEquals(p + "/gone.mp4", fu.changeName(p + "/gone.mp4", p + "/x.mp4"));

        List<List<String>> all = new ArrayList<>();
        for (ArrayList<String> l : fu.getAllFile(p + "/a", new ArrayList<>())) all.add(l);
        assertEquals(Arrays.asList(Arrays.asList(p + "/a/b"), Arrays.asList()), all);
        // A folder that can't be listed, or an entry that can't be written one level down, gives null.
        assertNull(fu.getAllFile(p + "/none", new ArrayList<>()));
        Files.createSymbolicLink(new File(d, "a/b/gone").toPath(), new File(d, "nowhere").toPath());
        assertNull(fu.getAllFile(p + "/a", new ArrayList<>()));
    }

    @Test
    public void storageSizesVersionCheckAndResourceLookup() {
        String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
        ShadowStatFs.registerStats(sd, 2000000, 1000000, 1000000);
        ShadowStatFs.registerStats("/other", 10, 5, 3);
        Storage stg = new Storage();
        assertEquals(4096000000L, stg.getSDAvailableBite());   // past int range
        assertEquals(8192000000L, stg.getSDTotalBite());
        assertEquals(0, stg.getAvailableBite());
        stg.setSD("/other");
        assertEquals(3 * 4096L, stg.getAvailableBite());
        assertEquals(10 * 4096L, stg.getTotalBite());
        ShadowStatFs.registerStats(sd, 2000000, 10, 10);
        stg.clean();
        stg.resetSD();
        assertEquals(0, stg.getTotalBite());
        assertEquals(40960L, stg.getSDAvailableBite());

        Check ch = new Check();   // true only below the given API level
        assertTrue(ch.getAndroidVersionCheck(Build.VERSION.SDK_INT + 1));
        assertFalse(ch.getAndroidVersionCheck(Build.VERSION.SDK_INT));

        Context c = RuntimeEnvironment.getApplication();
        ObjectTool ot = new ObjectTool(c);
        assertEquals(R.string.app_name, ot.getIdentifier("app_name", "string"));
        assertEquals(0, ot.getIdentifier("no_such_name", "string"));
        assertEquals(R.string.app_name, ot.getIdentifierName("com.melmenex.screcorderlite:string/app_name"));
        assertEquals(android.R.string.ok, ot.getIdentifierPackage("ok", "string", "android"));
    }
}
