/*
 * Carries a service item's name, price, time and type as strings, so they can travel between
 * components as a Parcelable.
 */
package com.mibezo.app4w.model;

import android.os.Parcel;
import android.os.Parcelable;

/** 服务项目价格 */
public class Price implements Parcelable {
	public String name;
	public String price;
	public String time;
	public String type;

	public Price() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel reads the fields in this same order; changing one order without the
		// other swaps field values.
		dest.writeString(name);
		dest.writeString(price);
		dest.writeString(time);
		dest.writeString(type);
	}

	public static final Parcelable.Creator<Price> CREATOR = new Parcelable.Creator<Price>() {
		@Override
		public Price createFromParcel(Parcel in) {
			Price p = new Price();
			p.name = in.readString();
			p.price = in.readString();
			p.time = in.readString();
			p.type = in.readString();
			return p;
		}

		@Override
		public Price[] newArray(int size) {
			return new Price[size];
		}
	};
}
