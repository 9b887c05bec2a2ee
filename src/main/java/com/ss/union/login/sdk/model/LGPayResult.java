/*
 * Carries a payment result code and optional string extras across a Parcel. The code starts at 104
 * and the extras map starts null. Both are written and read in the same order: the int first, then
 * the map.
 */
package com.ss.union.login.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class LGPayResult implements Parcelable {
    /**
     * volatile so a change written on one thread is seen by reads on another.
     */
    private volatile int resultCode = 104;

    private Map<String, String> extras;

    public LGPayResult() {
    }

    protected LGPayResult(Parcel in) {
        resultCode = in.readInt();
        // readHashMap returns a HashMap, and a null map written by writeMap comes back as null.
        extras = in.readHashMap(HashMap.class.getClassLoader());
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        dest.writeMap(extras);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<LGPayResult> CREATOR = new Creator<LGPayResult>() {
        public LGPayResult createFromParcel(Parcel in) {
            return new LGPayResult(in);
        }

        public LGPayResult[] newArray(int size) {
            return new LGPayResult[size];
        }
    };
}
