/*
 * Gathers the device's OTA status replies for one cluster. The first accepted reply must carry
 * header index 0 and becomes the asset status, and later replies are stored by header index as
 * per-slice statuses. Once the asset status and four slice entries are present, isComplete turns
 * true. getMissingSlivers then decodes a slice's bitmap into cluster-relative sliver numbers,
 * taking the smallest stored index as the cluster's first slice.
 */
package com.bradalia.ble2.proto;

import android.util.ArrayMap;

import com.bradalia.ble2.exceptions.BluetoothMessagingException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OtaStatusResponse collects the OTA status responses from the device:
 * 1. The overall asset status (index 0)
 * 2. One status per slice of the current cluster, each with a CRC and a bitmap of written slivers
 */
public class OtaStatusResponse {

    public static final Logger logger = LoggerFactory.getLogger(OtaStatusResponse.class);

    public JSONObject assetStatus;
    public Map<Integer, JSONObject> responses;

    public OtaStatusResponse() {
        this.responses = new ArrayMap<>();
    }

    /**
     * Replies with a nonzero index that arrive before the asset status are dropped, not queued. A
     * repeated index replaces its stored reply even when four are held; only a fifth distinct
     * index throws.
     */
    public void addResponse(JSONObject response) throws IllegalStateException, JSONException {
        int index = response.getJSONObject("header").getInt("index");
        if (assetStatus == null) {
            if (index == 0) {
                logger.debug("Adding response for OTA asset status");
                assetStatus = response;
            } else {
                logger.warn("Got an OtaStatusResponse for slice {} before we've received the overall asset status.  This response will be ignored", index);
            }
            return;
        }
        if (responses.size() >= OtaConstants.NUM_SLICES_PER_CLUSTER && !responses.containsKey(index)) {
            throw new IllegalStateException(String.format("Trying to addResponse when we have already received the expected %d responses", OtaConstants.NUM_SLICES_PER_CLUSTER + 1));
        }
        logger.debug("Adding OTA status for slice {}", index);
        responses.put(index, response);
    }

    public long getAssetCrc() throws JSONException {
        return assetStatus.getJSONObject("payload").getLong("crc32");
    }

    public long getCrcForSlice(int index) throws JSONException {
        return responses.get(index).getJSONObject("payload").getLong("crc32");
    }

    /**
     * Returns the smallest stored slice index, which getMissingSlivers treats as the cluster's
     * first slice; Collections.min throws NoSuchElementException on an empty map.
     */
    public int getCurrentCluster() throws JSONException {
        return Collections.min(responses.keySet());
    }

    public ArrayList<Integer> getMissingSlivers(int sliceIndex) throws IllegalStateException, BluetoothMessagingException, JSONException {
        if (!isComplete()) {
            throw new IllegalStateException("You can't get the list of missing slivers until the entire OtaStatusResponse has been received");
        }
        JSONObject response = responses.get(sliceIndex);
        if (response == null) {
            throw new BluetoothMessagingException("Slice %d is not part of this OtaStatusResponse", sliceIndex);
        }

        JSONArray payload = response.getJSONObject("payload").getJSONArray("bitmap");
        ArrayList<Integer> missingSlivers = new ArrayList<>();
        // Bits are read least significant first, 8 per bitmap entry. E.g. with slices 4..7, slice
        // 6 starts at sliver 128; a first entry of 0xFD has bit 1 clear, so sliver 129 is reported
        // missing.
        int startingSliceIndex = ((sliceIndex - getCurrentCluster()) * OtaConstants.NUM_SLIVERS_PER_SLICE);
        int index = startingSliceIndex;
        for (int i = 0; i < payload.length(); i++) {
            int bitmapSection = payload.getInt(i);
            for (int bitIndex = 0; bitIndex < OtaConstants.SIZE_BITMAP; bitIndex++) {
                //A bit in the bitmap indicates if the corresponding sliver has been written successfully.  1 = written successfully, 0 = not yet written.
                boolean writtenToLock = (((bitmapSection >> bitIndex) & 1) != 0);
                if (!writtenToLock) {
                    missingSlivers.add(index);
                }
                index++;
            }
        }

        return missingSlivers;
    }

    public boolean isComplete() {
        if (assetStatus == null) {
            return false;
        }
        // Counts slice entries only, since the asset status is held in its own field.
        return (responses.size() == OtaConstants.NUM_SLICES_PER_CLUSTER);
    }

}
