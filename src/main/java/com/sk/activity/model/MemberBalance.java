package com.sk.activity.model;

/**
 * Element type of ApplicationData's cached MemberBalance list; nothing fills that list.
 */
public class MemberBalance {
}
