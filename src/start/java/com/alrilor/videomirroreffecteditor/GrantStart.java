package com.alrilor.videomirroreffecteditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrilor.stubs.MediaProviderStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/**
 * The start. The app runs under Robolectric, its host here: this opens the manifest's launcher
 * activity through the package's launch intent, as a phone's launcher would, lets the main looper
 * run past the one-second folder step and prints what the main screen shows. The phone's media
 * provider is stood in for by stubs/' MediaProviderStub, registered first.
 * Run with: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class GrantStart {

    @Test
    public void start() throws Exception {
        MediaProviderStub.register();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println(context.getString(R.string.app_name) + ": " + launcher.getSimpleName());
        System.out.println("asks for: " + String.join(", ", shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        File folder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.main));
        System.out.println("app folder " + folder + (folder.isDirectory() ? " is ready" : " is missing"));
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        CharSequence label = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (label != null && label.length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + label + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
