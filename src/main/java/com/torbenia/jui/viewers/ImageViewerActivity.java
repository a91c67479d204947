/*
 * Loads, with Picasso, the image at the URL in the starting intent's EXTRA_IMAGE_URL extra into a
 * single ImageView.
 */
package com.torbenia.jui.viewers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.torbenia.jui.R;

/**
 * Shows the image at the URL given in EXTRA_IMAGE_URL.
 */
public class ImageViewerActivity extends AppCompatActivity {

    /**
     * The key of the string extra under which a caller puts the image URL.
     */
    public static final String EXTRA_IMAGE_URL = "image_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        ImageView image = findViewById(R.id.image_viewer);
        Picasso.with(this).load(getIntent().getStringExtra(EXTRA_IMAGE_URL)).into(image);
    }
}
