/*
 * Empty class with no fields or methods, so instances carry no data.
 */
package com.lanlalix.data.entity;

public class HomeItemInfo {

}
