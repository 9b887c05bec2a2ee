package com.ss.union.sdk.videoshare.callback;

import com.ss.union.sdk.videoshare.result.LGDouYinShareResult;

import java.util.ArrayList;

/**
 * Outcome of a Douyin share. onSaveAlbum reports the new paths of recordings moved to the album.
 */
public interface LGDouYinShareCallback {
    void onSuc(LGDouYinShareResult result);

    void onFail(LGDouYinShareResult result);

    void onSaveAlbum(ArrayList<String> paths);
}
