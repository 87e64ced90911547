package com.lorvora.xizhi_media.speakdata;

/**
 * One of the bundled sounds by id: "1" correct, "2" incorrect, "3" and "4" appear.
 */
public class SpeakFourData extends SpeakData {
    private final String id;

    public SpeakFourData(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
