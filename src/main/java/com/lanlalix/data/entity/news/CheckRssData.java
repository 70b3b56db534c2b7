/*
 * Carries a key and a content id as one subscription check entry.
 */
package com.lanlalix.data.entity.news;

public class CheckRssData {

    public String key;
    public String contentId;
}
