/*
 * Describes one main-menu entry as three Android resource ids plus a position flag, and
 * getMenuItems builds the fixed four-entry menu list from parallel resource arrays; items are
 * plain mutable beans filled through their setters.
 */
package com.welsanex.app.main.bean;

import com.lib.gif.R;

import java.util.ArrayList;

public class ModelItem {
	/**
	 * Drawable resource id; icons come from com.lib.gif.R while the name strings come from the
	 * bloodGlucose R class.
	 */
	private int resIcon;
	private int resName;
	private int resSubName;
	private int flagId;
	public int getResName() {
		return resName;
	}
	public void setResName(int resName) {
		this.resName = resName;
	}
	public int getResSubName() {
		return resSubName;
	}
	public void setResSubName(int resSubName) {
		this.resSubName = resSubName;
	}
	public int getResIcon() {
		return resIcon;
	}
	public void setResIcon(int resIcon) {
		this.resIcon = resIcon;
	}
	public int getFlagId() {
		return flagId;
	}
	public void setFlagId(int flagId) {
		this.flagId = flagId;
	}
	

	public static ArrayList<ModelItem> getMenuItems()
	{
		int menuItemsResIcon[] = new int[]{
				R.drawable.app_icon,
				R.drawable.app_icon,
				R.drawable.app_icon,
				R.drawable.app_icon
				};
		int menuItemsResName[] = new int[]{
				com.welsanex.bloodGlucose.R.string.main_menu_gls,
				com.welsanex.bloodGlucose.R.string.main_menu_health_log,
				com.welsanex.bloodGlucose.R.string.main_menu_baodian,
				com.welsanex.bloodGlucose.R.string.main_menu_shop
				};
		int menuItemsResSubName[] = new int[]{
				com.welsanex.bloodGlucose.R.string.main_menu_gls_sub,
				com.welsanex.bloodGlucose.R.string.main_menu_health_log_sub,
				com.welsanex.bloodGlucose.R.string.main_menu_pinggu_sub,
				com.welsanex.bloodGlucose.R.string.main_menu_shop_sub
				};
		ArrayList<ModelItem> menuItems = new ArrayList<ModelItem>();
		// The loop is bounded by the icon array, so all three arrays must keep the same length and
		// order; a shorter name or sub-name array would throw ArrayIndexOutOfBoundsException, and
		// flagId ends up as the position, 0 to 3.
		for (int i = 0; i < menuItemsResIcon.length; i++) {
			ModelItem item = new ModelItem();
			item.setResIcon(menuItemsResIcon[i]);
			item.setResName(menuItemsResName[i]);
			item.setResSubName(menuItemsResSubName[i]);
			item.setFlagId(i);
			menuItems.add(item);
		}
		return menuItems;
	}
}
