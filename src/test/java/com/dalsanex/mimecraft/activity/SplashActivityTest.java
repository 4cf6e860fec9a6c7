/*
 * Robolectric tests for the splash screen's storage permission flow. When both permissions are
 * already granted, no request is made and the main screen opens after a delay. When they are
 * missing, both are requested under code 400. A grant shows a toast and opens main, while a denial
 * that allows a rationale shows a dialog whose positive button asks again.
 */
package com.dalsanex.mimecraft.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import static com.dalsanex.mimecraft.TestHelper.idle;
import static com.dalsanex.mimecraft.TestHelper.shows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The order matters, because the first check compares the request against this array element
     * by element.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    @Test
    public void heldPermissionsOpenMainAfterTheDelay() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // With both permissions held, nothing is requested.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        // A single pass of idle() is not enough for the delayed start, but four more passes are.
        idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        for (int i = 0; i < 4; i++) {
            idle();
        }
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void missingPermissionsAreAskedForAndAGrantOpensMain() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(400, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);

        // The result is delivered by hand, since Robolectric does not answer the request itself.
        splash.onRequestPermissionsResult(400, STORAGE, GRANTED);
        idle();
        assertTrue(shows(splash, "Permission Granted."));
        for (int i = 0; i < 4; i++) {
            idle();
        }
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDenialWithRationaleExplainsAndAsksAgain() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The rationale flag is set after setup but before the result arrives, which is when the
        // screen is expected to read it.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        // One denied entry out of two is enough to get the explaining dialog.
        splash.onRequestPermissionsResult(400, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), "You need to allow all the permissions"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A fresh request object shows that the permissions were asked for a second time, again
        // with code 400.
        assertNotSame(first, shadowOf(splash).getLastRequestedPermission());
        assertEquals(400, shadowOf(splash).getLastRequestedPermission().requestCode);
    }
}
