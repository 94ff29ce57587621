/*
 * Stores two attribute byte arrays keyed by their OID strings, and serves lookups by OID and a
 * count of distinct OIDs.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.util.HashMap;

@SuppressWarnings({"rawtypes", "unchecked"})
public class EndUserAttributes
{
	HashMap attrs = new HashMap();
	
	public EndUserAttributes(String attr1OID, byte[] attr1Value, String attr2OID, byte[] attr2Value)
	{
		attrs.put(attr1OID, attr1Value);
		// If both OIDs are equal, this overwrites the first value and the count becomes 1.
		attrs.put(attr2OID, attr2Value);
	}
	
	public byte[] GetAttrValue(String attrOID)
	{
		// Returns null when the OID is absent.
		return (byte[])attrs.get(attrOID);
	}
	public int GetAttrsCount()
	{
		return attrs.size();
	}
}
