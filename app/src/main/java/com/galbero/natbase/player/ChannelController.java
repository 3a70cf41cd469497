/*
 * Keeps its own copy of the channel list and the index of the current channel, and derives the
 * next and previous channels with wrap-around arithmetic. Replacing the list resets the index to
 * -1, so no channel is current until setCurrent is called.
 */
package com.galbero.natbase.player;

import androidx.annotation.Nullable;

import com.galbero.natbase.data.entity.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * The live channel list and the position of the current channel in it. Next and previous wrap
 * around the ends of the list.
 */
public class ChannelController {

    private final List<Channel> channels = new ArrayList<>();
    private int current = -1;

    public void setChannels(List<Channel> channels) {
        this.channels.clear();
        // Copied rather than kept, so later changes to the caller's list do not move the
        // positions.
        this.channels.addAll(channels);
        this.current = -1;
    }

    /**
     * No range check: an out-of-range index only makes getCurrentChannel return null.
     */
    public void setCurrent(int index) {
        this.current = index;
    }

    public void updateCurrentPosition(int index) {
        setCurrent(index);
    }

    public boolean hasChannels() {
        return !channels.isEmpty();
    }

    public int getChannelCount() {
        return channels.size();
    }

    /**
     * Null until a current channel is set.
     */
    @Nullable
    public Channel getCurrentChannel() {
        return current >= 0 && current < channels.size() ? channels.get(current) : null;
    }

    public int getNextIndex() {
        // With 5 channels and current 4, next is (4+1)%5 = 0. An empty list throws
        // ArithmeticException here, so callers check hasChannels first.
        return (current + 1) % channels.size();
    }

    public int getPreviousIndex() {
        // Adding size keeps the left side non-negative: with current 0 of 5, previous is (0-1+5)%5
        // = 4.
        return (current - 1 + channels.size()) % channels.size();
    }

    /**
     * Null while there is no current channel.
     */
    @Nullable
    public Channel getNextChannel() {
        // With no current channel there is no neighbour, so this returns null instead of an index
        // next to -1.
        return getCurrentChannel() == null ? null : channels.get(getNextIndex());
    }

    @Nullable
    public Channel getPreviousChannel() {
        return getCurrentChannel() == null ? null : channels.get(getPreviousIndex());
    }
}
