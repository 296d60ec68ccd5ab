package com.jaldera.ellipsis.model;

/**
 * The older tree's news page: the jalvilin one, so News.NewsItem here is
 * com.jalvilin.entity.News.NewsItem.
 */
public class News extends com.jalvilin.entity.News {
}
