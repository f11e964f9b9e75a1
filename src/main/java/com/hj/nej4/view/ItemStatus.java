/*
 * The four states a unit can be in.
 */
package com.hj.nej4.view;

/**
 * 单元状态
 */
public enum ItemStatus {
	ready, unready, downloading, importing
}
