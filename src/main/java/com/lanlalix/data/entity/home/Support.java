/*
 * Holds one supports count as a string.
 */
package com.lanlalix.data.entity.home;

public class Support {

    public String supports;
}
