/*
 * Holds a timecode, comment, color and user name for one position.
 */
package com.dratetro.workgroup.abplugins.metadata;

import net.lorrerel.JXDK.CommandFailedException;

public class PositionComment {

    private String timecode;
    private String comment;
    private String color;
    private String username;

    /**
     * Null arguments become defaults: "00:00:00:00", "", "Red" and "", so fields set here are
     * never null. Example: new PositionComment(null, "x", null, "me") has timecode "00:00:00:00"
     * and color "Red".
     */
    public PositionComment(String timecode, String comment, String color, String username) {
        this.timecode= timecode == null ? "00:00:00:00" : timecode;
        this.comment = comment == null ? "" :comment;
        this.color = color == null ? "Red" : color;
        this.username = username == null ? "" : username;
    }

    // the delimited string is not parsed; all fields stay null
    public PositionComment(String delimitedString) throws CommandFailedException {
    }

    public String getTimecode() {
        return this.timecode;
    }

    public String getComment() {
        return this.comment;
    }

    public String getColor() {
        return this.color;
    }

    public String getUsername() {
        return this.username;
    }

    /**
     * Each setter throws NullPointerException on null, keeping the non-null rule of the
     * four-argument constructor. An object from the string constructor keeps null fields until
     * each setter is called.
     */
    public void setTimecode(String timecode) {
        if (timecode == null) {
            throw new NullPointerException();
        }
        this.timecode = timecode;
    }

    public void setComment(String comment) {
        if (comment == null) {
            throw new NullPointerException();
        }
        this.comment = comment;
    }

    public void setColor(String color) {
        if (color == null) {
            throw new NullPointerException();
        }
        this.color = color;
    }

    public void setUsername(String username) {
        if (username == null) {
            throw new NullPointerException();
        }
        this.username = username;
    }

}
