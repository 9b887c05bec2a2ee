/*
 * Exercises InMemoryDownloadCache in two ways: under the real downloader, wired up by
 * Downloads.setUp with files served from the cache directory, and directly through its put, mark,
 * replace and update calls. The checks cover which list a finished or failed download lands in and
 * whether a retry-pending mark changes the status. They also cover which final URL and etag are
 * kept, and how host chunks and sub-chunks are stored.
 */
package com.ss.android.socialbase.downloader.impls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ss.android.socialbase.downloader.constants.DownloadStatus;
import com.ss.android.socialbase.downloader.downloader.IDownloadRemoteService;
import com.ss.android.socialbase.downloader.model.AidlDownloadTask;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InMemoryDownloadCacheTest {

    @Test
    public void downloadStatusMovesThroughTheCache() throws Exception {
        InMemoryDownloadCache cache = new InMemoryDownloadCache();
        IDownloadRemoteService service = Downloads.setUp(cache);
        byte[] bytes = Downloads.bytes(30000);
        String url = Downloads.serve(bytes);
        // No file exists at this address, so this download must end as failed.
        String missingUrl = url + ".missing";
        DownloadInfo done = new DownloadInfo(url, "done.apk", null);
        DownloadInfo failed = new DownloadInfo(missingUrl, "failed.apk", null);

        service.tryDownload(new AidlDownloadTask(done));
        service.tryDownload(new AidlDownloadTask(failed));
        // Waits for both downloads together. A status that is no longer downloading covers both
        // success and failure.
        Downloads.await(() -> !DownloadStatus.isDownloading(done.getStatus()) && !DownloadStatus.isDownloading(failed.getStatus()));

        assertEquals(DownloadStatus.SUCCEEDED, cache.getDownloadInfo(done.getId()).getStatus());
        assertEquals(Collections.singletonList(done), cache.getDownloadedInfosByUrl(url));
        assertTrue(cache.getActiveInfosByUrl(url).isEmpty());
        // The download's first stored chunk must have reached all 30000 bytes.
        assertEquals(30000, cache.getChunks(done.getId()).get(0).getCurrentOffset());
        // The finished file is saved under the "downloads" folder of the files directory, with its
        // given name, and must match the served bytes exactly.
        File saved = new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads"), "done.apk");
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        assertEquals(DownloadStatus.FAILED, failed.getStatus());
        assertEquals(Collections.singletonList(failed), cache.getFailedInfosByUrl(missingUrl));
    }

    @Test
    public void retryPendingLeavesPausedAndFinishedDownloadsAlone() {
        InMemoryDownloadCache cache = new InMemoryDownloadCache();
        DownloadInfo paused = stored(cache, "paused");
        DownloadInfo finished = stored(cache, "finished");
        DownloadInfo failed = stored(cache, "failed");
        cache.markPaused(paused.getId(), 3);
        cache.markDownloaded(finished.getId(), 9);
        cache.markFailed(failed.getId(), 3);

        // markRetryPending sets the current bytes to 7 in every case. Only the failed download
        // takes the RETRY_PENDING status; paused and succeeded downloads keep theirs.
        for (DownloadInfo info : Arrays.asList(paused, finished, failed)) {
            cache.markRetryPending(info.getId(), 7);
            assertEquals(7, info.getCurBytes());
        }

        assertEquals(DownloadStatus.PAUSED, paused.getStatus());
        assertEquals(DownloadStatus.SUCCEEDED, finished.getStatus());
        assertEquals(DownloadStatus.RETRY_PENDING, failed.getStatus());
        // An id the cache does not hold returns null.
        assertNull(cache.markRetryPending(-1, 7));
    }

    @Test
    public void theFirstFinalUrlStays() {
        InMemoryDownloadCache cache = new InMemoryDownloadCache();
        DownloadInfo info = stored(cache, "moved");

        // An empty final URL is not kept, and the first non-empty one is never replaced. Total
        // bytes and etag follow the latest call, including a null etag.
        cache.markDownloading(info.getId(), 100, "etag-1", "");
        cache.markDownloading(info.getId(), 200, "etag-2", "https://mirror.test/first");
        cache.markDownloading(info.getId(), 300, null, "https://mirror.test/second");

        assertEquals("https://mirror.test/first", info.getFinalUrl());
        assertEquals(300, info.getTotalBytes());
        assertNull(info.getEtag());
        assertEquals(DownloadStatus.DOWNLOADING, info.getStatus());
    }

    @Test
    public void hostChunksAreFiledFlatWithTheirSubChunks() {
        InMemoryDownloadCache cache = new InMemoryDownloadCache();
        DownloadChunk first = new DownloadChunk(5, 1);
        DownloadChunk second = new DownloadChunk(5, 2);
        DownloadChunk host = new DownloadChunk(5, 0, Arrays.asList(first, second));

        cache.replaceChunks(5, Collections.singletonList(host));
        // updateChunkProgress(5, 2, 50) must reach the sub-chunk built with 2, even though only
        // the host was passed to replaceChunks.
        cache.updateChunkProgress(5, 2, 50);
        // Replacing with null leaves the stored chunks as they were. The empty list further down
        // removes them.
        cache.replaceChunks(5, null);

        // The host and its sub-chunks are filed as one flat list, host first. Only the updated
        // sub-chunk's offset changes.
        assertEquals(Arrays.asList(host, first, second), cache.getChunks(5));
        assertEquals(50, second.getCurrentOffset());
        assertEquals(0, first.getCurrentOffset());
        cache.replaceChunks(5, Collections.<DownloadChunk>emptyList());
        assertNull(cache.getChunks(5));
    }

    /**
     * Creates an info under a made-up address and puts it in the cache, so the mark calls can find
     * it by its id.
     */
    private static DownloadInfo stored(InMemoryDownloadCache cache, String name) {
        DownloadInfo info = new DownloadInfo("https://downloads.test/" + name, name, null);
        cache.putInfo(info);
        return info;
    }
}
