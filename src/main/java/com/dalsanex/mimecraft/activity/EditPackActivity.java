/*
 * Shows a project's pack icon and replaces it with a 64x64 crop of a chosen image. A tap on the
 * icon opens EditPackIconDialog, which calls editImage, and that starts a content chooser whose
 * result arrives in onActivityResult. There the image is decoded and refused with a Snackbar when
 * either side is under 64 pixels. Otherwise it is cut to its centre, written as PNG over
 * folderPath and shown again through showIcon.
 */
package com.dalsanex.mimecraft.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsanex.mimecraft.R;
import com.dalsanex.mimecraft.dialog.EditPackIconDialog;
import com.dalsanex.mimecraft.util.Util;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

/**
 * Shows a project's pack icon, whose path comes in "folder_path". A tap on it offers a new image
 * from the gallery, cut to its centred 64x64 square.
 */
public class EditPackActivity extends AppCompatActivity implements View.OnClickListener {
    private String folderPath;
    private ImageView iVEPIcon;
    private View rootLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pack);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        init();
    }

    private void init() {
        folderPath = getIntent().getStringExtra("folder_path");
        ((TextView) findViewById(R.id.tVIProjectTitle)).setText(getIntent().getStringExtra("project_name"));
        rootLayout = findViewById(R.id.rootLayout);
        iVEPIcon = findViewById(R.id.iVEPIcon);
        iVEPIcon.setOnClickListener(this);
        findViewById(R.id.iVAIBack).setOnClickListener(this);
        showIcon();
    }

    private void showIcon() {
        // NO_CACHE makes Picasso read the file again after a save to the same path, instead of
        // showing the bitmap it held from before.
        Picasso.with(this).load(new File(folderPath)).memoryPolicy(MemoryPolicy.NO_CACHE).into(iVEPIcon);
    }

    /**
     * Called by EditPackIconDialog's "From Gallery".
     */
    public void editImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // The chooser lets the user pick any app that supplies an image; its Uri arrives in
        // data.getData().
        startActivityForResult(Intent.createChooser(intent, "Select source"), 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                // Both sides must reach 64 because the crop below takes 64 pixels each way from
                // the bitmap.
                if (bitmap.getWidth() < 64 || bitmap.getHeight() < 64) {
                    Snackbar.make(rootLayout, "Image size is small", Snackbar.LENGTH_LONG).show();
                } else {
                    // The crop starts half the spare pixels in: a 100x80 image gives x = (100 -
                    // 64) / 2 = 18 and y = (80 - 64) / 2 = 8; with an odd spare count the extra
                    // pixel falls to the right or bottom.
                    Util.saveBmpToPath(Bitmap.createBitmap(bitmap, (bitmap.getWidth() - 64) / 2, (bitmap.getHeight() - 64) / 2, 64, 64), folderPath);
                    showIcon();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iVAIBack:
                onBackPressed();
                break;
            case R.id.iVEPIcon:
                new EditPackIconDialog(this, android.R.style.Theme_Translucent_NoTitleBar).show();
                break;
        }
    }
}
