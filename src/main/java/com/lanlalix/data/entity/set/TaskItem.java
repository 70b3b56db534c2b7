/*
 * Pairs a task description with the number of coins it awards.
 */
package com.lanlalix.data.entity.set;

public class TaskItem {

    public String task; //任务
    public int num;    //金币
}
