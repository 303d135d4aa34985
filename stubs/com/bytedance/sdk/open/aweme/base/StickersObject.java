package com.bytedance.sdk.open.aweme.base;

import com.bytedance.sdk.open.aweme.base.openentity.Sticker;

import java.util.ArrayList;

/** Stand-in for the short-video open SDK's stickers laid over the published media. */
public class StickersObject {
    public final ArrayList<Sticker> stickers = new ArrayList<>();

    public void addSticker(Sticker sticker) {
        stickers.add(sticker);
    }
}
