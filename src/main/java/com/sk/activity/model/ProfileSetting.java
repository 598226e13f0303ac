package com.sk.activity.model;

/**
 * Element type of ApplicationData's cached ProfileSetting list; nothing fills that list.
 */
public class ProfileSetting {
}
