/*
 * Opens the camera once the preview surface exists, feeds every preview frame to the QR reader and
 * finishes with the decoded text on the first success. onCreate only registers the surface
 * callback, so the camera opens in surfaceCreated and is released in surfaceDestroyed, in onPause,
 * or when setup fails. Frame data reaches decodeFrame through onPreviewFrame, which uses the
 * preview size read when the camera opened.
 */
package com.alvivel.camera.ui.capture;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.alvivel.camera.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * QR code scanner: shows the camera preview, decodes its frames and returns RESULT_OK with the
 * code's text in the extra "name". Back returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

	/**
	 * One reader serves every frame; decodeFrame resets it after each attempt, whether or not a
	 * code was found.
	 */
	private final QRCodeReader reader = new QRCodeReader();
	private Camera camera;
	private Camera.Size previewSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			// Read once here; onPreviewFrame takes this as each frame's width and height.
			previewSize = camera.getParameters().getPreviewSize();
			camera.setPreviewDisplay(holder);
			// Turns only the on-screen preview; the frame bytes keep the sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			// Camera may still be null if open failed; releaseCamera handles that, and no frames
			// arrive afterwards.
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is detached first, so no frame reaches decodeFrame once the camera is
			// stopped and released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// With the field null, a second release (onPause after surfaceDestroyed) does nothing.
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		decodeFrame(data, previewSize.width, previewSize.height);
	}

	/**
	 * Decodes one preview frame (YUV, its luminance plane first); on a QR code, returns its text
	 * and finishes. False when the frame holds none.
	 */
	public boolean decodeFrame(byte[] data, int width, int height) {
		// Frames can still arrive between finish() and the camera's release; this stops a second
		// result from being set.
		if (isFinishing()) {
			return false;
		}
		try {
			// The crop is the whole frame, from (0, 0) at full width and height, not mirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// A frame with no readable code throws ReaderException before this line and returns
			// false.
			setResult(RESULT_OK, new Intent().putExtra("name", result.getText()));
			finish();
			return true;
		} catch (ReaderException e) {
			return false;
		} finally {
			reader.reset();
		}
	}

	public void onClickTitleBack(View view) {
		finish();
	}
}
