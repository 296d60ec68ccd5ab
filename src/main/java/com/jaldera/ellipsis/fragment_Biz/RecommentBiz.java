/*
 * Declares an empty public class with no fields or methods.
 */
package com.jaldera.ellipsis.fragment_Biz;

public class RecommentBiz {
}
