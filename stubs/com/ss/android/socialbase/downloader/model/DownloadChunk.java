/*
 * Stand-in for the downloader library's DownloadChunk, one piece of a download and how far it has
 * got. A chunk split into sub-chunks is their host.
 */
package com.ss.android.socialbase.downloader.model;

import java.util.List;

public class DownloadChunk {
    private final int id;
    private final int chunkIndex;
    private final List<DownloadChunk> subChunks;
    private volatile long currentOffset;

    public DownloadChunk(int id, int chunkIndex) {
        this(id, chunkIndex, null);
    }

    public DownloadChunk(int id, int chunkIndex, List<DownloadChunk> subChunks) {
        this.id = id;
        this.chunkIndex = chunkIndex;
        this.subChunks = subChunks;
    }

    /** The id of the download the chunk belongs to. */
    public int getId() {
        return id;
    }

    public int getChunkIndex() {
        return chunkIndex;
    }

    public long getCurrentOffset() {
        return currentOffset;
    }

    public void setCurrentOffset(long currentOffset) {
        this.currentOffset = currentOffset;
    }

    public boolean isHostChunk() {
        return subChunks != null && !subChunks.isEmpty();
    }

    public List<DownloadChunk> getSubChunks() {
        return subChunks;
    }
}
