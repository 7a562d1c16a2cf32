package com.ag.server.kg.model;

import java.util.List;

public class Course {
	private int week;
	private List<CourseContent> courses;

	public Course() {
	}

	public List<CourseContent> getCourses() {
		return courses;
	}

	public void setCourses(List<CourseContent> courses) {
		this.courses = courses;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public static class CourseContent {
		private String courseName;

		public CourseContent() {
		}

		public String getCourseName() {
			return courseName;
		}

		public void setCourseName(String courseName) {
			this.courseName = courseName;
		}
	}
}
