/*
 * Turns one connector entry of a charging-point JSON record into display values. Numeric ID
 * strings for connection type, status and current type become fixed English labels, and amps,
 * voltage, power and quantity are parsed as numbers with zero as the fallback. The constructor
 * does all the parsing once, and the getters only return the stored fields. The icon lookup works
 * from the connection type label the constructor produced, not from the raw ID, so the label
 * strings in both switches must stay identical.
 */
package app.vehicle;

import app.util.NumberUtils;
import ev.watchdog.R;

import org.json.JSONObject;

public class ChargeConnector
{

	/**
	 * Stays empty when the input is null or has no ConnectionTypeID, and becomes "Unknown" for any
	 * ID not listed; getIconResId maps both of these to the unknown icon.
	 */
	private String		connectionTypeName	= "";
	private String		statusName			= "";
	/**
	 * The numeric fields stay 0 when their key is absent, and NumberUtils is given 0 as the
	 * fallback for text it cannot parse.
	 */
	private float		amps				= 0.0f;
	private float		voltage				= 0.0f;
	private float		powerKw				= 0.0f;
	/**
	 * Filled from CurrentTypeID: "10" and "20" give the two AC labels, "30" gives DC, and anything
	 * else gives "Unknown".
	 */
	private String		currentType			= "";
	private int			quantity			= 0;


	// Parse supplied JSONObject. Its properties will either be populated or not.
	public ChargeConnector(JSONObject o)
	{
		// A null object leaves every field at its initial value.
		if (o != null)
			try
			{
				// Each key is checked with has() first, so a missing key is skipped instead of
				// throwing. Keys are read in a fixed order, so an exception on one key leaves that
				// field and every later field at its default.
				if (o.has("ConnectionTypeID"))
				{
					// The ID is compared as a string, so "33" yields "CCS 2", while a differently
					// written value such as "033" matches no case and falls to the default.
					switch (o.getString("ConnectionTypeID"))			// 32 connection types
					{
						case "1":
							connectionTypeName = "Type 1 J1772";
							break;
						case "2":
							connectionTypeName = "CHAdeMO";
							break;
						case "3":
							connectionTypeName = "BS1363 3 Pin";
							break;
						case "9":
							connectionTypeName = "NEMA 5-20R";
							break;
						case "10":
							connectionTypeName = "NEMA 14-30";
							break;
						case "11":
							connectionTypeName = "NEMA 14-50";
							break;
						case "13":
							connectionTypeName = "CEE 7/16 Europlug";
							break;
						case "14":
							connectionTypeName = "NEMA 6-20";
							break;
						case "15":
							connectionTypeName = "NEMA 6-15";
							break;
						case "16":
							connectionTypeName = "CEE 3 Pin";
							break;
						case "17":
							connectionTypeName = "CEE 5 Pin";
							break;
						case "18":
							connectionTypeName = "CEE+ 7 Pin";
							break;
						case "22":
							connectionTypeName = "NEMA 5-15R";
							break;
						case "23":
							connectionTypeName = "CEE 7/5";
							break;
						case "25":
							connectionTypeName = "Type 2 Socket";
							break;
						case "26":
							connectionTypeName = "SCAME Tp3C";
							break;
						case "27":
							connectionTypeName = "Supercharger";
							break;
						case "28":
							connectionTypeName = "CEE 7/4 Schuko TpF";
							break;
						case "29":
							connectionTypeName = "AS 3112 TpI";
							break;
						case "30":
							connectionTypeName = "Tesla Model S/X";
							break;
						case "32":
							connectionTypeName = "CCS 1";
							break;
						case "33":
							connectionTypeName = "CCS 2";
							break;
						case "34":
							connectionTypeName = "IEC 60309 3 Pin";
							break;
						case "35":
							connectionTypeName = "IEC 60309 5 Pin";
							break;
						case "36":
							connectionTypeName = "SCAME Tp3A";
							break;
						case "1036":
							connectionTypeName = "Type 2 Cable";
							break;
						case "1037":
							connectionTypeName = "T13 SEC1011 TpJ";
							break;
						case "1038":
							connectionTypeName = "GB-T AC Socket";
							break;
						case "1039":
							connectionTypeName = "GB-T AC Cable";
							break;
						case "1040":
							connectionTypeName = "GB-T DC";
							break;
						case "1041":
							connectionTypeName = "3 Phase 5 Pin";
							break;
						case "1042":
							connectionTypeName = "NEMA TT-30R";
							break;
						default:
							// Any ID not listed, such as "4", becomes "Unknown" rather than
							// staying empty.
							connectionTypeName = "Unknown";

					}
				}

				// Same code-to-label table as the station status in ChargeStation; "200" and "210"
				// both give "Removed".
				if (o.has("StatusTypeID"))
					switch (o.getString("StatusTypeID"))
					{
						case "10":
							statusName = "Currently Available";
							break;
						case "20":
							statusName = "In Use";
							break;
						case "30":
							statusName = "Unavailable";
							break;
						case "50":
							statusName = "Operational";
							break;
						case "75":
							statusName = "Partly Operational";
							break;
						case "100":
							statusName = "Not Operational";
							break;
						case "150":
							statusName = "Planned";
							break;
						case "200":
						case "210":
							statusName = "Removed";
							break;
						default:
							statusName = "Unknown";
							break;
					}

				if (o.has("Amps"))
					amps = NumberUtils.parseFloat(o.getString("Amps"), 0.0f);

				if (o.has("Voltage"))
					voltage = NumberUtils.parseFloat(o.getString("Voltage"), 0.0f);

				if (o.has("PowerKW"))
					powerKw = NumberUtils.parseFloat(o.getString("PowerKW"), 0.0f);

				if (o.has("Quantity"))
					quantity = NumberUtils.parseInt(o.getString("Quantity"), 0);

				if (o.has("CurrentTypeID"))
					switch (o.getString("CurrentTypeID"))
					{
						case "10":
							currentType = "AC (Single-Phase)";
							break;
						case "20":
							currentType = "AC (Three-Phase)";
							break;
						case "30":
							currentType = "DC";
							break;
						default:
							currentType = "Unknown";
							break;
					}
			}
			catch (Exception e)
			{
				// remaining properties keep their defaults
			}
	}


	/**
	 * Returns the label, or "" when no ConnectionTypeID was parsed; ChargeStation sorts its
	 * connectors by this value.
	 */
	public String getConnectionType()
	{
		return connectionTypeName;
	}


	public String getStatus()
	{
		return statusName;
	}


	/**
	 * 0 when PowerKW was absent or unparseable, or was not reached because an exception stopped
	 * parsing earlier.
	 */
	public float getPowerKw()
	{
		return powerKw;
	}


	/**
	 * 0 under the same conditions as power, since Quantity is read after it.
	 */
	public int getQuantity()
	{
		return quantity;
	}


	/**
	 * Maps the stored label, not the original ID, to a drawable. For example, ID "25" becomes
	 * "Type 2 Socket", which gives im_type2socket. Some labels share an icon: the two 3-pin
	 * industrial labels share one, three 5-pin labels share another, and "Supercharger" and "Tesla
	 * Model S/X" share one. Every label the constructor can set has a case here, so only "" and
	 * "Unknown" reach the default.
	 */
	public int getIconResId()
	{
		int iconResId = R.drawable.im_unknown;

		switch (connectionTypeName)
		{
			case "BS1363 3 Pin":
				iconResId = R.drawable.im_bs1363;
				break;
			case "CCS 1":
				iconResId = R.drawable.im_ccs1;
				break;
			case "CCS 2":
				iconResId = R.drawable.im_ccs2;
				break;
			case "CEE 3 Pin":
			case "IEC 60309 3 Pin":
				iconResId = R.drawable.im_cee3pin;
				break;
			case "CEE 5 Pin":
			case "3 Phase 5 Pin":
			case "IEC 60309 5 Pin":
				iconResId = R.drawable.im_cee5pin;
				break;
			case "CEE+ 7 Pin":
				iconResId = R.drawable.im_cee7pin;
				break;
			case "CEE 7/4 Schuko TpF":
				iconResId = R.drawable.im_cee74;
				break;
			case "CEE 7/5":
				iconResId = R.drawable.im_cee75;
				break;
			case "CEE 7/16 Europlug":
				iconResId = R.drawable.im_cee716;
				break;
			case "CHAdeMO":
				iconResId = R.drawable.im_chademo;
				break;
			case "AS 3112 TpI":
				iconResId = R.drawable.im_as3112;
				break;
			case "GB-T AC Socket":
				iconResId = R.drawable.im_gbtacsocket;
				break;
			case "GB-T AC Cable":
				iconResId = R.drawable.im_gbtaccable;
				break;
			case "GB-T DC":
				iconResId = R.drawable.im_gbtdc;
				break;
			case "NEMA 5-15R":
				iconResId = R.drawable.im_nema515r;
				break;
			case "NEMA 6-15":
				iconResId = R.drawable.im_nema615;
				break;
			case "NEMA 5-20R":
				iconResId = R.drawable.im_nema520r;
				break;
			case "NEMA 6-20":
				iconResId = R.drawable.im_nema620;
				break;
			case "NEMA 14-30":
				iconResId = R.drawable.im_nema1430;
				break;
			case "NEMA 14-50":
				iconResId = R.drawable.im_nema1450;
				break;
			case "NEMA TT-30R":
				iconResId = R.drawable.im_nematt30r;
				break;
			case "SCAME Tp3A":
				iconResId = R.drawable.im_scamet3a;
				break;
			case "SCAME Tp3C":
				iconResId = R.drawable.im_scamet3c;
				break;
			case "T13 SEC1011 TpJ":
				iconResId = R.drawable.im_t13typej;
				break;
			case "Type 1 J1772":
				iconResId = R.drawable.im_j1772type1;
				break;
			case "Type 2 Cable":
				iconResId = R.drawable.im_type2cable;
				break;
			case "Type 2 Socket":
				iconResId = R.drawable.im_type2socket;
				break;
			case "Tesla Model S/X":
			case "Supercharger":
				iconResId = R.drawable.im_tesla;
				break;
			default:
				iconResId = R.drawable.im_unknown;
		}

		return iconResId;
	}

}
