/*
 * Parses an iBeacon advertisement from a BLE scan record by walking its length-prefixed segments
 * and filling an IBeacon from the first matching manufacturer-data segment, together with the RSSI
 * and the device address.
 */
package com.vallarix.assa.business;

import android.bluetooth.BluetoothDevice;

import com.vallarix.assa.model.IBeacon;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * 从BLE广播数据中解析iBeacon
 */
public class GetIBeacon
{
	/**
	 * 在广播数据的各段中找厂商数据(类型0xFF)里以0x02 0x15开头的iBeacon数据：
	 * 16字节UUID、major、minor(大端无符号16位)、txPower(有符号字节)。不是iBeacon时返回null。
	 */
	public IBeacon fromScanData(BluetoothDevice device, int rssi, byte[] scanRecord)
	{
		if (scanRecord == null)
		{
			return null;
		}
		int i = 0;
		// Each segment needs at least its length byte at i and its type byte at i + 1.
		while (i + 1 < scanRecord.length)
		{
			// len counts the type byte and the data but not the length byte itself; a length of 0
			// ends the parse.
			int len = scanRecord[i] & 0xFF;
			if (len == 0)
			{
				break;
			}
			// 段：长度、类型0xFF、厂商ID两字节、0x02 0x15、其后21字节
			if ((scanRecord[i + 1] & 0xFF) == 0xFF && len >= 26 && i + len < scanRecord.length
					&& scanRecord[i + 4] == 0x02 && scanRecord[i + 5] == 0x15)
			{
				// Layout: i is the length byte, i+1 the type, i+2..i+3 the company ID and i+4..i+5
				// the prefix, so p = i+6 is the first UUID byte. The 21 bytes that follow are 16
				// for the UUID, 2 for major, 2 for minor and 1 for txPower. That is why len must
				// be at least 26 (1 + 2 + 2 + 21), and why i + len < length guarantees that p + 20
				// lies inside the array.
				int p = i + 6;
				ByteBuffer buf = ByteBuffer.wrap(scanRecord, p, 16);
				IBeacon ibeacon = new IBeacon();
				// The two big-endian longs rebuild the UUID, and toString gives its hyphenated
				// lowercase form.
				ibeacon.proximityUuid = new UUID(buf.getLong(), buf.getLong()).toString();
				ibeacon.major = ((scanRecord[p + 16] & 0xFF) << 8) | (scanRecord[p + 17] & 0xFF);
				ibeacon.minor = ((scanRecord[p + 18] & 0xFF) << 8) | (scanRecord[p + 19] & 0xFF);
				// The byte is sign-extended, so a negative calibrated power stays negative.
				ibeacon.txPower = scanRecord[p + 20];
				ibeacon.rssi = rssi;
				if (device != null)
				{
					ibeacon.bluetoothAddress = device.getAddress();
				}
				return ibeacon;
			}
			// The next segment starts after this length byte plus its len bytes.
			i += len + 1;
		}
		return null;
	}
}
