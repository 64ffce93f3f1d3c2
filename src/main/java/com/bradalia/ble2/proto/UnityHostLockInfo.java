package com.bradalia.ble2.proto;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains basic lock info for Unity BLE hosts.
 *
 * Note- not all members are set when created from BLE messages!
 * Besides productInfo, modelID and hostFirmware, members keep their null/undefined/zero defaults.
 */
public class UnityHostLockInfo {
    public final int productTypeID;
    public final int productID;
    public final String modelID;
    @Deprecated
    @NonNull
    public String manufacturer;
    /**
     * String serialization of the firmware version in semantic version format
     */
    public String hostFirmware;

    /**
     * Called with data read from a Unity Host.
     */
    public UnityHostLockInfo(JSONObject hostMsg) throws JSONException {
        // The high 16 bits are the product type and the low 16 bits the product ID: 0x00020005
        // gives type 2 and ID 5. The shift runs before the mask, and the mask drops sign bits.
        int productInfo = (int) hostMsg.getLong("productInfo");
        productTypeID = productInfo >> 16 & 0xffff;
        productID = productInfo & 0xffff;
        modelID = hostMsg.getString("modelID");

        hostFirmware = getYaleFirmwareSemver(hostMsg.getLong("hostFirmwareVersion"));
    }

    @Deprecated
    public boolean isManufacturerYale() {
        // A null or empty manufacturer counts as Yale. The JSON constructor never sets
        // manufacturer.
        return TextUtils.isEmpty(manufacturer) || TextUtils.equals(manufacturer,"yale");
    }

    /**
     * Splits the decimal digits into major.minor.patch: 10203 gives "1.02.03", 1203 gives
     * "1.2.03", 123 gives "1.2.3" and 12 gives "1.2.0". One digit, or more than five, gives only
     * the first digit and a dot. Zero gives "undefined".
     */
    public static String getYaleFirmwareSemver(long firmwareVersion){
        if(firmwareVersion == 0) return "undefined";
        char[] chars = Long.toString(firmwareVersion).toCharArray();

        StringBuilder sb = new StringBuilder();
        sb.append(chars[0]).append('.');
        switch(chars.length){
            case 5: //2 numbers for patch
                sb.append(chars[1]).append(chars[2]).append('.').append(chars[3]).append(chars[4]);
                break;
            case 4:
                sb.append(chars[1]).append('.').append(chars[2]).append(chars[3]);
                break;
            case 3:
                sb.append(chars[1]).append('.').append(chars[2]);
                break;
            case 2:
                sb.append(chars[1]).append(".0");
                break;
            default:
                break;
        }
        return sb.toString();
    }

    public UnityHostLockInfo(
            int productTypeID,
            int productID,
            String modelID,
            String manufacturer) {
       this.productTypeID = productTypeID;
       this.productID = productID;
       this.modelID = modelID;
       // A null manufacturer falls back to "yale". Firmware here reads "unknown", unlike the
       // "undefined" returned for version 0.
       this.manufacturer = (manufacturer != null) ? manufacturer : "yale";
       this.hostFirmware = "unknown";
    }

}
