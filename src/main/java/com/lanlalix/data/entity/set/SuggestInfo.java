/*
 * Holds a single message string.
 */
package com.lanlalix.data.entity.set;

public class SuggestInfo {

    public String msg;
}
