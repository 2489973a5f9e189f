package com.fenverex.delvvapp;

/**
 * What a feed is about: a topic, a keyword or a collection. FeedFetcher picks the feed URL from
 * type ("topic", "keyword" or "collection"); topic supplies the id and name for topic and
 * collection feeds, keyword the query for keyword feeds.
 */
public class Driver {
	public String type;
	public Topic topic;
	public String keyword;
}
