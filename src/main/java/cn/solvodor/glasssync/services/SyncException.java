package cn.solvodor.glasssync.services;

/** Thrown when data can't be handed to the sync service or the glasses aren't connected. */
public class SyncException extends Exception {
	public SyncException(String message) {
		super(message);
	}
}
