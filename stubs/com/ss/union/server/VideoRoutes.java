/* Part of the SDK server stand-in (SdkServer): the video share routes. The upload of a recorded
   video (/game_sdk/video/upload, a multipart form with its type and the file in part "video") is
   kept and answered with its size; an upload without a file is refused. The high-quality share
   (/game_sdk/video/high_quality_share) passes only for a video that the config's share_videos
   offers. The config's videos on this server are served, each as bytes the server makes. */
package com.ss.union.server;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoRoutes {
    /** The videos uploaded, oldest first. */
    public static final List<byte[]> uploads = new CopyOnWriteArrayList<>();

    static void register(final SdkServer server) throws Exception {
        server.route("/game_sdk/video/upload", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                byte[] video = call.files.get("video");
                if (video == null || video.length == 0) {
                    return SdkServer.error(40000, "no video");
                }
                uploads.add(video);
                return SdkServer.success(new JSONObject().put("type", call.param("type")).put("size", video.length));
            }
        });
        server.route("/game_sdk/video/high_quality_share", new SdkServer.Route() {
            @Override
            public JSONObject answer(SdkServer.Call call) throws Exception {
                JSONObject video = offered(server, call.param("video_id"));
                return video == null ? SdkServer.error(40000, "no such video")
                        : SdkServer.success(new JSONObject().put("video_id", video.getInt("video_id")));
            }
        });
        JSONArray videos = videos(server);
        for (int i = 0; i < videos.length(); i++) {
            Uri url = Uri.parse(videos.getJSONObject(i).getString("video_url"));
            if (server.getHost().equals(url.getEncodedAuthority())) {
                byte[] content = new byte[64 * 1024];
                new java.util.Random(i).nextBytes(content);
                server.serve(url.getPath(), "video/mp4", content);
            }
        }
    }

    private static JSONArray videos(SdkServer server) {
        JSONObject config = server.config.optJSONObject("game_config");
        JSONObject share = config == null ? null : config.optJSONObject("share_videos");
        JSONArray list = share == null ? null : share.optJSONArray("video_list");
        return list == null ? new JSONArray() : list;
    }

    private static JSONObject offered(SdkServer server, String id) throws Exception {
        JSONArray videos = videos(server);
        for (int i = 0; i < videos.length(); i++) {
            if (String.valueOf(videos.getJSONObject(i).getInt("video_id")).equals(id)) {
                return videos.getJSONObject(i);
            }
        }
        return null;
    }
}
