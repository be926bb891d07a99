package com.teldefen.util;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.teldefen.R;

/**
 * 扫码：相机预览帧交给 zxing 识别，识别到后响一声并以 "result" 返回内容
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera mCamera;
	private SurfaceHolder mHolder;
	/**
	 * The camera opens in onResume and the surface may come ready before or after that. This flag
	 * lets whichever comes second attach the preview.
	 */
	private boolean hasSurface = false;
	private final MultiFormatReader mReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		mHolder = surfaceView.getHolder();
		mHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera is opened here and released in onPause, so it is free for other apps while
		// this screen is in the background.
		openCamera();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	/** 打开相机并开始预览；预览画面在 surface 就绪后接上 */
	private void openCamera() {
		if (mCamera != null) {
			return;
		}
		try {
			// Camera.open returns null on devices without a back camera. Any exception below
			// releases the camera again.
			mCamera = Camera.open();
			if (mCamera == null) {
				return;
			}
			if (hasSurface) {
				mCamera.setPreviewDisplay(mHolder);
			}
			// A one-shot callback delivers a single frame. The next frame is requested only after
			// a failed decode, so frames never pile up.
			mCamera.setOneShotPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			closeCamera();
		}
	}

	private void closeCamera() {
		if (mCamera == null) {
			return;
		}
		try {
			// The callback is cleared before stopping, so no frame arrives during release.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
		} catch (Exception e) {
		}
		mCamera = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(holder);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/** 一帧预览（NV21）：取亮度部分识别，未识别到则等下一帧 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mCamera == null || data == null) {
			return;
		}
		String text = null;
		try {
			Camera.Size size = camera.getParameters().getPreviewSize();
			// Only the luminance plane is read. In NV21 this is the first width*height bytes.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
					0, 0, size.width, size.height, false);
			Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			text = result.getText();
		} catch (ReaderException e) {
		} catch (RuntimeException e) {
		} finally {
			// The reader is reset after each frame, whether it decoded or not, so no state carries
			// over to the next frame.
			mReader.reset();
		}
		if (text == null) {
			try {
				// Another frame is requested. This can throw if the camera has already been
				// released, and that is ignored.
				mCamera.setOneShotPreviewCallback(this);
			} catch (RuntimeException e) {
			}
			return;
		}
		handleDecode(text);
	}

	/** 识别成功：响一声，返回结果 */
	private void handleDecode(String text) {
		// The camera is released first, so no further frames arrive after a result.
		closeCamera();
		MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The player releases itself after the beep, even after the activity has
					// finished.
					mp.release();
				}
			});
			player.start();
		}
		Intent resultIntent = new Intent();
		resultIntent.putExtra("result", text);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
