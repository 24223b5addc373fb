/*
 * Stand-in for the phone's camera: makes the preview frame the camera would deliver while it
 * looks at a QR code of a given text (YUV NV21, the code in the luminance plane).
 * The start's "qr TEXT" and the tests hand it to CaptureActivity.decodeFrame.
 */
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class PhoneCamera {

	public static final int WIDTH = 320, HEIGHT = 320;

	public static byte[] frameOf(String text) {
		BitMatrix m;
		try {
			m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, WIDTH, HEIGHT);
		} catch (WriterException e) {
			throw new IllegalArgumentException(e);
		}
		byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				frame[y * WIDTH + x] = (byte) (m.get(x, y) ? 16 : 235);
			}
		}
		java.util.Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
		return frame;
	}
}
