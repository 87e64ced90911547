/*
 * Holds one corpus item, made up of a subtitle, voice and voice_url strings and a list of
 * highlight beans, and makes it Parcelable. writeToParcel writes the three strings and then the
 * highlight list. The Parcel constructor reads them back in that same order and rebuilds the list
 * with CQTHighlightBean.CREATOR, so that class must stay Parcelable for this one to work.
 */
package com.lantara.xizhi_course.dto.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CQTCorpusBean implements Parcelable {

    private String subtitle;
    private String voice;
    private String voice_url;
    private ArrayList<CQTHighlightBean> highlight;

    public CQTCorpusBean() {
    }

    public CQTCorpusBean(String subtitle, String voice, String voice_url, ArrayList<CQTHighlightBean> highlight) {
        this.subtitle = subtitle;
        this.voice = voice;
        this.voice_url = voice_url;
        this.highlight = highlight;
    }

    protected CQTCorpusBean(Parcel in) {
        this.subtitle = in.readString();
        this.voice = in.readString();
        this.voice_url = in.readString();
        // createTypedArrayList returns null when writeTypedList was given a null list, so a
        // missing highlight list stays null after the round trip and does not become empty.
        this.highlight = in.createTypedArrayList(CQTHighlightBean.CREATOR);
    }

    public static final Creator<CQTCorpusBean> CREATOR = new Creator<CQTCorpusBean>() {
        @Override
        public CQTCorpusBean createFromParcel(Parcel in) {
            return new CQTCorpusBean(in);
        }

        @Override
        public CQTCorpusBean[] newArray(int size) {
            return new CQTCorpusBean[size];
        }
    };

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getVoice_url() {
        return voice_url;
    }

    public void setVoice_url(String voice_url) {
        this.voice_url = voice_url;
    }

    public ArrayList<CQTHighlightBean> getHighlight() {
        return highlight;
    }

    public void setHighlight(ArrayList<CQTHighlightBean> highlight) {
        this.highlight = highlight;
    }

    @Override
    public String toString() {
        return "CQTCorpusBean{" +
                "subtitle='" + subtitle + '\'' +
                ", voice='" + voice + '\'' +
                ", voice_url='" + voice_url + '\'' +
                ", highlight=" + highlight +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.subtitle);
        dest.writeString(this.voice);
        dest.writeString(this.voice_url);
        // Must stay last to match the read order in the Parcel constructor; moving it before the
        // strings would make the reader treat list data as strings.
        dest.writeTypedList(this.highlight);
    }
}
