/*
 * Plain holder for one selectable button's settings: an integer tag, a label, and drawable
 * resource ids for its on and off images. These are filled through setters and read through
 * getters, and the static fields supply the label strings and drawable ids to fill them with.
 */
package com.briveno.aquaconnect.activities.misc;

import com.briveno.aquaconnect.R;

public class PoolSpaSpilloverButtonConfig {
    public static String TEXT_POOL = "Pool";
    public static String TEXT_SPA = "Spa";
    public static String TEXT_SPILLOVER = "Spillover";

    /**
     * These are drawable resource ids rather than images, meant for imageOn and imageOff.
     */
    public static int IMAGE_1_ON = R.drawable.btn_1_on;
    public static int IMAGE_2_ON = R.drawable.btn_2_on;
    public static int IMAGE_2_OFF = R.drawable.btn_2_off;
    public static int IMAGE_3_ON = R.drawable.btn_3_on;
    public static int IMAGE_3_OFF = R.drawable.btn_3_off;

    private int tag;
    private String text;
    private int imageOn;
    private int imageOff;

    public int getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }

    public int getImageOn() {
        return imageOn;
    }

    public int getImageOff() {
        return imageOff;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageOn(int imageOn) {
        this.imageOn = imageOn;
    }

    public void setImageOff(int imageOff) {
        this.imageOff = imageOff;
    }
}
