package com.ag.server.kg.model;

import java.io.Serializable;

public class VideoInfo implements Serializable {
	public String filePath;
	public int id;
	public String title;
	public String mimeType;
	public long duration;
	public long size;

	public VideoInfo() {
	}
}
