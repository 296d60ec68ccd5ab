/*
 * Drives the app by hand from system properties and saves what ends up on screen. launch() fakes
 * the Wi-Fi scan results and the installed apps, then opens the first activity with open(). It
 * follows each tap or typed text with settle(), which runs the main looper on a moving clock,
 * opens every activity that was started and unwinds finished ones. find() picks the target view
 * from the showing dialog or the newest live activity. write() then paints every live window,
 * oldest first, into one picture and collects their texts. Only open() and settle() change the
 * fields top, shown and stack.
 */
package com.jalvilin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the back end's stand-in, launches an activity under
 * Robolectric (the host), lets its looper and background work run, follows the activities it
 * starts, and writes target/screen.png and target/screen.txt (the texts shown).
 * -Dlaunch=<activity class> (default the launcher), -Dclicks=<id>,<id>#<position>,<id>=<text>,...
 * taps views (or list rows) or types into a field, by their R.id name, one after the other,
 * -Dwait=<seconds> for each step, -Dinstalled=<package>,... installs those apps on the device first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Launch {

    /**
     * The activity at the top of stack; its resources resolve the names in clicks, and settle()
     * polls the intents it starts.
     */
    private Activity top;
    /**
     * Every activity ever opened, in opening order; finished ones stay here, so find() and write()
     * skip those whose isFinishing() is true.
     */
    private final List<Activity> shown = new ArrayList<>();
    /**
     * Lifecycle controllers of the live activities, bottom first; its last entry always belongs to
     * top.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    @Test
    public void launch() throws Exception {
        Backend.start();
        // the device's radio: the Wi-Fi networks in range
        List<ScanResult> networks = new ArrayList<>();
        // Each entry is SSID, capabilities and signal level in dBm; the last network has an empty
        // SSID.
        String[][] inRange = {{"Home", "[WPA2-PSK-CCMP][ESS]", "-45"}, {"Office", "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]", "-72"},
                {"Cafe", "[ESS]", "-60"}, {"", "[ESS]", "-50"}};
        for (String[] n : inRange) {
            ScanResult r = new ScanResult();
            r.SSID = n[0];
            r.capabilities = n[1];
            r.level = Integer.parseInt(n[2]);
            networks.add(r);
        }
        // The shadow of the application's WifiManager returns these results whenever the app asks
        // for scan results.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setScanResults(networks);
        // An unset property gives "", whose split yields one empty string, hence the isEmpty()
        // check; each package is passed with its last dotted segment, so "com.example.game.shudu"
        // also gives "shudu".
        for (String app : System.getProperty("installed", "").split(",")) {
            if (!app.isEmpty()) AppTest.installApp(app, app.substring(app.lastIndexOf('.') + 1));
        }
        // Class.forName throws for a misspelt name, and open() also needs the class to extend
        // Activity.
        String name = System.getProperty("launch", "com.jalvilin.ui.activity.MainActivity");
        open(new Intent(RuntimeEnvironment.getApplication(), Class.forName(name)));
        settle();
        String clicks = System.getProperty("clicks", "");
        // Each step takes one of three forms, tried in this order: "name=text" types, "name#pos"
        // taps row pos of a list, plain "name" taps; "search_input=a=b" splits with limit 2 into
        // "search_input" and "a=b", so typed text may hold '='.
        for (String click : clicks.split(",")) {
            if (click.isEmpty()) continue;
            String[] typed = click.split("=", 2);
            String[] c = typed[0].split("#");
            // The name is looked up in top's package, even when the target lies in a dialog.
            int id = top.getResources().getIdentifier(c[0], "id", top.getPackageName());
            View v = find(id);
            if (v == null) throw new IllegalStateException("no view " + c[0]);
            // Typing is a plain setText: text watchers see it, but no key events or click happen.
            if (typed.length > 1) {
                ((TextView) v).setText(typed[1]);
            } else if (c.length > 1) {
                AdapterView<?> list = (AdapterView<?>) v;
                int pos = Integer.parseInt(c[1]);
                // With a null convertView the adapter builds a fresh row that is not attached to
                // the list, so tapping it reaches only what the adapter set on that row.
                View row = list.getAdapter().getView(pos, null, list);
                // a row whose adapter sets its own click listener, where the list has none
                if (!list.performItemClick(row, pos, list.getAdapter().getItemId(pos))) row.performClick();
            } else {
                v.performClick();
            }
            // Every step waits the full time even when nothing is pending, so one step's answers
            // have landed before the next step looks for its view.
            settle();
        }
        write();
    }

    /** The shown view with this id in the showing dialog, else in the topmost activity. */
    private View find(int id) {
        // ShadowDialog keeps returning the latest dialog after it is dismissed, hence the
        // isShowing() check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = dialog != null && dialog.isShowing() ? shown(dialog.getWindow().getDecorView(), id) : null;
        // Activities are tried newest first, so an id that also exists in a covered activity
        // resolves to the one on top.
        for (int i = shown.size() - 1; v == null && i >= 0; i--) {
            if (!shown.get(i).isFinishing()) v = shown(shown.get(i).getWindow().getDecorView(), id);
        }
        return v;
    }

    /**
     * Depth-first search in child order that returns the first match and prunes any subtree that
     * isn't shown; isShown() is false when the view or an ancestor is not VISIBLE.
     */
    private static View shown(View v, int id) {
        if (!v.isShown()) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Starts the activity of the intent over the current one, which pauses (and stops under a
     * full-screen activity). */
    private void open(Intent intent) throws Exception {
        // asSubclass throws ClassCastException when the component's class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // The old top pauses before the new one is set up, in the order a device uses.
        if (below != null) below.pause();
        // setup() runs create, start, post-create and resume and makes the window visible, so the
        // new activity is already live when it joins stack.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        // A floating, dialog-like window leaves the activity below it visible, so that activity
        // stays paused but is not stopped.
        if (below != null && !c.get().getWindow().isFloating()) below.stop();
        stack.add(c);
        top = c.get();
        shown.add(top);
    }

    /** Runs the main looper while background work (the back end's answers) comes in. */
    private void settle() throws Exception {
        // The default wait of 4 gives 4000 ms of wall time per settle.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("wait", 4);
        while (System.currentTimeMillis() < end) {
            // the clock moves too, so that delayed work and animations (image fade-ins) run
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // getNextStartedActivity consumes the intent it returns; at most one is taken per 50
            // ms round, the application's before top's, and an intent without a component is
            // dropped.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) next = shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
            }
            // a finished activity uncovers the one below it, which comes back as on a device
            while (stack.size() > 1 && top.isFinishing()) {
                // The finished activity is paused, stopped and destroyed before the one below it
                // restarts and resumes; the size check keeps the bottom activity even when it
                // finishes.
                stack.remove(stack.size() - 1).pause().stop().destroy();
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                top = below.get();
                below.restart().resume();
            }
            // Real time passes too, so the back end's threads and other background work can post
            // their results to the looper.
            Thread.sleep(50);
        }
        // A last idle without moving the clock runs whatever those results posted near the end of
        // the wait.
        ShadowLooper.idleMainLooper();
    }

    private void write() throws Exception {
        // 480 by 800 pixels is the configured w480dp-h800dp screen at mdpi, where one dp is one
        // pixel.
        int w = 480, h = 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        StringBuilder texts = new StringBuilder();
        // Windows are painted in opening order over a white page, so a later activity covers an
        // earlier one, and the dialog is painted last.
        for (Activity a : shown) {
            if (a.isFinishing()) continue;
            texts.append("== ").append(a.getClass().getName()).append('\n');
            draw(a.getWindow().getDecorView(), a.getWindow().isFloating(), canvas, w, h, texts);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.append("== dialog\n");
            draw(dialog.getWindow().getDecorView(), true, canvas, w, h, texts);
        }
        // mkdirs() does nothing when target already exists; both paths are relative to the working
        // directory.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter("target/screen.txt", "UTF-8")) {
            out.print(texts);
        }
        System.out.println(texts);
    }

    /** A full screen window fills the picture; a floating one is centred over a dimmed screen. */
    private static void draw(View v, boolean floating, Canvas canvas, int w, int h, StringBuilder texts) {
        if (floating) {
            // A floating window may take at most 90% of the width, 480 * 9 / 10 = 432 px, and the
            // full height, so it is measured at its wrap size.
            v.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            // Half-transparent black over what has already been painted dims the windows beneath
            // before this one is drawn.
            canvas.drawColor(0x80000000);
        } else {
            v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        }
        // The view is laid out at the origin and placed by moving the canvas: a 432 by 300 dialog
        // lands at (24, 250), a full-screen view at (0, 0).
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        // save() and restore() keep this translation from carrying over to the next window.
        canvas.save();
        canvas.translate((w - v.getMeasuredWidth()) / 2f, (h - v.getMeasuredHeight()) / 2f);
        v.draw(canvas);
        canvas.restore();
        // Texts are gathered after drawing, so the text list follows the paint order.
        texts(v, texts);
    }

    private static void texts(View v, StringBuilder out) {
        // A view that is INVISIBLE or GONE is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextViews too, so their labels and typed text are listed; an
        // empty text adds no blank line.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
