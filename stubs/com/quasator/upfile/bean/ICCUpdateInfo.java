package com.quasator.upfile.bean;

/**
 * Written here in place of the platform's client library, which can't be had: the update server's
 * answer about the newest client.
 */
public class ICCUpdateInfo {

	private String version;

	/**
	 * 1: the update can't be refused.
	 */
	private int forceUpdate;

	private String description;

	private String downloadUrl;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(int forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
