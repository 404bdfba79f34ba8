package com.yunos.tv.baseui.ImageLoader;

/**
 * What a card asks the image loader for: the picture URL and the size to decode it to, in pixels
 * (-1 for the picture's own size).
 */
public class ImageLoadParamCommon {
	private String imageUrl;
	private int width = -1;
	private int height = -1;

	public ImageLoadParamCommon() {
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
