package com.sk.activity.model;

/**
 * One entry of a menu screen: its texts, its icon and the screen it opens.
 */
public class MenuModel {
	private String title;
	private String description;
	private int iconResId;
	private Class<?> target;
	// Whether the menu screen closes once the target is open.
	private boolean finishOnOpen;

	public MenuModel(String title, String description, int iconResId, Class<?> target) {
		this(title, description, iconResId, target, true);
	}

	public MenuModel(String title, String description, int iconResId, Class<?> target, boolean finishOnOpen) {
		this.title = title;
		this.description = description;
		this.iconResId = iconResId;
		this.target = target;
		this.finishOnOpen = finishOnOpen;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getIconResId() {
		return iconResId;
	}

	public Class<?> getTarget() {
		return target;
	}

	public boolean isFinishOnOpen() {
		return finishOnOpen;
	}
}
