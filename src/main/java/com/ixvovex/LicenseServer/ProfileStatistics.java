/*
 * Record holding one profile's connection and queue counters, carried between processes as a
 * packet record. extractSelf and insertSelf read and write every field inside the scope named by
 * ProfileStatisticsIds.Field.Names, each at the position given by ProfileStatisticsIds.Field.ID,
 * so both sides must use the same table. toString renders the fields as a JSON-like object for
 * display.
 */
package com.ixvovex.LicenseServer;

import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.IRecord;
import com.ixvovex.armi.StringUtils;

public class ProfileStatistics implements IRecord
{	
	/**
	 * The string fields start as non-null empty strings, so a fresh record can be inserted or
	 * printed before any extract.
	 */
	public String name = new String();
	public boolean isDefault = false;
	public String attachedLicense = new String();
	public int numConnectionsMax = 0;
	public int numConnectionsGranted = 0;
	public int numConnectionsGrantedMax = 0;
	public int numConnectionsGrantedAtLicenseMax = 0;
	public int numQueuedRequests = 0;
	public int numQueuedRequestsMax = 0;
	/**
	 * Overwrites every field with the value read at its id; fields are addressed by id, not by
	 * read order.
	 */
	public void extractSelf( IPacketExtractor pe )
	{
        pe.enterScope( getFieldNameScope() );
		name = pe.extractString( ProfileStatisticsIds.Field.ID.name	,null );
		isDefault = pe.extractBool( ProfileStatisticsIds.Field.ID.isDefault	,null );
		attachedLicense = pe.extractString( ProfileStatisticsIds.Field.ID.attachedLicense	,null );
		numConnectionsMax = pe.extractInt( ProfileStatisticsIds.Field.ID.numConnectionsMax	,null );
		numConnectionsGranted = pe.extractInt( ProfileStatisticsIds.Field.ID.numConnectionsGranted	,null );
		numConnectionsGrantedMax = pe.extractInt( ProfileStatisticsIds.Field.ID.numConnectionsGrantedMax	,null );
		numConnectionsGrantedAtLicenseMax = pe.extractInt( ProfileStatisticsIds.Field.ID.numConnectionsGrantedAtLicenseMax	,null );
		numQueuedRequests = pe.extractInt( ProfileStatisticsIds.Field.ID.numQueuedRequests	,null );
		numQueuedRequestsMax = pe.extractInt( ProfileStatisticsIds.Field.ID.numQueuedRequestsMax	,null );
		pe.leaveScope();
	}

	public void insertSelf( IPacketInserter pi ) 
	{
        // The same name table is used for reading and writing, which keeps the two sides of a
        // packet aligned.
        pi.enterScope( getFieldNameScope() );
        	pi.insertString( ProfileStatisticsIds.Field.ID.name, name  );
        	pi.insertBool( ProfileStatisticsIds.Field.ID.isDefault, isDefault  );
        	pi.insertString( ProfileStatisticsIds.Field.ID.attachedLicense, attachedLicense  );
        	pi.insertInt( ProfileStatisticsIds.Field.ID.numConnectionsMax, numConnectionsMax  );
        	pi.insertInt( ProfileStatisticsIds.Field.ID.numConnectionsGranted, numConnectionsGranted  );
        	pi.insertInt( ProfileStatisticsIds.Field.ID.numConnectionsGrantedMax, numConnectionsGrantedMax  );
        	pi.insertInt( ProfileStatisticsIds.Field.ID.numConnectionsGrantedAtLicenseMax, numConnectionsGrantedAtLicenseMax  );
        	pi.insertInt( ProfileStatisticsIds.Field.ID.numQueuedRequests, numQueuedRequests  );
        	pi.insertInt( ProfileStatisticsIds.Field.ID.numQueuedRequestsMax, numQueuedRequestsMax  );
        pi.leaveScope();
	}

	public String[] getFieldNameScope()
	{
        return ProfileStatisticsIds.Field.Names;
	}

	/**
	 * Strings pass through escapeStringToJson, while numbers and booleans are appended bare, for
	 * example "isDefault" : true and "numQueuedRequests" : 3.
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
        sb.append( "{" );
        
            sb.append( "\"name\" : " );
            sb.append( StringUtils.escapeStringToJson( name ) );
            sb.append( ", " );

            sb.append( "\"isDefault\" : " );
            sb.append( "" + isDefault );
            sb.append( ", " );

            sb.append( "\"attachedLicense\" : " );
            sb.append( StringUtils.escapeStringToJson( attachedLicense ) );
            sb.append( ", " );

            sb.append( "\"numConnectionsMax\" : " );
            sb.append( "" + numConnectionsMax );
            sb.append( ", " );

            sb.append( "\"numConnectionsGranted\" : " );
            sb.append( "" + numConnectionsGranted );
            sb.append( ", " );

            sb.append( "\"numConnectionsGrantedMax\" : " );
            sb.append( "" + numConnectionsGrantedMax );
            sb.append( ", " );

            sb.append( "\"numConnectionsGrantedAtLicenseMax\" : " );
            sb.append( "" + numConnectionsGrantedAtLicenseMax );
            sb.append( ", " );

            sb.append( "\"numQueuedRequests\" : " );
            sb.append( "" + numQueuedRequests );
            sb.append( ", " );

            sb.append( "\"numQueuedRequestsMax\" : " );
            sb.append( "" + numQueuedRequestsMax );
                // The last field has no trailing comma before the closing brace.
                sb.append("}");

		return sb.toString();
	}
}
