/*
 * Sets the downloader up as the app does and checks that the returned service is a
 * RemoteDownloadBinder whose calls reach the download handler. A listener added by id before the
 * task starts must hear the status changes, the task must finish with all 20000 bytes, and the
 * per-id debug switch must produce handler logs.
 */
package com.ss.android.socialbase.downloader.impls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.downloader.IDownloadRemoteService;
import com.ss.android.socialbase.downloader.model.AidlDownloadTask;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RemoteDownloadBinderTest {

    @Test
    public void callsReachTheHandler() throws Exception {
        IDownloadRemoteService service = Downloads.setUp(new InMemoryDownloadCache());
        assertTrue(service instanceof RemoteDownloadBinder);
        String url = Downloads.serve(Downloads.bytes(20000));
        DownloadInfo info = new DownloadInfo(url, "game.apk", null);
        // The id is looked up from the URL and name before the task exists. The listener and the
        // later queries only work if the task gets the same id.
        int id = service.getDownloadId(url, "game.apk");
        List<Integer> heard = new CopyOnWriteArrayList<>();
        service.addDownloadListener(id, 0, (changed, failure) -> heard.add(changed.getStatus()), 0, false);
        service.setDebugEnabled(id, true);

        service.tryDownload(new AidlDownloadTask(info));
        Downloads.await(() -> heard.contains(DownloadStatus.SUCCEEDED));

        assertTrue(service.isDownloaded(id));
        assertEquals(20000, service.getCurBytes(id));
        assertEquals(info, service.getDownloadInfoByUrl(url, "game.apk"));
        // The first status heard must be QUEUED, and DOWNLOADING must appear before the wait on
        // SUCCEEDED ends.
        assertEquals(DownloadStatus.QUEUED, (int) heard.get(0));
        assertTrue(heard.contains(DownloadStatus.DOWNLOADING));
        // The debug switch reaches the handler's debug, which logs each status change.
        assertFalse(ShadowLog.getLogsForTag("DefaultDownloadHandler").isEmpty());
    }
}
