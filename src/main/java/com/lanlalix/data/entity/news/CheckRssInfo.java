/*
 * Wraps a subscription flag together with its list of per-item check entries.
 */
package com.lanlalix.data.entity.news;

import java.util.List;

public class CheckRssInfo {
    public boolean isRss;
    public List<CheckRssData> data;
}
