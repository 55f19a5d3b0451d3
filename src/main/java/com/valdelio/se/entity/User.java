/*
 * An immutable user id and name pair. It is written to a Parcel as two strings so it can travel
 * between components.
 */
package com.valdelio.se.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登录后的用户信息，经广播的 Bundle 传递，所以是 Parcelable。
 */
public class User implements Parcelable {

	private String userid;
	private String username;

	public User(String userid, String username) {
		this.userid = userid;
		this.username = username;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userid);
		dest.writeString(username);
	}

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		public User createFromParcel(Parcel in) {
			// The two strings are read in the order writeToParcel wrote them. Argument evaluation
			// is left to right, so the first read becomes userid.
			return new User(in.readString(), in.readString());
		}

		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
