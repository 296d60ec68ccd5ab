/*
 * Outer holder whose only member is the empty nested Ad class.
 */
package com.jalvilin.entity;

/**
 * Ads shown between the news rows. NewsListAdapter and NewsNoImage only hold an Ad and read none
 * of its members.
 */
public class AdInfo {

	public static class Ad {
	}
}
