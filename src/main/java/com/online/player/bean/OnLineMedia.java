/*
 * Plain holder for one media entry's name, path, size, mineType and parentPath, all kept as
 * strings. Each field stays null until its setter is called, and the getters return exactly what
 * was last set.
 */
package com.online.player.bean;

/**
 * A media file found on storage by MediaScanner and kept in EstreamDatabase.
 */
public class OnLineMedia {
	private String name;
	private String path;
	/**
	 * Size is stored as text, so sorting or adding sizes needs parsing first.
	 */
	private String size;
	private String mineType;
	private String parentPath;

	public OnLineMedia() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getMineType() {
		return mineType;
	}

	public void setMineType(String mineType) {
		this.mineType = mineType;
	}

	public String getParentPath() {
		return parentPath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}
}
