package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

/** Stand-in for the short-video open SDK's images, published one by one or as one album. */
public class ImageAlbumObject extends ImageObject {
    public boolean isImageAlbum;

    public ImageAlbumObject(ArrayList<String> imagePaths, boolean isImageAlbum) {
        this.mImagePaths = imagePaths;
        this.isImageAlbum = isImageAlbum;
    }
}
