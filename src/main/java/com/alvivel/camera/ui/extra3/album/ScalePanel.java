package com.alvivel.camera.ui.extra3.album;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The time ruler. Its centre line is the time of the calendar it is given, which it moves when
 * dragged or told to; the day's hours are drawn around it and the day's videos as marks. Dragging
 * tells the time-base handler: 2 when a touch starts; when it ends, 3 if the ruler did not move,
 * else 1 (obj the video at the new time, arg1 its index in the time data) or 0 if no video plays
 * then.
 */
public class ScalePanel extends View {

	public interface ValueChangeListener {
		void onValueChange(float value);

		void onCalendarChange(Calendar cal);
	}

	private static final long HOUR_MS = 60 * 60 * 1000L;
	/** The ruler's width shows two hours. */
	private static final long SPAN_MS = 2 * HOUR_MS;

	/** Set when the ruler moves onto another day; the listener clears it. */
	public boolean dateChanged = false;
	private Calendar calendar = Calendar.getInstance();
	private ValueChangeListener listener;
	private Handler timeBaseHandler;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ArrayList<AlbumItemInfo> timeData = new ArrayList<AlbumItemInfo>();
	private boolean currentDateHas = false;
	private boolean isBorder = false;
	private AlbumItemInfo borderFile;
	private float lastX;
	private boolean moved;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	public ScalePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setValueChangeListener(ValueChangeListener listener) {
		this.listener = listener;
	}

	/** The calendar is shared, not copied: the caller reads the ruler time from it. */
	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
		postInvalidate();
	}

	/** On the main thread, once a frame while a video plays. */
	public String getDateText() {
		return dateFormat.format(calendar.getTime());
	}

	public String getTimeText() {
		return timeFormat.format(calendar.getTime());
	}

	public void setTimeBasehandler(Handler handler) {
		this.timeBaseHandler = handler;
	}

	public void setTimeData(ArrayList<AlbumItemInfo> items) {
		timeData = items == null ? new ArrayList<AlbumItemInfo>() : new ArrayList<AlbumItemInfo>(items);
		postInvalidate();
	}

	public void setCurrentDateHas(boolean has) {
		currentDateHas = has;
		postInvalidate();
	}

	public void setIsBorder(boolean border) {
		isBorder = border;
	}

	/** The previous day's last video when it runs into this day. */
	public void setBorderFile(AlbumItemInfo item) {
		borderFile = item;
		postInvalidate();
	}

	/** Moves the ruler by offset milliseconds; callers use it from any thread. */
	public void setPosition(long offset) {
		int day = dayOf(calendar);
		calendar.setTimeInMillis(calendar.getTimeInMillis() + offset);
		if (dayOf(calendar) != day) {
			dateChanged = true;
		}
		refresh();
	}

	/** Tells the listener the ruler's time (hour of day) on the main thread and redraws. */
	public void refresh() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
			return;
		}
		if (listener != null) {
			if (dateChanged) {
				listener.onCalendarChange(calendar);
			}
			listener.onValueChange((calendar.getTimeInMillis() - dayStart()) / (float) HOUR_MS);
		}
		invalidate();
	}

	/**
	 * Sets the ruler just before the previous video's start, the one before the video at the
	 * ruler, so that the first video starting after the ruler is that one.
	 */
	public void toLastSession() {
		if (timeData.size() > 0) {
			moveBefore(Math.max(indexStartedBy(calendar.getTimeInMillis()) - 1, 0));
		}
	}

	/** Likewise for the video after the one at the ruler; after the last video it stays. */
	public void toNextSession() {
		int next = indexStartedBy(calendar.getTimeInMillis()) + 1;
		if (next < timeData.size()) {
			moveBefore(next);
		}
	}

	private void moveBefore(int index) {
		setPosition(timeData.get(index).date.getTimeInMillis() - 1 - calendar.getTimeInMillis());
	}

	/** The last video starting at or before the time, -1 if none. */
	private int indexStartedBy(long millis) {
		int found = -1;
		for (int i = 0; i < timeData.size(); i++) {
			if (timeData.get(i).date.getTimeInMillis() <= millis) {
				found = i;
			}
		}
		return found;
	}

	/** The index of the video playing at the time, -1 if none. */
	int indexAt(long millis) {
		for (int i = 0; i < timeData.size(); i++) {
			if (covers(timeData.get(i), millis)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean covers(AlbumItemInfo item, long millis) {
		return item.date.getTimeInMillis() <= millis && millis < endOf(item);
	}

	private static long endOf(AlbumItemInfo item) {
		return item.date.getTimeInMillis() + item.durationSeconds * 1000L + item.extraMillis;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			moved = false;
			send(2, 0, null);
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - lastX;
			if (dx != 0) {
				moved = true;
				lastX = event.getX();
				// dragging left brings later times to the centre line
				setPosition((long) (-dx * SPAN_MS / Math.max(getWidth(), 1)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			long now = calendar.getTimeInMillis();
			int index = indexAt(now);
			if (!moved) {
				send(3, 0, null);
			} else if (index >= 0) {
				send(1, index, timeData.get(index));
			} else if (isBorder && borderFile != null && covers(borderFile, now)) {
				// the border video is not in this day's list: no index
				send(1, Integer.MAX_VALUE, borderFile);
			} else {
				send(0, 0, null);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void send(int what, int arg1, Object obj) {
		if (timeBaseHandler != null) {
			timeBaseHandler.sendMessage(timeBaseHandler.obtainMessage(what, arg1, 0, obj));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		float centre = w / 2f, msPerPx = SPAN_MS / (float) Math.max(w, 1);
		long now = calendar.getTimeInMillis(), dayStart = dayStart();
		canvas.drawColor(currentDateHas ? Color.rgb(235, 240, 245) : Color.rgb(200, 200, 200));
		paint.setColor(Color.rgb(40, 120, 220));
		for (AlbumItemInfo item : timeData) {
			drawMark(canvas, item, now, centre, msPerPx, h);
		}
		if (isBorder && borderFile != null) {
			paint.setColor(Color.rgb(120, 170, 230));
			drawMark(canvas, borderFile, now, centre, msPerPx, h);
		}
		paint.setColor(Color.DKGRAY);
		for (int hour = 0; hour <= 24; hour++) {
			float x = centre + (dayStart + hour * HOUR_MS - now) / msPerPx;
			if (x >= 0 && x <= w) {
				canvas.drawLine(x, 0, x, h / 3f, paint);
				canvas.drawText(String.format("%02d:00", hour), x + 4, h - 8, paint);
			}
		}
		paint.setColor(Color.RED);
		canvas.drawRect(centre - 1, 0, centre + 1, h, paint);
	}

	private void drawMark(Canvas canvas, AlbumItemInfo item, long now, float centre, float msPerPx, int h) {
		long start = item.date.getTimeInMillis();
		float x1 = centre + (start - now) / msPerPx;
		float x2 = centre + (endOf(item) - now) / msPerPx;
		canvas.drawRect(x1, h / 3f, Math.max(x2, x1 + 2), h * 2 / 3f, paint);
	}

	private long dayStart() {
		Calendar start = (Calendar) calendar.clone();
		start.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
		start.set(Calendar.MILLISECOND, 0);
		return start.getTimeInMillis();
	}

	private static int dayOf(Calendar cal) {
		return cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
	}
}
