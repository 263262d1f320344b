/*
 * Wraps a private SharedPreferences file named after the package and reads or writes one boolean
 * flag under the key held in isShowAds. The single editor is created in the constructor and reused
 * for every write.
 */
package com.norrovel.photoup1;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private String isShowAds = "isShowAds";

    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;

    public AppPreferences(Context context) {
        this.appSharedPrefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        this.prefsEditor = appSharedPrefs.edit();
    }

    public boolean isShowAds() {
        boolean value = false;
        try {
            // Returns true when the key was never written. A stored value of another type is
            // caught, and false is returned.
            value = appSharedPrefs.getBoolean(isShowAds, true);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return value;
    }

    public void setShowAds(boolean _isShow) {
        prefsEditor.putBoolean(isShowAds, _isShow);
        prefsEditor.commit();
    }
}
