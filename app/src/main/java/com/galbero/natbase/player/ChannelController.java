package com.galbero.natbase.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbero.natbase.data.entity.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * The live channel list of the player and the position of the current channel in it. Next and
 * previous wrap around the ends of the list.
 */
public class ChannelController {

    @NonNull
    private final List<Channel> channels = new ArrayList<>();
    private int current = -1;

    public void setChannels(@NonNull List<Channel> channels) {
        this.channels.clear();
        this.channels.addAll(channels);
        this.current = -1;
    }

    public void setCurrent(int index) {
        updateCurrentPosition(index);
    }

    public void updateCurrentPosition(int index) {
        if (index >= 0 && index < channels.size()) {
            current = index;
        }
    }

    public boolean hasChannels() {
        return !channels.isEmpty();
    }

    public int getChannelCount() {
        return channels.size();
    }

    @Nullable
    public Channel getCurrentChannel() {
        return current < 0 ? null : channels.get(current);
    }

    /**
     * -1 while no channel is current.
     */
    public int getNextIndex() {
        return current < 0 ? -1 : (current + 1) % channels.size();
    }

    public int getPreviousIndex() {
        return current < 0 ? -1 : (current - 1 + channels.size()) % channels.size();
    }

    /**
     * Null while no channel is current, and when the current channel is the only one.
     */
    @Nullable
    public Channel getNextChannel() {
        int index = getNextIndex();
        return index < 0 || index == current ? null : channels.get(index);
    }

    @Nullable
    public Channel getPreviousChannel() {
        int index = getPreviousIndex();
        return index < 0 || index == current ? null : channels.get(index);
    }
}
