package com.pellalix.nativeaccess;

/** Gets the two saved images of a pick, or two nulls when it was cancelled or refused. */
public interface ImagePickListener {
    void onPick(String pickImgPath, String scaleImgPath);
}
