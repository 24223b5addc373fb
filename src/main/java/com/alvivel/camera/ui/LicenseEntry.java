package com.alvivel.camera.ui;

/**
 * One bundled library in the open source licence list.
 */
public class LicenseEntry {
	public final String name;
	public final String license;
	public final String modified;

	public LicenseEntry(String name, String license, String modified) {
		this.name = name;
		this.license = license;
		this.modified = modified;
	}
}
