package com.elmetia.model;

/** An image to show. */
public class ImageData {
	public String url;
}
