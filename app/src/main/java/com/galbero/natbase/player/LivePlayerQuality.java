/*
 * An immutable quality option whose bitrate and bandwidth mode match the two arguments of
 * LivePlayer.changeQuality, and whose type identifies it in the menu array.
 */
package com.galbero.natbase.player;

import androidx.annotation.Nullable;

/**
 * One choice in the quality menu. Type 1, 2 and 3 are the highest, middle and lowest bitrates of the
 * stream, each fixed (bandwidth mode 1). AUTO lets the engine adapt with no cap (bitrate 0,
 * bandwidth mode 0); its type 0 is never looked up.
 */
public class LivePlayerQuality {

    public static final LivePlayerQuality AUTO = new LivePlayerQuality(0, 0, 0);

    private final int type;
    private final int bitrate;
    private final int bwMode;

    public LivePlayerQuality(int type, int bitrate, int bwMode) {
        this.type = type;
        this.bitrate = bitrate;
        this.bwMode = bwMode;
    }

    /**
     * The first quality of the given type, or null.
     */
    @Nullable
    public static LivePlayerQuality findByType(LivePlayerQuality[] qualities, int type) {
        // Null entries are skipped, so a partly filled array is fine. When several entries share a
        // type, the earliest one wins.
        for (LivePlayerQuality quality : qualities) {
            if (quality != null && quality.type == type) {
                return quality;
            }
        }
        return null;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getBwMode() {
        return bwMode;
    }
}
