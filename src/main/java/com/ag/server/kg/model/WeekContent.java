package com.ag.server.kg.model;

public class WeekContent {
	public String content;

	public WeekContent() {
	}
}
