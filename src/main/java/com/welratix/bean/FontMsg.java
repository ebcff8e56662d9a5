/*
 * Plain holder for one font option: a display title, a loaded Typeface, a progress value, a
 * background resource id, a sequence number and a started flag. Nothing here ties these values
 * together; callers set and read them.
 */
package com.welratix.bean;

import android.graphics.Typeface;

public class FontMsg {
	String title;
	Typeface font;
	int progress;
	int fontBgId;
	int fontSeq;
	boolean isStarted;
	
	
	public boolean isStarted() {
		return isStarted;
	}
	public void setStarted(boolean isStarted) {
		this.isStarted = isStarted;
	}
	public int getFontSeq() {
		return fontSeq;
	}
	public void setFontSeq(int fontSeq) {
		this.fontSeq = fontSeq;
	}
	public int getFontBgId() {
		return fontBgId;
	}
	public void setFontBgId(int fontBgId) {
		this.fontBgId = fontBgId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Typeface getFont() {
		return font;
	}
	public void setFont(Typeface font) {
		this.font = font;
	}
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	
	
	
}
