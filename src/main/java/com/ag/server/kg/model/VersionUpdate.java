package com.ag.server.kg.model;

public class VersionUpdate {
	public String downloadUrl;
	public String releaseNotes;

	public VersionUpdate() {
	}
}
