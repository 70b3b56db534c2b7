/*
 * Pairs a category name with the list of news entries it contains.
 */
package com.lanlalix.data.entity.news;

import com.lanlalix.data.entity.home.data.NewItemEntity;

import java.util.List;

public class CategoryItem {

    public String name;
    public List<NewItemEntity> contents;
}
