/*
 * Shows a splash screen and moves on to MainActivity only once Util reports the needed permissions
 * as granted. If they are already granted, MainActivity starts after Constant.SPLASH_TIME_OUT and
 * the splash finishes. Otherwise a permission request is sent, and onRequestPermissionsResult
 * repeats the same delayed start once both results come back granted. On API 23 and above, when
 * Util says a rationale is due, it instead shows a dialog that offers to ask again.
 */
package com.dalsanex.mimecraft.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dalsanex.mimecraft.R;
import com.dalsanex.mimecraft.util.Constant;
import com.dalsanex.mimecraft.util.Util;

public class SplashActivity extends AppCompatActivity {
    /**
     * This is the anchor view for the "Permission Granted." snackbar.
     */
    private View rootLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        init();
    }

    private void init() {
        rootLayout = findViewById(R.id.rootLayout);
        if (Util.checkPermission(this)) {
            // The Handler is created on the main thread, so the delayed start also runs there.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    // Finishing the splash removes it from the back stack, so pressing back in
                    // MainActivity does not return to it.
                    finish();
                }
            }, Constant.SPLASH_TIME_OUT);
        } else {
            // Permission request logic
            Util.requestPermission(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only results for PERMISSION_REQUEST_CODE are handled. Any other code is ignored.
            case Constant.PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    // The first result is treated as the write permission and the second as the
                    // read permission, and both must be granted to continue.
                    boolean writeAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean readAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (writeAccepted && readAccepted) {
                        Snackbar.make(rootLayout, "Permission Granted.", Snackbar.LENGTH_LONG).show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                finish();
                            }
                        }, Constant.SPLASH_TIME_OUT);
                    } else {
                        // Runtime permission prompts exist only from API 23 (M), so below that a
                        // denial just ends the method.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Util.shouldShowRequestPermission(SplashActivity.this)) {
                                // Tapping OK in the dialog sends the permission request again, and
                                // its answer comes back to this method.
                                Util.showMessageOKCancel(SplashActivity.this,
                                        "You need to allow all the permissions", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    Util.requestPermission(SplashActivity.this);
                                                }
                                            }
                                        });
                                // If no rationale is due, for example after the user chose not to
                                // be asked again, the method ends without starting MainActivity
                                // and the splash stays on screen.
                                return;
                            }
                        }
                    }
                }
                break;
        }
    }
}
