/*
 * Launches the app as a launcher would and checks, in one run, four things: the permission
 * request, the delayed folder creation, where the two main buttons lead, and that back leaves for
 * the home screen.
 */
package com.alrilor.videomirroreffecteditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GrantMainActivityTest {

    @Test
    public void launcherAsksPermissionsMakesFoldersOpensBothScreensAndBackGoesHome() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(GrantMainActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(GrantMainActivity.class, launch).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // Order matters: assertArrayEquals expects read before write.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadow.getLastRequestedPermission().requestedPermissions);

        File appFolder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.main));
        File cutFolder = new File(Environment.getExternalStorageDirectory(), "VideoCutter");
        // The folders appear between 900 and 1000 ms after setup, so the main screen makes them
        // about one second later rather than during onCreate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(appFolder.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(appFolder.isDirectory());
        // VideoCutter sits directly in external storage, not inside the app folder.
        assertTrue(cutFolder.isDirectory());

        activity.findViewById(R.id.start).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the
        // activity started by the click just before it.
        assertEquals(GrantVideoAlbumListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.myCreation).performClick();
        assertEquals(GrantMyVideoCreation.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        // Back starts a home-category intent rather than only finishing.
        assertTrue(shadow.getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
