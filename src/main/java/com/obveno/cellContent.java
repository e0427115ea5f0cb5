/*
 * Holds one cell's title, integer tag and optional bitmap, each exposed through a getter and
 * setter.
 */
package com.obveno;

import android.graphics.Bitmap;

public class cellContent {

	private String Title;
	private Bitmap imageData;
	private int cellTag;
	

	/**
	 * The second argument is not stored; imageData stays null until setImageData.
	 */
	public cellContent(String nTitle, String nImmagine, int nTag){
		Title = nTitle;
		cellTag = nTag;
	}
	
	public Bitmap getImageData() {
		return imageData;
	}

	public void setImageData(Bitmap imageData) {
		this.imageData = imageData;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public int getCellTag() {
		return cellTag;
	}

	public void setCellTag(int cellTag) {
		this.cellTag = cellTag;
	}
}
