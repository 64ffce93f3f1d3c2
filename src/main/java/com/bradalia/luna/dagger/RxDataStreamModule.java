/*
 * Provides foreground-scoped MQTT and PubNub data streams, each fed from lock and doorbell rows in
 * the local DBFlow database whose stored protocol matches. queryChannels reads both tables and
 * wraps each row as a Lock or Doorbell channel. The two providers pass that list, together with
 * the shared NetworkConnectivityObserver, to RxMqtt or RxPubnub. With @ForegroundScope the query
 * runs once per scope instance rather than on every injection.
 */
package com.bradalia.luna.dagger;

import com.bradalia.luna.commons.annotation.ForegroundScope;
import com.bradalia.luna.constants.GsonSingleton;
import com.bradalia.luna.model.Doorbell;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.intermediary.DoorbellData;
import com.bradalia.luna.model.intermediary.DoorbellData_Table;
import com.bradalia.luna.model.intermediary.LockData;
import com.bradalia.luna.model.intermediary.LockData_Table;
import com.bradalia.luna.network.dataStream.DataStreamChannel;
import com.bradalia.luna.network.dataStream.DataStreamProtocol;
import com.bradalia.luna.network.dataStream.RxDataStream;
import com.bradalia.luna.network.dataStream.RxMqtt;
import com.bradalia.luna.network.dataStream.RxPubnub;
import com.bradalia.luna.utils.rx.NetworkConnectivityObserver;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import dagger.Provides;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Module for feeding {@link RxDataStream} instances.  Both implementations get their channels from the same
 * query method.
 */
@dagger.Module
public class RxDataStreamModule {

    @DataStreamProtocol(DataStreamChannel.Protocol.MQTT)
    @Provides
    @ForegroundScope
    public static RxDataStream mqttDataStream(NetworkConnectivityObserver networkObserver) {
        // Only the first channel's URL is read. Since locks come before doorbells, two locks and
        // one doorbell give the first lock's URL. With no channels, RxMqtt receives a null URL.
        List<DataStreamChannel> channels = queryChannels(DataStreamChannel.Protocol.MQTT);
        String url = !channels.isEmpty() ? channels.get(0).getProtocolURL() : null;
        return new RxMqtt(url, channels, GsonSingleton.get(), networkObserver);
    }

    @DataStreamProtocol(DataStreamChannel.Protocol.PUBNUB)
    @Provides
    @ForegroundScope
    public static RxDataStream pubnubDataStream(NetworkConnectivityObserver networkObserver) {
        List<DataStreamChannel> channels = queryChannels(DataStreamChannel.Protocol.PUBNUB);
        // PubNub gets no URL from here, only the channel list and the observer.
        return new RxPubnub(channels, networkObserver);
    }

    /**
     * Shared by both providers. protocolType.toString() is compared with the pubsubProtocol text
     * stored in each table.
     */
    public static List<DataStreamChannel> queryChannels(DataStreamChannel.Protocol protocolType) {
        // A lock row counts only if both bridgeID and pubsubChannel are set. Only the five listed
        // columns are selected, so other LockData fields are not loaded.
        List<LockData> protocolLocks = SQLite.select(LockData_Table.LockID, LockData_Table.pubsubChannel, LockData_Table.type, LockData_Table.pubsubProtocol,
                LockData_Table.pubsubURL).from(LockData.class)
                .where(LockData_Table.bridgeID.isNotNull())
                .and(LockData_Table.pubsubChannel.isNotNull())
                .and(LockData_Table.pubsubProtocol.eq(protocolType.toString())).queryList();

        // Doorbells need only a non-null channel; there is no bridge condition for them.
        List<DoorbellData> protocolBells = SQLite.select(DoorbellData_Table.doorbellID, DoorbellData_Table.pubsubChannel, DoorbellData_Table.pubsubProtocol,
                DoorbellData_Table.pubsubURL).from(DoorbellData.class)
                .where(DoorbellData_Table.pubsubChannel.isNotNull())
                .and(DoorbellData_Table.pubsubProtocol.eq(protocolType.toString())).queryList();

        // With no matches, the immutable Collections.emptyList() is returned, so callers must not
        // add to the result.
        if (protocolLocks.isEmpty() && protocolBells.isEmpty()) {
            return Collections.emptyList();
        }
        // Sized for both result sets. With 0 locks and 3 doorbells the list holds 3 Doorbell
        // channels, and mqttDataStream takes the first doorbell's URL.
        List<DataStreamChannel> channels = new ArrayList<>(protocolLocks.size() + protocolBells.size());
        for (LockData lock : protocolLocks) {
            channels.add(new Lock(lock));
        }
        for (DoorbellData bell : protocolBells) {
            channels.add(new Doorbell(bell));
        }
        return channels;
    }
}
