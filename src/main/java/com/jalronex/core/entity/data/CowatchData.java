/*
 * Describes one co-watch event. It holds event and type strings, the sender id, an optional sender
 * Participant, and one slot for each media kind: audio, image, PDF and video. Nothing here ties
 * type to the filled slot or ensures that only one slot is set, so check each slot for null. It
 * sits inside CowatchInitialData under the co-watch JSON key.
 */
package com.jalronex.core.entity.data;

public final class CowatchData {
    private CowatchAudioData audio;
    private String event;
    private String from;
    /**
     * Set independently of from; nothing here keeps the two consistent.
     */
    private Participant fromParticipant;
    private CowatchImageData image;
    private CowatchDocData pdf;
    private String type;
    private CowatchVideoData video;

    public final CowatchAudioData getAudio() {
        return this.audio;
    }

    public final String getEvent() {
        return this.event;
    }

    public final String getFrom() {
        return this.from;
    }

    public final Participant getFromParticipant() {
        return this.fromParticipant;
    }

    public final CowatchImageData getImage() {
        return this.image;
    }

    public final CowatchDocData getPdf() {
        return this.pdf;
    }

    public final String getType() {
        return this.type;
    }

    public final CowatchVideoData getVideo() {
        return this.video;
    }

    public final void setAudio(CowatchAudioData audio) {
        this.audio = audio;
    }

    public final void setEvent(String event) {
        this.event = event;
    }

    public final void setFrom(String from) {
        this.from = from;
    }

    public final void setFromParticipant(Participant fromParticipant) {
        this.fromParticipant = fromParticipant;
    }

    public final void setImage(CowatchImageData image) {
        this.image = image;
    }

    public final void setPdf(CowatchDocData pdf) {
        this.pdf = pdf;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setVideo(CowatchVideoData video) {
        this.video = video;
    }
}
