package com.ag.server.kg.model;

import java.util.List;

public class Recipe {
	private int week;
	private List<String> breakfast;

	public Recipe() {
	}

	public List<String> getBreakfast() {
		return breakfast;
	}

	public void setBreakfast(List<String> breakfast) {
		this.breakfast = breakfast;
	}

	public void setWeek(int week) {
		this.week = week;
	}
}
