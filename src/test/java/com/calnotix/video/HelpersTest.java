/*
 * Unit checks for the shared helpers: zipping and hashing files, picture size and EXIF GPS
 * reading, the inside-China area test, JSON round trips, and date formatting and comparison. Each
 * test builds its own inputs in a temporary folder and needs no server.
 */
package com.calnotix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.media.ExifInterface;

import com.calnotix.video.bean.ConfigBean;
import com.calnotix.video.common.fileUtil;
import com.calnotix.video.utils.CommUtil;
import com.calnotix.video.utils.DateTimeUtil;
import com.calnotix.video.utils.ImageUtil;
import com.calnotix.video.utils.JsonUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Writes a black JPEG of the given size, so size checks get a real file.
     */
    private File jpeg(int width, int height) throws Exception {
        File file = temp.newFile(width + "x" + height + ".jpg");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void filesAreZippedAndHashed() throws Exception {
        File dir = temp.newFolder("log");
        new File(dir, "day").mkdir();
        FileOutputStream out = new FileOutputStream(new File(dir, "day/log_1.txt"));
        out.write("abc".getBytes("UTF-8"));
        out.close();
        File zip = new File(temp.getRoot(), "log.zip");
        // createZip returns true on success and false when the source folder is missing.
        assertTrue(fileUtil.createZip(dir.getPath(), zip.getPath()));
        List<String> entries = new ArrayList<>();
        for (ZipEntry entry : Collections.list(new ZipFile(zip).entries())) {
            entries.add(entry.getName());
        }
        // Entry names are relative to the zipped folder, so neither log/ nor a separate day/ entry
        // appears.
        assertEquals(Collections.singletonList("day/log_1.txt"), entries);
        assertFalse(fileUtil.createZip(new File(temp.getRoot(), "none").getPath(), zip.getPath()));

        String txt = dir + "/day/log_1.txt";
        // The file holds the three bytes abc, so its digest must equal the one for the string abc
        // below; results are lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", fileUtil.getFileEnctryStrExt(txt, CommUtil.EncryptType.MD5));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                fileUtil.getFileEnctryStrExt(txt, CommUtil.EncryptType.SHA256));
        // A missing file gives an empty string instead of an exception.
        assertEquals("", fileUtil.getFileEnctryStrExt(txt + ".missing", CommUtil.EncryptType.MD5));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", fileUtil.getStringMd5("abc"));
        // The two MD5 helpers must agree.
        assertEquals(fileUtil.getStringMd5("0"), CommUtil.stringToMD5("0"));
    }

    @Test
    public void picturesAreCheckedForSizeAndGps() throws Exception {
        ConfigBean config = new ConfigBean();
        config.setPicturepixels("10;100");
        // With one setting, 640x480 passes while the smaller 200x200 and the larger 1200x1000 both
        // fail, so the check has a lower and an upper bound.
        assertTrue(ImageUtil.isPicQualified(config, jpeg(640, 480).getPath()));
        assertFalse(ImageUtil.isPicQualified(config, jpeg(200, 200).getPath()));
        assertFalse(ImageUtil.isPicQualified(config, jpeg(1200, 1000).getPath()));

        File picture = jpeg(16, 16);
        ExifInterface exif = new ExifInterface(picture.getPath());
        // EXIF stores degrees, minutes and seconds as rationals: 33/1, 52/1, 1800/100 is 33
        // degrees, 52 minutes, 18 seconds.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "33/1,52/1,1800/100");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "151/1,12/1,3600/100");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
        exif.saveAttributes();
        Location location = ImageUtil.GetImgGPS(picture.getPath());
        // The S and W refs make both values negative: latitude 33 + 52/60 + 18/3600, longitude 151
        // + 12/60 + 36/3600 = 151.21.
        assertEquals(-(33 + 52 / 60.0 + 18 / 3600.0), location.getLatitude(), 1e-9);
        assertEquals(-151.21, location.getLongitude(), 1e-9);

        assertEquals(CommUtil.AreaEnum.HomeInChina, CommUtil.PtIsInChina(at(31.23, 121.47)));
        assertEquals(CommUtil.AreaEnum.HomeInForeign, CommUtil.PtIsInChina(at(-33.87, 151.21)));
        // Latitude alone does not decide: the same 31.23 with longitude 140.0 counts as foreign.
        assertEquals(CommUtil.AreaEnum.HomeInForeign, CommUtil.PtIsInChina(at(31.23, 140.0)));
    }

    @Test
    public void jsonAndDatesConvert() throws Exception {
        ConfigBean config = new ConfigBean();
        config.setProjectType("video");
        config.setStartDate("2026-12-01");
        // Serialize, readJsonObj and readJsonArray round-trip a ConfigBean, and a null object
        // serializes to an empty string.
        String json = JsonUtil.Serialize(config);
        assertEquals("video", JsonUtil.readJsonObj(ConfigBean.class, json).getProjectType());
        List<ConfigBean> list = JsonUtil.readJsonArray(ConfigBean.class, "[" + json + "," + json + "]");
        assertEquals(2, list.size());
        assertEquals("2026-12-01", list.get(1).getStartDate());
        assertEquals("", JsonUtil.Serialize(null));
        File out = new File(temp.getRoot(), "config.json");
        JsonUtil.SerializeAndOutFile(config, out.getPath());
        assertEquals("video", JsonUtil.readJsonObj(ConfigBean.class, new String(Files.readAllBytes(out.toPath()), "UTF-8")).getProjectType());
        // formatDate parses the full date-time text and formats it again with the given pattern.
        assertEquals("20261201 10:10", DateTimeUtil.formatDate("2026-12-01 10:10:10", "yyyyMMdd HH:mm"));

        // compare_date returns 1, -1 or 0 for later, earlier or equal, and 0 as well when a date
        // cannot be parsed.
        assertEquals(1, DateTimeUtil.compare_date("2026-12-10", "2026-12-09"));
        assertEquals(-1, DateTimeUtil.compare_date("2026-01-01", "2026-12-09"));
        assertEquals(0, DateTimeUtil.compare_date("2026-12-10", "2026-12-10"));
        assertEquals(0, DateTimeUtil.compare_date("not a date", "2026-12-10"));
    }
}
