/*
 * Turns the cross-promotion server reply into VideoMaterial objects, one per object in its data
 * array, each filled through a fresh Builder so every field is set in one chain before the
 * material is handed out. Missing JSON fields come through as 0 or an empty string rather than
 * null, because parse reads them with optInt and optString. Once a non-empty list is built, parse
 * passes it to VideoDownloadThread.start2 before returning it, so callers get materials whose
 * download has already been started.
 */
package com.ss.union.gamecommon.model;

import com.ss.union.gamecommon.net.VideoDownloadThread;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A cross-promotion video: the promoted game, its video and the button shown on it.
 */
public class VideoMaterial {

    /**
     * Holds the item's rec_id, set by Builder.setRecId and read back through getId.
     */
    private int id;
    private String appId;
    private String downloadUrl;
    private String videoUrl;
    private int startDownload;
    private String gameName;
    private String pkgName;
    private String title;
    private int showCount;
    private int gameId;
    /**
     * Neither this flag nor videoLocalPath is filled by parse; they change only through their
     * Builder setters.
     */
    private boolean videoDownload;
    private String videoLocalPath;
    private String btnBackgroundColor;
    private String btnText;
    private String btnTextColor;

    /**
     * Parses the cross-promotion response ({"message":"success","data":[...]}) and starts
     * downloading the videos it lists; returns the materials.
     */
    public static List<VideoMaterial> parse(String response) {
        // Created before the try so the catch can return it; a reply that is not a JSON object
        // throws in the constructor and yields this empty list with no download started.
        List<VideoMaterial> materials = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(response);
            // Any other message, including a missing one, which optString reads as an empty
            // string, gives an empty list.
            if (!"success".equals(json.optString("message"))) {
                return materials;
            }
            JSONArray data = json.optJSONArray("data");
            // The null check sits in the loop condition, so a reply without a data array gives an
            // empty list instead of throwing.
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                // optJSONObject returns null for entries that are not objects, so for data
                // [{"rec_id":7}, 5, null] only one material, with id 7, is added.
                if (item == null) {
                    continue;
                }
                materials.add(new Builder()
                        .setRecId(item.optInt("rec_id"))
                        .setAppId(item.optString("app_id"))
                        .setDownloadUrl(item.optString("download_url"))
                        .setVideoUrl(item.optString("video_url"))
                        .setStartDownload(item.optInt("start_download"))
                        .setGameName(item.optString("game_name"))
                        .setPkgName(item.optString("pkg_name"))
                        .setTitle(item.optString("title"))
                        .setShowCount(item.optInt("show_count"))
                        .setGameId(item.optInt("game_id"))
                        .setBtnBackgroundColor(item.optString("btn_background_color"))
                        .setBtnText(item.optString("btn_text"))
                        .setBtnTextColor(item.optString("btn_text_color"))
                        .build());
            }
        } catch (Exception e) {
            return materials;
        }
        // The download thread is started only when at least one material was parsed.
        if (!materials.isEmpty()) {
            VideoDownloadThread.start2(materials);
        }
        return materials;
    }

    public int getId() {
        return id;
    }

    public String getAppId() {
        return appId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getStartDownload() {
        return startDownload;
    }

    public String getGameName() {
        return gameName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getTitle() {
        return title;
    }

    public int getShowCount() {
        return showCount;
    }

    public int getGameId() {
        return gameId;
    }

    public boolean isVideoDownload() {
        return videoDownload;
    }

    public String getBtnBackgroundColor() {
        return btnBackgroundColor;
    }

    public String getBtnText() {
        return btnText;
    }

    public String getBtnTextColor() {
        return btnTextColor;
    }

    /**
     * Each Builder owns one VideoMaterial and fills its private fields directly, which a nested
     * class may do.
     */
    public static class Builder {
        private final VideoMaterial material = new VideoMaterial();

        public Builder setRecId(int recId) {
            material.id = recId;
            return this;
        }

        public Builder setAppId(String appId) {
            material.appId = appId;
            return this;
        }

        public Builder setDownloadUrl(String downloadUrl) {
            material.downloadUrl = downloadUrl;
            return this;
        }

        public Builder setVideoUrl(String videoUrl) {
            material.videoUrl = videoUrl;
            return this;
        }

        public Builder setStartDownload(int startDownload) {
            material.startDownload = startDownload;
            return this;
        }

        public Builder setGameName(String gameName) {
            material.gameName = gameName;
            return this;
        }

        public Builder setPkgName(String pkgName) {
            material.pkgName = pkgName;
            return this;
        }

        public Builder setTitle(String title) {
            material.title = title;
            return this;
        }

        public Builder setShowCount(int showCount) {
            material.showCount = showCount;
            return this;
        }

        public Builder setGameId(int gameId) {
            material.gameId = gameId;
            return this;
        }

        public Builder setVideoDownload(boolean videoDownload) {
            material.videoDownload = videoDownload;
            return this;
        }

        public Builder setVideoLocalPath(String videoLocalPath) {
            material.videoLocalPath = videoLocalPath;
            return this;
        }

        public Builder setBtnBackgroundColor(String btnBackgroundColor) {
            material.btnBackgroundColor = btnBackgroundColor;
            return this;
        }

        public Builder setBtnText(String btnText) {
            material.btnText = btnText;
            return this;
        }

        public Builder setBtnTextColor(String btnTextColor) {
            material.btnTextColor = btnTextColor;
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy, so setters called after build
         * still change that material; use one Builder per material as parse does.
         */
        public VideoMaterial build() {
            return material;
        }
    }
}
