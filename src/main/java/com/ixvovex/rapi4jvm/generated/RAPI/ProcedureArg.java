/*
 * Record of four fields that reads and writes itself to a packet in a fixed order, dimension,
 * type, inout and name at positions 0 to 3, all inside the ProcedureArgIds.Field.Names scope.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.IRecord;

public class ProcedureArg implements IRecord
{
	public ProcedureArg()
	{
		// no action
	}
	public void extractSelf( IPacketExtractor pe )
	{
		pe.enterScope( getFieldNameScope() );
		// These positions must match insertSelf and the ProcedureArgIds.Field.ID constants, or
		// fields land in the wrong slots on the other side.
		dimension = pe.extractInt( 0, null );
		type = pe.extractInt( 1, null );
		inout = pe.extractInt( 2, null );
		name = pe.extractString( 3, null );
		pe.leaveScope();
	}
	public void insertSelf( IPacketInserter pi )
	{
		pi.enterScope( getFieldNameScope() );
		pi.insertInt( 0, dimension );
		pi.insertInt( 1, type );
		pi.insertInt( 2, inout );
		pi.insertString( 3, name );
		pi.leaveScope();
	}
	public String[] getFieldNameScope()
	{
		return ProcedureArgIds.Field.Names;
	}
	/**
	 * For dimension 2, type 1, inout 0 and name "x" this gives "ProcedureArg(", a newline, then "
	 * dimension = 2,  type = 1,  inout = 0,  name = "x")", with two spaces after each comma.
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append( "ProcedureArg" );
		sb.append( "(\n" ); 
		sb.append( ' ' );
		sb.append("dimension");
		sb.append(" = ");
		sb.append( dimension );
		sb.append( ',' );
		sb.append( ' ' );
		sb.append( ' ' );
		sb.append("type");
		sb.append(" = ");
		sb.append( type );
		sb.append( ',' );
		sb.append( ' ' );
		sb.append( ' ' );
		sb.append("inout");
		sb.append(" = ");
		sb.append( inout );
		sb.append( ',' );
		sb.append( ' ' );
		sb.append( ' ' );
		sb.append("name");
		sb.append(" = ");
		sb.append( "\"" );
		sb.append( name );
		sb.append( "\"" );
		sb.append( ")" );
		return sb.toString();
	}
	
	/**
	 * Fields start at zero and a non-null name, so insertSelf never sees a null name on a fresh
	 * record.
	 */
	public int dimension = 0;
	public int type = 0;
	public int inout = 0;
	public String name = new String();
}
