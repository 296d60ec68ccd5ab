/*
 * Wraps one AppUpdate held in its data field.
 */
package com.jalvilin.entity;

/**
 *         GSON请求子类
 * 
 */
public class UpdateData {
	public AppUpdate data;
}
