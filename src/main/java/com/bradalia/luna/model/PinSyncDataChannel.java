/*
 * Wraps a fixed channel name as a DataStreamChannel whose protocol is always PubNub and which
 * reports no protocol URL, so only the channel name differs between instances.
 */
package com.bradalia.luna.model;

import androidx.annotation.NonNull;

import com.bradalia.luna.network.dataStream.DataStreamChannel;

public class PinSyncDataChannel implements DataStreamChannel {

    public final String pubNubChannel;

    public PinSyncDataChannel(@NonNull String pubNubChannel) {
        this.pubNubChannel = pubNubChannel;
    }

    @Override
    @NonNull
    public String getChannel() {
        return this.pubNubChannel;
    }

    @Override
    @NonNull
    public Protocol getProtocol() {
        return Protocol.PUBNUB;
    }

    @Override
    public String getProtocolURL() {
        return null;
    }
}
