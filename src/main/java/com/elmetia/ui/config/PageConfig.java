package com.elmetia.ui.config;

/** How a page is built: its layout, its name and whether it has a title bar. */
public class PageConfig {
	public int layoutId;
	public String name;
	/**
	 * Pages get a title bar unless they turn it off.
	 */
	public boolean showTitleBar = true;
}
