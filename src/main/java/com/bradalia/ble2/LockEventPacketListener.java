package com.bradalia.ble2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to handle incoming notification messages when the user requests lock events over Bluetooth
 */
public class LockEventPacketListener implements AugustBluetoothConnection.Listener {
    private final static Logger logger = LoggerFactory.getLogger(LockEventPacketListener.class);

    /**
     * nextIndex is used only for the warning below. A packet that arrives out of order is still
     * stored.
     */
    private int nextIndex = 0;
    private JSONObject packets = new JSONObject();
    private CountDownLatch latch = new CountDownLatch(1);

    @Override
    public void onConnectionStateChanged(AugustBluetoothConnection.State previousState,
                                  AugustBluetoothConnection.State newState) {
        switch (newState) {
            case Disabled:
            case Disconnecting: {
                // A dropped connection releases waitForResponses early, which then returns
                // whatever packets have arrived.
                latch.countDown();
                break;
            }
        }
    }

    @Override
    public synchronized void onReceivedPacket(JSONObject jsonPacket) {
        try {
            String command = jsonPacket.getJSONObject("header").getString("command");
            if (command.equals("GetLockEvent")) {
                int index = jsonPacket.getJSONObject("header").getInt("index");
                if (index != nextIndex) {
                    logger.warn("LockEvent packet listener received packet index {}, " +
                            "but was expecting packet index {}", index, nextIndex);
                }
                // This resyncs to the index just received, so a single gap logs one warning rather
                // than one for every later packet.
                nextIndex = index + 1;

                // The latch reaches zero after index 3, a disconnect or the end of the wait. Packets after that are
                // dropped, so the returned object stops changing.
                if (latch.getCount() == 0) {
                    logger.warn("Ignoring LockEvent packet {} because LockEventPacketListener has already finished listening", index);
                    return;
                }

                JSONObject lockEventPacket = jsonPacket.getJSONObject("payload");
                // A repeated index overwrites the earlier payload. Out-of-range indexes are stored
                // before the range check warns.
                packets.put("LockEventPacket" + index, lockEventPacket);

                // Packets 0 to 3 are expected. Index 3 ends the wait even if earlier indexes were
                // missed.
                if (index == 3) {
                    logger.info("LockEvent packet # {} means that we've received " +
                            "all the events.  Uploading them now", index);
                    latch.countDown();
                } else if (index < 0 || index > 3){
                    logger.warn("LockEventPacketListener doesn't know how to process lock event packet with index {}.", index);
                }
            }
        } catch (Exception e) {
            logger.error("LockEvent packet listener failed to process incoming packet", e);
        }
    }

    /**
     * Block until lock event responses are received, the connection drops or the timeout elapses
     * @return lock logs
     * @throws InterruptedException
     */
    public JSONObject waitForResponses(long timeoutMillis) throws InterruptedException
    {
        // The result of await is ignored, so a timeout and a complete set look the same to the
        // caller.
        latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        synchronized (this) {
            latch.countDown();
        }

        return packets;  // may be incomplete if timed out
    }
}
