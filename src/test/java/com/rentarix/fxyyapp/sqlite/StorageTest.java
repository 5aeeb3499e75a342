/*
 * Tests ImgInfoStorage and UserSettingInfoStorage under Robolectric with native graphics, so real
 * JPEG files are written and decoded. The image test checks the files createImgInfo stores for a
 * small, a large and an EXIF-rotated picture, then inserts, updates and reads one record by
 * message id. The settings test checks that a second insert for one username replaces the first.
 */
package com.rentarix.fxyyapp.sqlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import com.rentarix.fxyyapp.SLDApplication;
import com.rentarix.fxyyapp.io.FileAccessor;
import com.rentarix.fxyyapp.ui.im.ImgInfo;
import com.rentarix.fxyyapp.ui.im.UserSetting;
import com.rentarix.fxyyapp.util.BitmapUtil;
import com.rentarix.fxyyapp.util.FileOperation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StorageTest {

    @Before
    public void setUp() throws Exception {
        // Cleared before each test together with SQLManager, so no storage or database object from
        // an earlier test is reused.
        ImgInfoStorage.mInstance = null;
        UserSettingInfoStorage.mInstance = null;
        SQLManager.mInstance = null;
        // Statics outlive a test; point the image folder at this test's files dir.
        FileAccessor.IMESSAGE_IMAGE = SLDApplication.getInstance().getFilesDir() + "/image";
    }

    /**
     * Writes a solid blue JPEG of the given size at quality 90 into the cache dir and returns its
     * path.
     */
    private static String image(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(SLDApplication.getInstance().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getPath();
    }

    private static String bigFile(ImgInfo info) {
        // Reads the big-image file name from the values the record would be inserted with and
        // resolves it inside IMESSAGE_IMAGE.
        String bigName = info.buildContentValues().getAsString(ImgInfoStorage.ImgInfoColumn.BIG_IMGPATH);
        return FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, bigName);
    }

    private static byte[] bytes(String path) {
        return FileOperation.readFlieToByte(path, 0, FileOperation.decodeFileLength(path));
    }

    @Test
    public void imgInfoStorage() throws Exception {
        ImgInfoStorage storage = ImgInfoStorage.getInstance();
        String small = image("small.jpg", 200, 100);
        ImgInfo info = storage.createImgInfo(small);
        // A 200x100 picture is stored byte for byte unchanged.
        assertArrayEquals(bytes(small), bytes(bigFile(info)));

        // A 2000x1000 picture is stored at 960x480, keeping its 2:1 ratio.
        BitmapFactory.Options large = BitmapUtil.getBitmapOptions(bigFile(storage.createImgInfo(image("large.jpg", 2000, 1000))));
        assertEquals(960, large.outWidth);
        assertEquals(480, large.outHeight);

        String turned = image("exif.jpg", 200, 100);
        ExifInterface exif = new ExifInterface(turned);
        // Orientation 6 means turn 90 degrees clockwise, so the stored copy must be upright at
        // 100x200.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        BitmapFactory.Options rotated = BitmapUtil.getBitmapOptions(bigFile(storage.createImgInfo(turned)));
        assertEquals(100, rotated.outWidth);
        assertEquals(200, rotated.outHeight);

        // Only the first, small record is inserted, under id msg-1; the other two are checked only
        // as files.
        info.setMsglocalid("msg-1");
        assertTrue(storage.insertImageInfo(info) > 0);
        assertNotNull(storage.getThumbBitmap("THUMBNAIL://msg-1", 1f));

        info.setThumbImgPath("newthumb");
        info.setTotalLen(1234);
        // One row changed, and the read-back shows both new values.
        assertEquals(1, storage.updateImageInfo(info));
        ImgInfo read = storage.getImgInfo("msg-1");
        assertEquals("newthumb", read.getThumbImgPath());
        assertEquals(1234, read.getTotalLen());

        // An unknown id whose file does not exist gives null.
        assertNull(storage.getThumbImgInfo("msg-2", small + ".missing"));
    }

    @Test
    public void userSettingInfoStorage() {
        UserSettingInfoStorage storage = UserSettingInfoStorage.getInstance();
        // An empty table gives null, not an empty list.
        assertNull(storage.getAllUserSetting());

        UserSetting first = storage.getNewUserSetting();
        first.username = "alice";
        first.newMsgNotification = 1;
        assertTrue(storage.insertUserSettingInfo(first) > 0);

        UserSetting second = storage.getNewUserSetting();
        second.username = "alice";
        second.stickyTop = 1;
        assertTrue(storage.insertUserSettingInfo(second) > 0);
        // The second insert for "alice" leaves one row carrying the second's id and values, so
        // newMsgNotification is back to 0.
        assertEquals(1, storage.getAllUserSetting().size());
        UserSetting read = storage.getUserSetting("alice");
        assertEquals(second.id, read.id);
        assertEquals(0, read.newMsgNotification);
        assertEquals(1, read.stickyTop);

        read.onScreenName = 1;
        // Changing one field of the read row and updating it writes exactly that row.
        assertEquals(1, storage.updateUserSettingInfo(read));
        assertEquals(1, storage.getUserSetting("alice").onScreenName);
    }
}
