/*
 * Drives the app's screens under Robolectric as a user would and waits for background work.
 * waitFor is the shared wait: it alternates running the main looper with short real sleeps until a
 * condition holds, then asserts it. startMain waits for the Vanilla pack flag, and createProject
 * taps the create row and fills the name dialog. next builds the activity last started, and row
 * lays a list out so a given position has a bound view.
 */
package com.dalsanex.mimecraft;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsanex.mimecraft.activity.MainActivity;
import com.dalsanex.mimecraft.util.Util;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app's screens the way a user would, and waits for the work they do on their own
 * threads.
 */
public class TestHelper {
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /** Runs the main looper until the condition holds, for work the app does on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // At most 100 rounds, each 250 ms of looper time plus 50 ms of real sleep, so other
        // threads get about five seconds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        // A condition still false after the last round fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    /** MainActivity after its first run has unpacked Vanilla.zip. */
    public static MainActivity startMain() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Waits until MainActivity's preferences hold "true" under "is_unzip"; the empty default
        // keeps the wait going before then.
        waitFor(() -> "true".equals(main.sharedPreferences.getString("is_unzip", "")));
        return main;
    }

    public static File vanilla(String mob) {
        return new File(Util.getSdCardPath() + "Vanilla/entities/" + mob + ".json");
    }

    public static File projectFile(String project, String name) {
        return new File(Util.getLocalPath(project) + name);
    }

    /** Fills the project name dialog and taps Done. */
    public static Dialog enterName(String name) {
        // Takes whichever dialog opened last, so the name dialog must be the newest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etDPNName)).setText(name);
        dialog.findViewById(R.id.btnDPNDone).performClick();
        idle();
        return dialog;
    }

    public static MainActivity createProject(MainActivity main, String name) {
        main.findViewById(R.id.llMCreateProject).performClick();
        enterName(name);
        return main;
    }

    /** Builds the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The started intent itself is passed, so the new activity gets its extras; if nothing was
        // started this gives null and a NullPointerException.
        return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    public static View row(RecyclerView recyclerView, int position) {
        recyclerView.measure(0, 0);
        // An unspecified measure and a 1000 by 4000 layout let the list bind its rows; a position
        // with no bound holder gives null and a NullPointerException.
        recyclerView.layout(0, 0, 1000, 4000);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    public static boolean shows(View root, String text) {
        // Matches the whole text exactly, searching children depth-first.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }
}
