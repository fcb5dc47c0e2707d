/*
 * Plain mutable holder for one paper record: an id, a page count, several text fields, an int flag
 * and an optional Bitmap. Each field has a getter and a setter with no validation, so null strings
 * and any int value are stored as given.
 */
package com.example.entity;

import android.graphics.Bitmap;

public class Data {

	/**
	 * Unset fields keep Java defaults: 0 for the ints and null for the strings and the bitmap.
	 */
	private int paperid;
	private String paperName;
	private String paperUpdateTime;
	private String paperTbName;
	private String paperFirstPic;
	private int paperAllPage;
	private String paperType;
	private String paperInfo;
	private String paperClassify;
	private String paperArea;
	private int paperIsNowTime;

	/**
	 * Unlike the other fields, it holds decoded image data in memory rather than a text value, and
	 * it stays null until setBitmap is called.
	 */
	private Bitmap bitmap;

	public int getPaperid() {
		return paperid;
	}

	public void setPaperid(int paperid) {
		this.paperid = paperid;
	}

	public String getPaperName() {
		return paperName;
	}

	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}

	public String getPaperUpdateTime() {
		return paperUpdateTime;
	}

	public void setPaperUpdateTime(String paperUpdateTime) {
		this.paperUpdateTime = paperUpdateTime;
	}

	public String getPaperTbName() {
		return paperTbName;
	}

	public void setPaperTbName(String paperTbName) {
		this.paperTbName = paperTbName;
	}

	public String getPaperFirstPic() {
		return paperFirstPic;
	}

	public void setPaperFirstPic(String paperFirstPic) {
		this.paperFirstPic = paperFirstPic;
	}

	public int getPaperAllPage() {
		return paperAllPage;
	}

	public void setPaperAllPage(int paperAllPage) {
		this.paperAllPage = paperAllPage;
	}

	public String getPaperType() {
		return paperType;
	}

	public void setPaperType(String paperType) {
		this.paperType = paperType;
	}

	public String getPaperInfo() {
		return paperInfo;
	}

	public void setPaperInfo(String paperInfo) {
		this.paperInfo = paperInfo;
	}

	public String getPaperClassify() {
		return paperClassify;
	}

	public void setPaperClassify(String paperClassify) {
		this.paperClassify = paperClassify;
	}

	public String getPaperArea() {
		return paperArea;
	}

	public void setPaperArea(String paperArea) {
		this.paperArea = paperArea;
	}

	public int getPaperIsNowTime() {
		return paperIsNowTime;
	}

	public void setPaperIsNowTime(int paperIsNowTime) {
		this.paperIsNowTime = paperIsNowTime;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Keeps the reference itself, so this object and the caller share one Bitmap, and changes to
	 * it are seen by both.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}
