/*
 * Launches one activity of the app under Robolectric so it can be inspected by hand, driven
 * entirely by system properties. start builds an intent with intent, which resolves an implicit
 * intent to a concrete activity in the app's own package. launch instantiates that class by name
 * and idles the main looper. Then print walks the visible view tree, warning-level log lines are
 * echoed, and the decor view is drawn into a PNG. The custom service URL is set first, so the
 * activity sees it from creation on.
 */
package com.obnevio.eldaren;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its host does: Robolectric creates the Application that the manifest names and runs its
 * onCreate, then this launches an activity by intent (the launcher by default; else -Dactivity=CLASS or
 * -Daction=ACTION, with -Ddata=URI and -Dextras=key=value,...), lets the main looper run, prints what the screen
 * shows and the log lines at warning and above, and writes the window to target/start.png. -Dservice=URL points the
 * app's custom-service setting at a service (the stand-in's, stubs/standin).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Set before launch so the activity reads the custom URL from its first onCreate onward.
        if (System.getProperty("service") != null) { // -Dservice=URL: the service stand-in's, e.g. http://127.0.0.1:8080
            com.evernote.Pref.ABTestSettings.CUSTOM_SERVICE_URL.set(System.getProperty("service"));
        }
        // Absent properties arrive as null, which intent treats as "use the default", e.g. no
        // activity and no action means the launcher activity.
        Activity activity = launch(intent(System.getProperty("activity"), System.getProperty("action"),
                System.getProperty("data"), System.getProperty("extras")));
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        print(root, "");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type >= Log.WARN) {
                // Android log priorities run from VERBOSE = 2 to ASSERT = 7, so subtracting 2
                // indexes this letter row. A WARN item (5) prints 'W' and an ERROR item (6) prints
                // 'E'.
                System.out.println("log " + "VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg
                        + (item.throwable == null ? "" : "\n" + Log.getStackTraceString(item.throwable)));
            }
        }
        // Bitmap.createBitmap rejects a zero width or height, so an unlaid-out root still yields a
        // 1×1 image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static Intent intent(String activity, String action, String data, String extras) throws Exception {
        // With neither activity nor action the action is ACTION_MAIN. With only an activity, the
        // action stays null and the class name alone picks the screen.
        Intent intent = new Intent(action == null && activity == null ? Intent.ACTION_MAIN : action);
        if (activity != null) {
            intent.setClassName(RuntimeEnvironment.getApplication(), activity);
        } else if (action == null) {
            // The launcher category is added only in the default case, so a given action is
            // resolved without it.
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        if (data != null) intent.setData(Uri.parse(data));
        if (extras != null) {
            // Each comma-separated pair becomes a string extra. The limit of 2 keeps later '=' in
            // the value, so "q=a=b" gives q → "a=b", and a pair with no '=' maps its key to "".
            for (String pair : extras.split(",")) {
                String[] kv = pair.split("=", 2);
                intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        // Only an explicit -Dactivity sets a component. Otherwise the intent is resolved here,
        // because launch needs a class name.
        if (intent.getComponent() == null) {
            // Restricting to the app's package keeps other installed activities out of the query.
            intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(intent, 0);
            if (found.isEmpty()) throw new IllegalArgumentException("no activity for " + intent);
            // When several activities match, the first one returned is used.
            intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) throws Exception {
        // Class.forName throws ClassNotFoundException for a wrong name; the cast is unchecked, so
        // a non-Activity class fails only when built.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible. The idle then runs
        // work it posted during those steps.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids with no resource entry, such as generated ones, make the lookup throw, so
                // the numeric id is printed instead.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(" #").append(view.getId());
            }
        }
        // Text is quoted only when non-empty, so empty TextViews print like other views.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level of depth adds two spaces of indent.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
