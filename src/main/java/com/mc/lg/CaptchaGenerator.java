/*
 * One shared generator: each generateCaptchaBitmap call draws new random characters, keeps them as
 * the code and paints them on a fresh bitmap. An answer therefore has to be checked against
 * getCaptchaCode() before the next call replaces it.
 */
package com.mc.lg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/** Draws a four-character captcha; getCaptchaCode() is the text of the last one drawn. */
public class CaptchaGenerator {

	/**
	 * 55 characters; 0, 1, I, O, i, l and o are not among them.
	 */
	private static final char[] CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz".toCharArray();
	private static final int WIDTH = 200, HEIGHT = 80, LENGTH = 4;

	private static CaptchaGenerator instance;
	private final Random random = new Random();
	private String code = "";

	public static synchronized CaptchaGenerator getInstance() {
		if (instance == null) {
			instance = new CaptchaGenerator();
		}
		return instance;
	}

	public Bitmap generateCaptchaBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		code = sb.toString();

		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(230, 236, 245));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(48);
		paint.setFakeBoldText(true);
		for (int i = 0; i < LENGTH; i++) {
			// Each channel stays under 120, well below the background's 230 to 245.
			paint.setColor(Color.rgb(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
			// Characters sit 44 pixels apart starting at x = 20 (20, 64, 108, 152), each with a
			// baseline between 50 and 61.
			canvas.drawText(String.valueOf(code.charAt(i)), 20 + i * 44, 56 + random.nextInt(12) - 6, paint);
		}
		for (int i = 0; i < 3; i++) {
			paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	public String getCaptchaCode() {
		return code;
	}
}
