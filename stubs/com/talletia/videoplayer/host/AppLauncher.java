// Stands in for the device's launcher: starts one activity on the host stand-ins and prints its screen.
// mvn -q test -Dtest=AppLauncher [-Dlaunch.activity=CLASS] [-Dlaunch.data=URI] [-Dlaunch.extras=KEY=VALUE,...]
package com.talletia.videoplayer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Host.setUp();
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("launch.activity", "");
        String data = System.getProperty("launch.data", "");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (name.isEmpty()) {
            intent.setPackage(context.getPackageName());
            // the app's own launcher (the library) before the online section's
            for (ResolveInfo ri : context.getPackageManager().queryIntentActivities(intent, 0)) {
                if (name.isEmpty() || ri.activityInfo.name.startsWith(context.getPackageName() + ".")) name = ri.activityInfo.name;
            }
        }
        if (!data.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
        }
        for (String kv : System.getProperty("launch.extras", "").split(",")) {
            if (kv.contains("=")) intent.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        }
        intent.setClassName(context, name);
        System.out.println("== " + name + " " + intent.toUri(0));
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a second of playing
        // The main looper here runs only when idled, so work posted from the online section's
        // threads is drained by up to 30 rounds of a 100 ms sleep plus an idle, about three
        // seconds in all.
        for (int i = 0; i < 30 && name.startsWith("com.online.player."); i++) { // its lists load on real threads
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (activity.isFinishing()) {
            System.out.println("== finishing; started next: " + shadowOf(activity).getNextStartedActivity());
        }
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception e) {
                line.append(" #").append(v.getId());
            }
        }
        if (v instanceof CompoundButton) line.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
