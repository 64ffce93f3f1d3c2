package com.bradalia.ble2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.util.SparseArray;

import com.bradalia.util.Data;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AugustScanResult implements Comparable<AugustScanResult> {
	public static final Logger logger = LoggerFactory.getLogger(AugustBluetoothManager.class);

	public static final Pattern KEYPAD_NAME_PATTERN;
	static {
		KEYPAD_NAME_PATTERN = Pattern.compile("^August (K\\d+G[a-zA-Z0-9]{7})$");
	}

	public BluetoothDevice device;

	public int rssi;

	/**
	 * keys: manufacturer company ids
	 * values: bytes of manufacturer specific data
	 */
	public final SparseArray<byte[]> manufacturerData;

	public byte[] scanRecord;

	public ArrayList<EirDataEntry> eirData;

	public AugustScanResult(ScanResult scanResult) {
		device = scanResult.getDevice();
		rssi = scanResult.getRssi();
		manufacturerData = scanResult.getScanRecord().getManufacturerSpecificData();
		scanRecord = scanResult.getScanRecord().getBytes();
		parseScanRecord();
	}

	public AugustScanResult(no.nordicsemi.android.support.v18.scanner.ScanResult
		scanResult) {
		device = scanResult.getDevice();
		rssi = scanResult.getRssi();
		manufacturerData = scanResult.getScanRecord().getManufacturerSpecificData();
		scanRecord = scanResult.getScanRecord().getBytes();
		parseScanRecord();
	}

	public final void parseScanRecord()
	{
		int index;
		byte type;
		int len;
		try  {
			index = 0;
			len = 0;
			eirData = new ArrayList<EirDataEntry>();

			// While there is length to check, process the record
			while (index < scanRecord.length) {
				len = scanRecord[index++] & 0xFF;

				if (len == 0) break;

				EirDataEntry entry = new EirDataEntry();
				type = scanRecord[index++];
				Data.extractBytes(scanRecord,index,len-1);
				index += (len - 1);
				eirData.add(entry);
			}
		} catch (Exception e) {
			logger.error("Unable to parseEirData out of Bluetooth scanRecord.  On Android 4.4, this means that you won't be able to identify a lock", e);
		}
	}

	public class EirDataEntry {}

	@Override
	public int hashCode() {
		return device.hashCode();
	}

	@Override
	public boolean equals(Object rhs) {
		if (rhs instanceof AugustScanResult) {
			AugustScanResult rhsAugustScanResult = (AugustScanResult) rhs;
			return this.device.equals(rhsAugustScanResult.device);
		}
		return false;
	}

	public final byte[] getManufacturerData(int companyId) {
		return manufacturerData.get(companyId);
	}

	/**
	 * Finds the manufacturer-specific bytes inside the scan record and builds
	 * the lock id from 16 of them.
	 * @return the lock id as a hex string, or null if no usable manufacturer data was found
	 */
	public String getLockId() {
		byte[] googleManufacturerData = getManufacturerData(0x16);

		byte[] mcDonaldsManufacturerData = getManufacturerData(0x4c);

		byte[] slaveString = getManufacturerData(0x1d1);

		// only data from company id 0x1d1 keeps the lock id in its last 16 bytes
		boolean isProductionData = false;

		byte[] packet = googleManufacturerData;
		if (packet == null) {
			packet = mcDonaldsManufacturerData;
		}
		if (packet == null) {
			isProductionData = true;
			packet = slaveString;
		}

		if (packet == null) {
			logger.debug("Could not find manufacturer data in scan record {}. This usually means that the peripheral is use", Data.bytesToHex(scanRecord));
			return null;
		}
		if (packet.length < 18) {
			logger.error("Manufacturer data is too short.  Only {} bytes, expected at least {}", packet.length, 18);
			return null;
		}

		int firstLockIdByte = isProductionData ? packet.length - 16 : 2;
		byte[] lockIdBytes = Data.extractBytes(packet, firstLockIdByte, 16);
		String builtLockId = Data.bytesToHex(lockIdBytes);

		logger.debug("ScanRecord={}\n ManufacturerData={}\n LockId={}", Data.bytesToHex(scanRecord), Data.bytesToHex(packet), builtLockId);
		return builtLockId;
	}

	/**
	 * @return true if the scan record is longer than 32 bytes and any byte
	 * after the first 32 is non-zero
	 */
	public boolean isConnectable() {
		if (scanRecord.length <= 32) {
			return false;
		}
		boolean allZeros = true;
		for (int i = 32; i < scanRecord.length; i++) {
			allZeros &= scanRecord[i] == 0;
		}
		return ! allZeros;
	}

	@Override
	public String toString() {
		if (device != null) {
			String deviceName = null;
			try {
				deviceName = device.getName();
			} catch (NullPointerException e) {
				logger.debug("BluetoothDevice.getName() threw a NullPointerException. We think this is just a bug in the Android SDK, so we're ignoring it");
			}

			return String.format(
					"AugustScanResult name='%s' lockId=%s address=%s rssi=%d",
					deviceName, getLockId(), device.getAddress(), rssi);
		}
		return "AugustScanResult with device=null";
	}

	// results with a stronger signal sort first
	@Override
	public int compareTo(AugustScanResult rhs) {
		if (this.equals(rhs)) {
			return 0;
		} else if (this.rssi != rhs.rssi) {
			return this.rssi > rhs.rssi ? -1 : 1;
		} else {
			return this.device.getAddress().compareTo(rhs.device.getAddress());
		}
	}

	/**
	 * Extracts the keypad serial number from the device name.
	 * @return the serial number, or null if the name doesn't match
	 */
	public String getKeypadSerialNumber() {
		String deviceName = null;
		try {
			deviceName = device.getName();
			Matcher matcher = KEYPAD_NAME_PATTERN.matcher(deviceName);
			if (matcher.find()) {
				return matcher.group(1);
			} else {
				logger.warn("Could not extract keypad serial number from device name '{}'. Maybe this is not a production Mercury keypad?",
						deviceName);
			}
		} catch (Exception e) {
			logger.error("Failed to extract keypad serial number from deviceName `{}`", deviceName, e);
		}
		return null;
	}
}
