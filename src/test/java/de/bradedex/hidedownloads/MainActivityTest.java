/*
 * Robolectric tests launch MainActivity through its launcher intent and tap its switch against a
 * real Downloads directory, which gets three files before each test. They check the file listing,
 * the latest toast, the switch state and any permission request. A fresh activity is started
 * wherever the expected state must be read anew at start.
 */
package de.bradedex.hidedownloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.Switch;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Already in sorted order, so it can be compared directly with files(). Only extensions change
     * when hidden: "mp4notes.txt" keeps its name although it contains "mp4", and the uppercase
     * "JPG" extension is kept as written.
     */
    private static final String[] SHOWN = {"clip.mp4", "mp4notes.txt", "photo.JPG"};
    private final Application app = RuntimeEnvironment.getApplication();
    private File downloads;

    @Before
    public void makeDownloads() throws Exception {
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        for (String name : SHOWN) {
            new File(downloads, name).createNewFile();
        }
    }

    /** Starts the activity that the manifest gives the launcher. */
    private MainActivity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails if the manifest gives the launcher any activity other than MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private static Switch hideDownloads(MainActivity activity) {
        return activity.findViewById(R.id.switch1);
    }

    private String[] files() {
        String[] names = downloads.list();
        // File.list gives no fixed order, so the listing is sorted. ".nomedia" then comes first
        // because '.' sorts before letters.
        Arrays.sort(names);
        return names;
    }

    @Test
    public void openShowsTheRealState() throws Exception {
        // With no ".nomedia" in Downloads, the switch opens off. A second start after creating the
        // file must open on, so the state is read at start.
        assertFalse(hideDownloads(start()).isChecked());
        new File(downloads, ".nomedia").createNewFile();
        assertTrue(hideDownloads(start()).isChecked());
    }

    @Test
    public void tapsHideAndShowDownloads() {
        // With the permission granted, a tap acts at once instead of asking for it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Switch hideDownloads = hideDownloads(start());

        hideDownloads.performClick();
        assertArrayEquals(new String[]{".nomedia", "clip.hiddenDownloadmp4", "mp4notes.txt", "photo.hiddenDownloadJPG"}, files());
        assertEquals(app.getString(R.string.toastTextHide), ShadowToast.getTextOfLatestToast());
        assertTrue(hideDownloads.isChecked());

        hideDownloads.performClick();
        // Showing again restores both original names and removes ".nomedia".
        assertArrayEquals(SHOWN, files());
        assertEquals(app.getString(R.string.toastTextShow), ShadowToast.getTextOfLatestToast());
        assertFalse(hideDownloads.isChecked());
    }

    @Test
    public void tapWithoutPermissionAsksOnlyWhenNoRationaleIsDue() {
        MainActivity activity = start();
        hideDownloads(activity).performClick();
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertFalse(hideDownloads(activity).isChecked());

        // Once a rationale is due, a tap sends no request and leaves the switch off and the files
        // as they were.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity = start();
        hideDownloads(activity).performClick();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertFalse(hideDownloads(activity).isChecked());
        assertArrayEquals(SHOWN, files());
    }
}
