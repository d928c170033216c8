package com.briveno.aquaconnect.activities.misc;

import com.briveno.aquaconnect.R;

/**
 * Text and background of a console row's button: green for on, blue for blinking, grey for off.
 */
public class ControlButtonConfig {
    public static String TEXT_ON = "ON";
    public static String TEXT_OFF = "OFF";
    public static String TEXT_AUTO = "AUTO";

    public static int IMAGE_GREEN = R.drawable.btn_control_green;
    public static int IMAGE_BLUE = R.drawable.btn_control_blue;
    public static int IMAGE_GREY = R.drawable.btn_control_grey;

    private String text;
    private int image;

    public String getText() {
        return text;
    }

    public int getImage() {
        return image;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
