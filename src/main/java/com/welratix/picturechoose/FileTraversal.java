/*
 * Carries a list of image paths between screens as a Parcelable. Only filecontent is written, and
 * createFromParcel reads it back into a fresh instance's list.
 */
package com.welratix.picturechoose;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册目录下的图片路径，经 Intent 传给 ImgsActivity
 */
public class FileTraversal implements Parcelable {

	public List<String> filecontent = new ArrayList<String>();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(filecontent);
	}

	public static final Parcelable.Creator<FileTraversal> CREATOR = new Parcelable.Creator<FileTraversal>() {

		@Override
		public FileTraversal createFromParcel(Parcel source) {
			FileTraversal ft = new FileTraversal();
			// Must read exactly what writeToParcel wrote. Any new field has to be added to both
			// methods in the same order.
			source.readStringList(ft.filecontent);
			return ft;
		}

		@Override
		public FileTraversal[] newArray(int size) {
			return new FileTraversal[size];
		}
	};
}
