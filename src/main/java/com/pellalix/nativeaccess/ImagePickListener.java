package com.pellalix.nativeaccess;
public interface ImagePickListener {
    void onPick(String pickImgPath, String scaleImgPath);
}
