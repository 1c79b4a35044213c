/*
 * Serializable holder for one download's title, summary, size, URL, file path, state, type and
 * timestamp, filled through setters.
 */
package com.peltatec.model;

import java.io.Serializable;

public class DownloadInfo implements Serializable {
	/**
	 * The fields are package-private, and state, type, timestamp, summary and url have no getter,
	 * so only code in this package can read them.
	 */
	long timestamp;
	int state;
	String title;
	String summary;
	long size;
	String url;
	String path;
	int type;

	public void setType(int type) {
		this.type = type;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
