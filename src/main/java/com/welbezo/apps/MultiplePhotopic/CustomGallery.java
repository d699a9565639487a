package com.welbezo.apps.MultiplePhotopic;

/**
 * One picked image: its file path.
 */
public class CustomGallery {
    public String sdcardPath;
}
