package com.sk.activity.model;

/**
 * Element type of ApplicationData's cached BetDetail list; nothing fills that list.
 */
public class BetDetail {
}
