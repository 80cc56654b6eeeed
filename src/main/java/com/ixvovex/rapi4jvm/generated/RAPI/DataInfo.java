/*
 * DataInfo reads and writes a four-field record through the packet interfaces. extractSelf pulls
 * Dimension, RootSets, DomainSets and ReadOnly from an IPacketExtractor, and insertSelf pushes the
 * same fields to an IPacketInserter. Both wrap their work in the scope named by
 * DataInfoIds.Field.Names and address each field by its DataInfoIds.Field.ID index. toString
 * renders the same values as text.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.IRecord;

public class DataInfo implements IRecord
{
	// Class fields with defaults.
	  public int Dimension = 0;
	  /**
	   * Empty arrays as defaults give insertSelf and toString a non-null sequence before any
	   * extraction.
	   */
	  public String[] RootSets = new String[]{};
	  public String[] DomainSets = new String[]{};
	  public boolean ReadOnly = false;
	  
	public void extractSelf(IPacketExtractor pe)
	{
		// The scope is entered before the ID-keyed reads and left after them, so each field index
		// resolves against this record's names; insertSelf mirrors this pairing.
		pe.enterScope(getFieldNameScope());
		
		Dimension = pe.extractInt( DataInfoIds.Field.ID.Dimension, null);
		RootSets = pe.extractStringSequence( DataInfoIds.Field.ID.RootSets, null);
		DomainSets = pe.extractStringSequence( DataInfoIds.Field.ID.DomainSets, null);
		ReadOnly = pe.extractBool( DataInfoIds.Field.ID.ReadOnly, null);

		pe.leaveScope();
	}
	
	/**
	 * @see com.ixvovex.armi.IRecord#insertSelf(com.ixvovex.armi.IPacketInserter)
	 */
	public void insertSelf(IPacketInserter pi)
	{
		pi.enterScope(getFieldNameScope());
		
		// Fields are written in the same ID order that extractSelf reads them.
		pi.insertInt( DataInfoIds.Field.ID.Dimension, Dimension);
		pi.insertStringSequence( DataInfoIds.Field.ID.RootSets, RootSets);
		pi.insertStringSequence( DataInfoIds.Field.ID.DomainSets, DomainSets);
		pi.insertBool( DataInfoIds.Field.ID.ReadOnly, ReadOnly);

		pi.leaveScope();
	}
	
	/**
	 * @see com.ixvovex.armi.IRecord#getFieldNameScope()
	 */
	public String[] getFieldNameScope()
	{
		return DataInfoIds.Field.Names;
	}
	
	/**
	  * @see java.lang.Object#toString()
	  */
	 public String toString()
	 {
	   StringBuilder sb = new StringBuilder();
	   sb.append("DataInfo(\n");
		  sb.append(" Dimension");
		  sb.append(" = ");
		  sb.append(Dimension);
		 sb.append(", ");
		  sb.append(" RootSets");
		  sb.append(" = ");
		  // A null array prints as null; otherwise elements are joined with ", ", so {"a", null}
		  // gives [a, null].
		  if(RootSets == null) sb.append("null");
		  else 
		  {
			    sb.append("[");
		    for(int i=0;i < RootSets.length; i++)
		    {
			     Object listElem = RootSets[i];
			     sb.append(listElem != null ? listElem.toString() : "null");
		      if(i < RootSets.length - 1) sb.append(", ");
		    }
			    sb.append("]");
		  }
		 sb.append(", ");
		  sb.append(" DomainSets");
		  sb.append(" = ");
		  if(DomainSets == null) sb.append("null");
		  else 
		  {
			    sb.append("[");
		    for(int i=0;i < DomainSets.length; i++)
		    {
			     Object listElem = DomainSets[i];
			     sb.append(listElem != null ? listElem.toString() : "null");
		      if(i < DomainSets.length - 1) sb.append(", ");
		    }
			    sb.append("]");
		  }
		 sb.append(", ");
		  sb.append(" ReadOnly");
		  sb.append(" = ");
		  sb.append(ReadOnly);
		 sb.append(")");
	   return sb.toString();
	 }
}
