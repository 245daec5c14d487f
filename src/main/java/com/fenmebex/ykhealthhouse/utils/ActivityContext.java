package com.fenmebex.ykhealthhouse.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data of one push command handed to the screens in broadcast bundles (lists under "content",
 * a request under "request"). It is the same map holder as MyParcel; only its own CREATOR is
 * needed so that unparcelling gives back an ActivityContext.
 */
public class ActivityContext extends MyParcel {

	public ActivityContext() {
	}

	public static final Parcelable.Creator<ActivityContext> CREATOR = new Parcelable.Creator<ActivityContext>() {
		@SuppressWarnings("unchecked")
		@Override
		public ActivityContext createFromParcel(Parcel source) {
			ActivityContext context = new ActivityContext();
			context.setMap(source.readHashMap(ActivityContext.class.getClassLoader()));
			return context;
		}

		@Override
		public ActivityContext[] newArray(int size) {
			return new ActivityContext[size];
		}
	};
}
