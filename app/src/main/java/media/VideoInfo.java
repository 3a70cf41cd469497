/*
 * Holds the stream's properties, filled in one setter at a time. Only bitrates can be read back,
 * through its public field, which setBitrates also assigns; the other values have setters but no
 * getters.
 */
package media;

import android.util.SparseArray;

/**
 * The stream's video info as BradburyPlayer parses it from the engine's JSON. PlayerPresenter reads
 * the bitrates to build its quality list.
 */
public class VideoInfo {

    /**
     * Readers see the very array instance that was assigned, and it stays null until it is set.
     */
    public int[] bitrates;

    private int width;
    private int height;
    private int networkBw;
    private int fps;
    /**
     * Kept as an int rather than a boolean, exactly as it is passed in.
     */
    private int isVod;
    private int streamBw;
    private int chunkBw;
    private int buffered;
    private SparseArray<String> audioTracks;
    private SparseArray<String> subtitleTracks;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setNetworkBw(int networkBw) {
        this.networkBw = networkBw;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setIsVod(int isVod) {
        this.isVod = isVod;
    }

    public void setStreamBw(int streamBw) {
        this.streamBw = streamBw;
    }

    public void setChunkBw(int chunkBw) {
        this.chunkBw = chunkBw;
    }

    public void setBuffered(int buffered) {
        this.buffered = buffered;
    }

    public void setAudioTracks(SparseArray<String> audioTracks) {
        this.audioTracks = audioTracks;
    }

    public void setSubtitleTracks(SparseArray<String> subtitleTracks) {
        this.subtitleTracks = subtitleTracks;
    }

    public void setBitrates(int[] bitrates) {
        this.bitrates = bitrates;
    }
}
