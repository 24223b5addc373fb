/*
 * Holds one media file's path and name plus its list state: selection, progress text, a state
 * number and a transferring flag. Only filePath and fileName are parcelled. On the receiving side
 * the other fields come back as their defaults: false, "0%", 0 and false.
 */
package com.alvivel.camera.ui.multimedia;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaData implements Parcelable {
	public String filePath;
	public String fileName;
	private boolean selected;
	private String progress = "0%";

	/**
	 * volatile makes a write from one thread visible to readers on another without extra locking.
	 */
	private volatile int state = 0;
	private boolean transferring = false;

	public void setTransferring(boolean transferring) {
		this.transferring = transferring;
	}

	public void setFilePath(String path) {
		filePath = path;
	}

	public void setFileName(String name) {
		fileName = name;
	}

	public void setSelected(boolean select) {
		selected = select;
	}

	public void setProgress(String percent) {
		this.progress = percent;
	}

	public void setState(int num) {
		state = num;
	}

	public String getFilePath() {
		return filePath;
	}

	public boolean isTransferring() {
		return transferring;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean isSelected() {
		return selected;
	}

	public String getProgress() {
		return progress;
	}

	public int getState() {
		return state;
	}

	public MediaData() {

	}

	/**
	 * Must read fields in the same order writeToParcel writes them, path first and then name.
	 */
	public MediaData(Parcel in) {
		filePath = in.readString();
		fileName = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Selection, progress, state and transferring are not written, so they do not survive
		// parcelling.
		dest.writeString(filePath);
		dest.writeString(fileName);
	}

	public static final Parcelable.Creator<MediaData> CREATOR = new Parcelable.Creator<MediaData>() {
		@Override
		public MediaData[] newArray(int size) {
			return new MediaData[size];
		}

		@Override
		public MediaData createFromParcel(Parcel in) {
			return new MediaData(in);
		}
	};
}
