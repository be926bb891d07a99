package com.teldefen.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldefen.R;

/**
 * 查看大图，点击关闭
 */
public class ImageShower extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshower);
		ImageView imageView = (ImageView) findViewById(R.id.iv_look_big_pic);
		// The image is loaded asynchronously from the "big_url" extra. ImageLoader must be
		// configured before getInstance() is used here.
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("big_url"), imageView);
		// A tap on the image closes the screen.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
