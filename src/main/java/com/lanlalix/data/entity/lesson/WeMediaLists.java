/*
 * Holds two lists of followable media accounts and a flag saying whether another page of results
 * exists.
 */
package com.lanlalix.data.entity.lesson;

import com.lanlalix.data.entity.set.WeMediaFollowItem;

import java.util.ArrayList;

public class WeMediaLists {

    public ArrayList<WeMediaFollowItem> commend;
    public ArrayList<WeMediaFollowItem> hot;

    public boolean isNextPage;
}
