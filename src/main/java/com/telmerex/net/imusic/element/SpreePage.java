/*
 * A page record with button texts, an H5 link, an image, a name, two type codes, an id and a share
 * flag. It moves between components as an Android Parcel or is stored as JSON. Both paths carry
 * the same nine fields, and neither path writes pro.
 */
package com.telmerex.net.imusic.element;

import android.os.Parcel;
import android.os.Parcelable;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.CmdSubscribeProductInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SpreePage implements JSONAble, Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    public String buttonTextW;
    public String buttonTextY;
    public String h5Url;
    public String img;
    public String spreeName;
    public int h5Type;
    public int spreeType;
    public String spreeId;
    /**
     * pro is not part of the Parcel or the JSON, so it is lost after either round trip.
     */
    public CmdSubscribeProductInfo.Product pro;
    public int canShare;
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor: five strings, two
        // ints, a string, then canShare. Changing one without the other shifts every later field.
        dest.writeString(this.buttonTextW);
        dest.writeString(this.buttonTextY);
        dest.writeString(this.h5Url);
        dest.writeString(this.img);
        dest.writeString(this.spreeName);
        dest.writeInt(this.h5Type);
        dest.writeInt(this.spreeType);
        dest.writeString(this.spreeId);
        dest.writeInt(this.canShare);
    }

    public SpreePage() {

    }

    private SpreePage(Parcel source) {
        this.buttonTextW = source.readString();
        this.buttonTextY = source.readString();
        this.h5Url = source.readString();
        this.img = source.readString();
        this.spreeName = source.readString();
        this.h5Type = source.readInt();
        this.spreeType = source.readInt();
        this.spreeId = source.readString();
        this.canShare = source.readInt();
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to size typed arrays.
     */
    public static final Parcelable.Creator<SpreePage> CREATOR = new Parcelable.Creator<SpreePage>() {
        @Override
        public SpreePage createFromParcel(Parcel source) {
            return new SpreePage(source);
        }

        @Override
        public SpreePage[] newArray(int size) {
            return new SpreePage[size];
        }
    };

    @Override
    public JSONObject toJSON(JSONObject jsonObject) {
        // When the caller passes an object, it is filled in place; otherwise a new one is created.
        JSONObject json = jsonObject;
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.put("spreeId", spreeId);
            json.put("buttonTextW", buttonTextW);
            json.put("buttonTextY", buttonTextY);
            json.put("h5Url", h5Url);
            json.put("img", img);
            json.put("spreeName", spreeName);
            json.put("spreeType", spreeType);
            json.put("h5Type", h5Type);
            json.put("canShare", canShare);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void fromJSON(JSONObject json) {
        if (json != null) {
            // optString gives an empty string and optInt gives 0 for absent keys, so parsing never
            // leaves these strings null. A null object leaves all fields untouched.
            this.spreeId = json.optString("spreeId");
            this.buttonTextW = json.optString("buttonTextW");
            this.buttonTextY = json.optString("buttonTextY");
            this.h5Type = json.optInt("h5Type");
            this.h5Url = json.optString("h5Url");
            this.img = json.optString("img");
            this.spreeName = json.optString("spreeName");
            this.spreeType = json.optInt("spreeType");
            this.canShare = json.optInt("canShare");
        }
    }
}
