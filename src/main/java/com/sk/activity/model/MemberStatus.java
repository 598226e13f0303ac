/*
 * Holds one member's id, user name and status as strings and makes them Parcelable, so a member
 * can travel between screens as an Intent extra.
 */
package com.sk.activity.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One member of the member list, handed from MemberActivity to AccountManagementActivity.
 */
public class MemberStatus implements Parcelable {
	private String userId;
	private String userName;
	private String status;

	public MemberStatus(String userId, String userName, String status) {
		this.userId = userId;
		this.userName = userName;
		this.status = status;
	}

	public String getUserId() {
		return userId;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * The label shown for a member is the plain user name.
	 */
	public String getDisplayUserLabel() {
		return userName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in createFromParcel: id, user name, status.
		dest.writeString(userId);
		dest.writeString(userName);
		dest.writeString(status);
	}

	public static final Parcelable.Creator<MemberStatus> CREATOR = new Parcelable.Creator<MemberStatus>() {
		public MemberStatus createFromParcel(Parcel in) {
			// Java evaluates the arguments left to right, so the three reads return the values in
			// the order they were written.
			return new MemberStatus(in.readString(), in.readString(), in.readString());
		}

		public MemberStatus[] newArray(int size) {
			return new MemberStatus[size];
		}
	};
}
