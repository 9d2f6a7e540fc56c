/*
 * Describes a beacon and its linked listing. Identity (toString, equals, hashCode) uses only name,
 * major, minor, proximityUuid and bluetoothAddress, while ToString and valueOf turn every field
 * into a " , "-separated line and back.
 */
package com.vallarix.assa.model;

/**
 * 
 * Title: IBeacon.java
 */

public class IBeacon
{

	public String	name;

	public int		major;

	public int		minor;

	public String	proximityUuid;

	public String	bluetoothAddress;

	public int		txPower;

	public int		rssi;

	public String	beaconType;

	public String	ID;

	public String	title;

	public String	logo;

	public String	description;

	public String	website;

	public String	weishangLevel;

	public Long		autoScanDate;

	@Override
	public String toString()
	{
		return new StringBuilder(String.valueOf(this.name))
				.append(major)
				.append(minor)
				.append(proximityUuid)
				.append(bluetoothAddress)
				.toString();
	}

	@Override
	public boolean equals(Object obj)
	{
		// Two beacons with the same five identity fields are equal even if rssi, txPower or
		// listing fields differ; hashCode builds the same string, so equals and hashCode agree in
		// hash sets.
		return this.toString().equals(obj.toString());
	}

	@Override
	public int hashCode()
	{
		return new StringBuilder(String.valueOf(this.name))
				.append(major)
				.append(minor)
				.append(proximityUuid)
				.append(bluetoothAddress)
				.toString()
				.hashCode();
	}

	public String ToString()
	{
		return new StringBuilder(String.valueOf(this.name))
				.append(" , ")
				.append(major)
				.append(" , ")
				.append(minor)
				.append(" , ")
				.append(proximityUuid)
				.append(" , ")
				.append(bluetoothAddress)
				.append(" , ")
				.append(txPower)
				.append(" , ")
				.append(rssi)
				.append(" , ")
				.append(beaconType)
				.append(" , ")
				.append(ID)
				.append(" , ")
				.append(title)
				.append(" , ")
				.append(logo)
				.append(" , ")
				.append(description)
				.append(" , ")
				.append(website)
				.append(" , ")
				.append(weishangLevel)
				.append(" , ")
				.append(autoScanDate)
				.toString();
	}

	/**
	 * Parses a line made by ToString. Fewer than 14 parts, or a non-numeric major, minor, txPower
	 * or rssi, returns null. Null fields were written as "null", so string fields read back as the
	 * text "null". An autoScanDate of "null" fails Long.valueOf, which leaves that field null.
	 */
	public static IBeacon valueOf(String str)
	{
		try
		{
			IBeacon ib = new IBeacon();
			String[] strs = str.split(" , ");
			ib.name = strs[0];
			ib.major = Integer.valueOf(strs[1]);
			ib.minor = Integer.valueOf(strs[2]);
			ib.proximityUuid = strs[3];
			ib.bluetoothAddress = strs[4];
			ib.txPower = Integer.valueOf(strs[5]);
			ib.rssi = Integer.valueOf(strs[6]);
			ib.beaconType = strs[7];
			ib.ID = strs[8];
			ib.title = strs[9];
			ib.logo = strs[10];
			ib.description = strs[11];
			ib.website = strs[12];
			ib.weishangLevel = strs[13];

			try
			{
				ib.autoScanDate = Long.valueOf(strs[14]);
			}
			catch (Exception e)
			{
			}

			return ib;
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
