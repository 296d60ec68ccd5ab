/*
 * Declares an empty public class that has no members of its own.
 */
package com.jalvilin.ui.fragment.Biz;

public class RecommentBiz {

}
