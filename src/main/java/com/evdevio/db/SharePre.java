/*
 * Reads and writes two values, lj as a float and jd as an int, in the private preferences file
 * xcm, falling back to 0.4 and 23 when they are unset.
 */
package com.evdevio.db;

import android.content.Context;

public class SharePre {
    private Context mContext;

    public SharePre(Context context) {
        mContext = context;
    }

    public float getLj() {
        return mContext.getSharedPreferences("xcm", Context.MODE_PRIVATE).getFloat("lj", 0.4f);
    }

    public int getJd() {
        return mContext.getSharedPreferences("xcm", Context.MODE_PRIVATE).getInt("jd", 23);
    }

    public void save(float lj, int jd) {
        // commit writes both keys in one synchronous edit.
        mContext.getSharedPreferences("xcm", Context.MODE_PRIVATE).edit()
                .putFloat("lj", lj).putInt("jd", jd).commit();
    }
}
