package com.welvanor.clipsaz.util;

import java.util.ArrayList;

/**
 * State shared between the screens: the ad switches, the chosen photos, song and seconds per
 * photo, and the address of the IP check.
 */
public class Constants {

    public static boolean IS_GOOGLE_ADMOB = false;
    public static boolean IS_GOOGLE_APPBRAIN = false;

    // A duration label such as the spinner shows; only its leading digit is read.
    public static String TIME = "1";
    // The chosen song's file path and its display name.
    public static String SOUND_URI = "";
    public static String SOUND_NAME = "";
    public static ArrayList<String> PHOTOS_PATH_LIST = new ArrayList<>();

    // Answers with the caller's country as JSON ({"country": "IR", ...}); a setting, so that a
    // run on a machine without the service can point it at a local one.
    public static String IP_CHECK_URL = "https://ipinfo.io/json";
}
