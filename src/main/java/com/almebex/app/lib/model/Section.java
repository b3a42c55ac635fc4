/*
 * Holds one section of a details page: heading, text content, and for video sections a type
 * number, code and duration, plus whether it is shown expanded. Fields are plain stored values;
 * nothing here decides which kind a section is.
 */
package com.almebex.app.lib.model;

/**
 * A section of the product details page: text, or a video with its duration.
 */
public class Section {
    private String id;
    private String heading;
    private String content;
    /**
     * An int with no meaning defined in this class; callers interpret its values.
     */
    private int videoType;
    private String videoCode;
    private String videoDuration;
    /**
     * Mutable UI state, false until setExpanded(true); changing it affects only this object.
     */
    private boolean expanded;

    public void setId(String id) {
        this.id = id;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public String getVideoCode() {
        return videoCode;
    }

    public void setVideoCode(String videoCode) {
        this.videoCode = videoCode;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
