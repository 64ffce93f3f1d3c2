/*
 * Collects OTA status reply packets from a Bluetooth connection and hands them to a caller blocked
 * in waitForResponses. The constructor registers the listener on the connection at once. Packets
 * whose header has magic "Response" and command "OTA_QueryStatus" are merged into one
 * OtaStatusResponse, and the latch opens once that reports complete. A change to Disabled or
 * Disconnecting also opens the latch but records an error. waitForResponses throws on timeout or
 * that error, otherwise returns the merged response, and unregisters the listener in every case.
 */
package com.bradalia.ble2;

import com.bradalia.ble2.exceptions.BluetoothException;
import com.bradalia.ble2.exceptions.BluetoothTimeoutException;
import com.bradalia.ble2.proto.OtaStatusResponse;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to handle incoming notification messages when the user requests OTA status over Bluetooth
 */
public class OtaStatusResponseListener implements AugustBluetoothConnection.Listener {
    private final static Logger logger = LoggerFactory.getLogger(OtaStatusResponseListener.class);

    /**
     * Count of one, so the first of a complete response or a dropped connection releases the
     * waiter; further countDown calls do nothing.
     */
    private CountDownLatch latch = new CountDownLatch(1);

    private OtaStatusResponse response = new OtaStatusResponse();
    /**
     * Checked after the wait, so a drop reported before that check is thrown even if the response
     * had already completed.
     */
    private BluetoothException disconnectError;
    private AugustBluetoothConnection connection;

    public OtaStatusResponseListener(AugustBluetoothConnection connection) {
        this.connection = connection;
        this.connection.addListener(this);
    }

    @Override
    public void onConnectionStateChanged(AugustBluetoothConnection.State previousState,
                                  AugustBluetoothConnection.State newState) {
        switch (newState) {
            case Disabled:
            case Disconnecting: {
                disconnectError = new BluetoothTimeoutException(
                    "Connection was dropped (state = %s) while waiting for OTA status response", newState);
                latch.countDown();
                break;
            }
        }
    }

    @Override
    public void onReceivedPacket(JSONObject jsonPacket) {
        // A packet missing header, magic or command throws here and is swallowed by the catch
        // below, so it never reaches the response.
        try {
            String magicWord = jsonPacket.getJSONObject("header").getString("magic");
            String command   = jsonPacket.getJSONObject("header").getString("command");

            if (magicWord.equals("Response")) {
                switch (command) {
                    case "OTA_Error":
                        // OTA errors are only logged here; a real error makes waitForResponses time out later
                        logger.info("OTA error response received when waiting for response to CMD_OTA_QUERY_STATUS. " +
                                "This might be a firmware bug/feature, so we'll let slide for now.  If it's " +
                                "really an error, then OtaStatusResponseListener will timeout later");
                        break;
                    case "OTA_QueryStatus":
                        response.addResponse(jsonPacket);

                        if (response.isComplete()) {
                            latch.countDown();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // Some command might have some meta-data missing, so just ignore anything weird that comes on the
            // Notification publish
        }
    }

    /**
     * Block for up to 3000 ms until the OTA status is received
     * @return OTA status
     */
    public OtaStatusResponse waitForResponses() throws BluetoothException, InterruptedException
    {
        try {
            // await returns false only when 3000 ms pass with the latch still closed.
            if (!latch.await(3000L, TimeUnit.MILLISECONDS)) {
                throw new BluetoothTimeoutException("Timeout after %d ms while waiting for OtaStatusResponse", 3000);
            }

            if (disconnectError != null) {
                throw disconnectError;
            }

            return response;
        } finally {
            // In finally, so the listener is removed on success, timeout, disconnect error and
            // interruption alike.
            connection.removeListener(OtaStatusResponseListener.this);
        }
    }
}
