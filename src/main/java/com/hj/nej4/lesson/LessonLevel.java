package com.hj.nej4.lesson;

/**
 * 课程级别
 * 
 */
public enum LessonLevel {
	/**
	 * NEJ_1
	 */
	NEJ_1,
	/**
	 * NEJ_2
	 */
	NEJ_2,
	/**
	 * NEJ_3
	 */
	NEJ_3,/**
	 * nej4_1
	 */
	nej4_1
}
