/*
 * Builds one charging location from a JSON record. Usage and status IDs become English labels,
 * counts are parsed as integers, address text and coordinates come from the nested AddressInfo
 * object, and each element of Connections becomes a ChargeConnector. Connectors are sorted by
 * connection type label right after parsing, so callers always get them in that order. All parsing
 * happens in the constructor; afterwards only the distance can change, through setDistance.
 */
package app.vehicle;

import app.util.NumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChargeStation
{
	private int					pointCount			= 0;
	private String				statusName			= "";
	private String				notes				= "";
	private int					dataQualityLevel	= 0;
	private String				usageType			= "";
	private String				title				= "";
	private String				addressLine			= "";
	private String				town				= "";
	private String				state				= "";
	private String				postcode			= "";
	/**
	 * -9999 marks a coordinate that was absent or could not be parsed, because it is also passed
	 * to NumberUtils as the fallback; callers should test for it before using the position.
	 */
	private double				latitude			= -9999.0d;
	private double				longitude			= -9999.0d;
	/**
	 * Uses the same -9999 marker when Distance is missing; setDistance can replace the parsed
	 * value later.
	 */
	private float				distance			= -9999.0f;
	/**
	 * Filled in array order and then sorted in place; stays empty when Connections is absent.
	 */
	private List<ChargeConnector> connections		= new ArrayList<>();


	// Parse supplied JSONObject. Its properties will either be populated or not.
	public ChargeStation(JSONObject o)
	{
		if (o != null)
			try
			{
				if (o.has("NumberOfPoints"))
					pointCount = NumberUtils.parseInt(o.getString("NumberOfPoints"), 0);

				if (o.has("DataQualityLevel"))
					dataQualityLevel = NumberUtils.parseInt(o.getString("DataQualityLevel"), 0);

				// For example, "5" gives "Pay at location", and any ID outside "1" to "7" gives
				// "Unknown".
				if (o.has("UsageTypeID"))
					switch (o.getString("UsageTypeID"))			// 7 usage types
					{
						case "1":
							usageType = "Public";
							break;
						case "2":
							usageType = "Restricted access";
							break;
						case "3":
							usageType = "Private - Notice required";
							break;
						case "4":
							usageType = "Membership required";
							break;
						case "5":
							usageType = "Pay at location";
							break;
						case "6":
							usageType = "for staff/visitors/customers";
							break;
						case "7":
							usageType = "Notice required";
							break;
						default:
							usageType = "Unknown";
							break;
					}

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

				if (o.has("DataQualityLevel"))
					dataQualityLevel = NumberUtils.parseInt(o.getString("DataQualityLevel"), 0);

				// When AddressInfo exists, every address field is reassigned, so a missing sub-key
				// leaves "" or -9999 in that field.
				if (o.has("AddressInfo"))
				{
					JSONObject ao = o.getJSONObject("AddressInfo");

					title = ao.has("Title") ? ao.getString("Title") : "";
					addressLine = ao.has("AddressLine1") ? ao.getString("AddressLine1") : "";
					town = ao.has("Town") ? ao.getString("Town") : "";
					state = ao.has("StateOrProvince") ? ao.getString("StateOrProvince") : "";
					postcode = ao.has("Postcode") ? ao.getString("Postcode") : "";
					latitude = ao.has("Latitude") ? NumberUtils.parseDouble(ao.getString("Latitude"), -9999.0d) : -9999.0d;
					longitude = ao.has("Longitude") ? NumberUtils.parseDouble(ao.getString("Longitude"), -9999.0d) : -9999.0d;
					distance = NumberUtils.round(ao.has("Distance") ? NumberUtils.parseFloat(ao.getString("Distance"), -9999.0f) : -9999.0f, 1L);
				}

				if (o.has("Connections"))
				{
					JSONArray ca = o.getJSONArray("Connections");

					// ChargeConnector handles its own parse errors, but getJSONObject throws for
					// an element that is not an object. That jumps to the catch below and leaves
					// the list partly filled and unsorted.
					for (int i = 0; i < ca.length(); i++)
						connections.add(new ChargeConnector(ca.getJSONObject(i)));

					// Sort the connections by their type name ascending
					Collections.sort(connections, new Comparator<ChargeConnector>() {
						@Override
						public int compare(ChargeConnector o1, ChargeConnector o2)
						{
							// Case-insensitive comparison, so connectors without a type label ("")
							// sort first. Because Collections.sort is stable, connectors with
							// equal labels keep their JSON order.
							return o1.getConnectionType().compareToIgnoreCase(o2.getConnectionType());
						}
					});
				}
			}
			catch (Exception e)
			{
				// Fields set before the failure keep their values and the rest keep their initial
				// defaults, so a partly parsed station is still constructed.
				e.printStackTrace();
			}
	}


	public String getAddressLine()
	{
		return addressLine;
	}


	public List<ChargeConnector> getConnections()
	{
		// Returns the internal list rather than a copy, so changes made by callers alter this
		// station's connectors.
		return connections;
	}


	public float getDistance()
	{
		return distance;
	}


	public double getLatitude()
	{
		return latitude;
	}


	public double getLongitude()
	{
		return longitude;
	}


	public int getPointCount()
	{
		return pointCount;
	}


	public String getState()
	{
		return state;
	}


	public String getTitle()
	{
		return title;
	}


	public String getTown()
	{
		return town;
	}


	public String getUsageType()
	{
		return usageType;
	}


	/**
	 * Lets callers replace the distance parsed from AddressInfo.
	 */
	public void setDistance(float distance)
	{
		this.distance = distance;
	}
}
