/*
 * Method table for the element-space interface. Each MethodInfo pairs an id and a name with an
 * invoke hook and a notify hook that cast the skeleton to ElementSpaceSkeleton and call its
 * matching handler. heartbeat and getVersion fill in only invoke, which handles a request with a
 * reply. getLabels and sendNewLabels fill in only notify, which has no reply, and the other hook
 * of each stays empty. Nested per-method classes hold argument name arrays and ID constants, and a
 * name's position in its array is the index the stub and skeleton use. Methods lists the entries
 * by id, and getMethodInfo adds a lookup by name.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.ISkeletonObject;
import com.ixvovex.armi.MethodInfo;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;

import java.util.HashMap;
import java.util.Map;

public final class ElementSpaceIds 
{
	public final static class Method 
	{
		public final static class Info 
		{
			/**
			 * The id 0 must equal this entry's index in Methods, because getMethodInfo(int)
			 * indexes that array directly.
			 */
			public final static MethodInfo heartbeat  = new MethodInfo (0,"heartbeat") 
			{
				public void notify(ISkeletonObject skel, IPacketExtractor pe) { }
				// The cast throws ClassCastException if the skeleton passed in is not an
				// ElementSpaceSkeleton.
				public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi)
					throws UserException, TimeOutException
				{
					((ElementSpaceSkeleton)skel).heartbeatInvoke(pe,pi);
				}
			};
			public final static MethodInfo getVersion  = new MethodInfo (1,"getVersion") 
			{
				public void notify(ISkeletonObject skel, IPacketExtractor pe) { }
				public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi)
					throws UserException, TimeOutException
				{
					((ElementSpaceSkeleton)skel).getVersionInvoke(pe,pi);
				}
			};
			public final static MethodInfo getLabels  = new MethodInfo (2,"getLabels") 
			{
				public void notify(ISkeletonObject skel, IPacketExtractor pe) 
				{
					((ElementSpaceSkeleton)skel).getLabelsNotify(pe);
				}
				// Left empty because getLabels is handled through notify only.
				public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi)
					throws UserException, TimeOutException
				{
				}
			};
			public final static MethodInfo sendNewLabels  = new MethodInfo (3,"sendNewLabels") 
			{
				public void notify(ISkeletonObject skel, IPacketExtractor pe) 
				{
					((ElementSpaceSkeleton)skel).sendNewLabelsNotify(pe);
				}
				public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi)
					throws UserException, TimeOutException
				{
				}
			};
		}
		public final static class heartbeat 
		{
			public final static class InArg
			{
				/**
				 * An empty array, since heartbeat takes no arguments, yet both sides still enter
				 * the scope with it.
				 */
				public final static String[] Names  = {
				};
				public final static class ID {
				}
			}
			public final static class OutArg
			{
				public final static String[] Names  = {
				};
				public final static class ID {
				}
			}
		}
		public final static class getVersion 
		{
			public final static class InArg
			{
				public final static String[] Names  = {
				};
				public final static class ID {
				}
			}
			public final static class OutArg
			{
				/**
				 * A name's position is its index, so returnValue is 0, matching ID.returnValue and
				 * the insertString(0, ...) call.
				 */
				public final static String[] Names  = {
				"returnValue",				};
				public final static class ID {
		public final static int		returnValue=0;
				}
			}
		}
		public final static class getLabels 
		{
			public final static class InArg
			{
				public final static String[] Names  = {
				"requestNr",				};
				public final static class ID {
		public final static int		requestNr=0;
				}
			}
			public final static class OutArg
			{
				public final static String[] Names  = {
				};
				public final static class ID {
				}
			}
		}
		public final static class sendNewLabels 
		{
			public final static class InArg
			{
				/**
				 * requestNr is at 0 and labels at 1. The stub's insert calls and the skeleton's
				 * extract calls use these same positions.
				 */
				public final static String[] Names  = {
				"requestNr",				"labels",				};
				public final static class ID {
		public final static int		requestNr=0;
		public final static int		labels=1;
				}
			}
			public final static class OutArg
			{
				public final static String[] Names  = {
				};
				public final static class ID {
				}
			}
		}
	}
	/**
	 * The order must follow the ids 0 to 3, because lookups by id index this array.
	 */
	public final static MethodInfo[] Methods = {
		    Method.Info.heartbeat,
		    Method.Info.getVersion,
		    Method.Info.getLabels,
		    Method.Info.sendNewLabels,
	};
	/**
	 * Null until the first lookup by name builds it.
	 */
	private static Map<String,MethodInfo> mapName2MethodInfo;
 	/**
 	 * synchronized, so threads making the first call cannot build the map at the same time. An
 	 * unknown name returns null.
 	 */
 	public final static synchronized MethodInfo getMethodInfo(String methodName)
	{
		if (mapName2MethodInfo==null)
		{
			mapName2MethodInfo = new HashMap<String,MethodInfo>();
			for (int i=0; i<Methods.length; i++)
			{
				MethodInfo m = Methods[i];
				mapName2MethodInfo.put(m.getName(),m);
			}
		}
		return mapName2MethodInfo.get(methodName);
	}
}
