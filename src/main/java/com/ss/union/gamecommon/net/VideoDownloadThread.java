/*
 * Downloads video materials into the local cache on a dedicated thread and records each finished
 * file in the database. run first passes the whole list to replaceCrossPromotions, then fetches
 * the videos one at a time. A file already on disk is kept only if the database counts it as
 * downloaded. A failed download is logged and leaves its database entry unmarked, and the loop
 * moves on to the next video.
 */
package com.ss.union.gamecommon.net;

import android.util.Log;

import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.applog.GameLogDatabase;
import com.ss.union.gamecommon.model.VideoMaterial;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.okhttp3.OkHttpClient;
import com.ss.union.okhttp3.Request;
import com.ss.union.okhttp3.Response;
import com.ss.union.okio.BufferedSink;
import com.ss.union.okio.BufferedSource;
import com.ss.union.okio.Okio;
import com.ss.union.sdk.common.db.DatabaseHelper;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.videoshare.util.VideoCacheStore;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class VideoDownloadThread extends Thread {
  private final List<VideoMaterial> videos;

  private GameLogDatabase downloadDao;

  VideoDownloadThread(List<VideoMaterial> videos) {
    super("DownloadThread");
    this.videos = videos;

    // Looked up once, on the thread that creates this object, from the SDK's Context.
    downloadDao = DatabaseHelper.getInstance(GameSdkManager.getInstance().getContext());
  }

  /**
   * Starts the thread at once; the caller does not wait for any download.
   */
  public static void start2(List<VideoMaterial> videos) {
    (new VideoDownloadThread(videos)).start();
  }

  public void run() {
    DebugLog.log("LightGameLog", "run() : video download thread  start; current thread " + Thread.currentThread().getName());

    // An empty list does nothing, not even the database update.
    if (!videos.isEmpty()) {
      if (downloadDao != null) {
        downloadDao.replaceCrossPromotions(videos);
      }

      /**
       * 依次将远程数据的网址下载到本地
       */
      for (VideoMaterial video : videos) {
        // Downloads run in sequence on this thread, so one slow file delays the rest.
        download(video.getVideoUrl(),video.getId());
      }
      DebugLog.log("LightGameLog", "run() : video download thread  end; current thread " + Thread.currentThread().getName());
    }

  }

  private void download(String url,int recId) {
    DebugLog.log("LightGameLog", "handleVideoDownload(): start download; rec_id"+recId);

    EventReporter.reportDebugEvent("cross_promotion", "material_download_start", null);

    // The cache path comes from VideoCacheStore for this url and recId; a null file skips the
    // video without the finish event.
    File file = VideoCacheStore.getCacheFile(GameSdkManager.getInstance().getContext(), url, recId);

    if (file != null) {
      //判断文件是否已经下载
      if (file.exists()) {
        // An existing file is trusted only if the database records it as downloaded. Otherwise it
        // is deleted and fetched again.
        int count = downloadDao.countVideoDownloaded(recId);
        DebugLog.log("LightGameLog","handleVideoDownload(): query video download ; rec_id"+recId+" count ="+count);
        if (count > 0) {
          return;
        } else {
          file.delete();
        }
      }

      Request request = new Request.Builder().url(url).build();
      OkHttpClient okHttpClient = HttpClientHolder.getInstance().getClient();
      BufferedSource source = null;
      BufferedSink sink = null;
      try {
        Response response = okHttpClient.newCall(request).execute();
        source = response.body().source();
        // A non-2xx status becomes an IOException, so it takes the same logging and early-return
        // path as network errors, and no file is written.
        if (!response.isSuccessful()) {
          throw new IOException("HTTP " + response.code());
        }
        sink = Okio.buffer(Okio.sink(file));
        sink.writeAll(source);
      } catch (Throwable throwable) {
        DebugLog.log("LightGameLog", "handleVideoDownload() exception:" + Log.getStackTraceString(throwable));
        // Returning here skips the database update and the finish event, so this recId stays
        // unmarked.
        return;
      } finally {
        // Both streams are closed on success and failure alike; the sink closes first so its
        // buffered bytes reach the file.
        if (sink != null) {
          try {
            sink.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }

        if (source != null) {
          try {
            source.close();
          } catch (IOException e) {
            e.printStackTrace();
          }

        }
      }
      DebugLog.log("LightGameLog", "handleVideoDownload(): download suc, rec_id="+recId+" file ="+file.getName()+"");

      // Marks the video downloaded with its absolute path; the existence check above relies on
      // this count next time.
      DebugLog.log("LightGameLog", "updateDownloadStatus(): the number of rows affected is " + downloadDao.updateVideoDownload(recId,true,file.getAbsolutePath()));

      EventReporter.reportDebugEvent("cross_promotion", "material_download_finish", null);

    }
  }


}
