/*
 * Holds comment, support and page-view counts as strings.
 */
package com.lanlalix.data.entity.home;

public class StatisticsInfo {

    public String comments;
    public String support;
    public String pv;
}
