// Stand-in for the MoXie data-import SDK's MxParam: the parameters of one import, handed to the
// import screen as the Parcelable extra "param".
package com.moxie.client.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Set;

public class MxParam implements Parcelable {
    private final Bundle values;

    public MxParam() {
        values = new Bundle();
    }

    private MxParam(Bundle values) {
        this.values = values;
    }

    public void setUserId(String userId) { values.putString("userId", userId); }
    public void setApiKey(String apiKey) { values.putString("apiKey", apiKey); }
    public void setBannerBgColor(String color) { values.putString("bannerBgColor", color); }
    public void setBannerTxtColor(String color) { values.putString("bannerTxtColor", color); }
    public void setThemeColor(String color) { values.putString("themeColor", color); }
    public void setAgreementUrl(String url) { values.putString("agreementUrl", url); }
    public void setAgreementEntryText(String text) { values.putString("agreementEntryText", text); }
    public void setCacheDisable(String cacheDisable) { values.putString("cacheDisable", cacheDisable); }
    public void setQuitDisable(boolean quitDisable) { values.putBoolean("quitDisable", quitDisable); }
    public void setFunction(String function) { values.putString("function", function); }
    public void setLoginVersion(String loginVersion) { values.putString("loginVersion", loginVersion); }

    public void setLoginCustom(HashMap<String, String> loginCustom) {
        values.putSerializable("loginCustom", loginCustom);
    }

    /** The value set under a setter's name (e.g. "function"), or null. */
    public Object get(String name) {
        return values.get(name);
    }

    /** The names of the values set. */
    public Set<String> names() {
        return values.keySet();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(values);
    }

    public static final Creator<MxParam> CREATOR = new Creator<MxParam>() {
        @Override
        public MxParam createFromParcel(Parcel source) {
            return new MxParam(source.readBundle(MxParam.class.getClassLoader()));
        }

        @Override
        public MxParam[] newArray(int size) {
            return new MxParam[size];
        }
    };
}
