/*
 * Describes the nine remote Session operations for the armi dispatcher. Each operation gets a
 * MethodInfo whose invoke casts the skeleton to SessionSkeleton and calls the matching *Invoke
 * method. Each operation also gets a table of argument positions and names. The Methods array
 * holds the MethodInfo objects in id order and answers lookups by id, while getMethodInfo builds a
 * name-to-MethodInfo map on its first call and answers lookups by name. SessionSkeleton passes the
 * InArg and OutArg name arrays to enterScope and reads or writes each argument at the position its
 * ID constant gives. Arguments listed in both InArg and OutArg travel to the callee and back.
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

public final class SessionIds 
{
	/**
	 * Groups the dispatch entries in Info with one nested class per operation, and each of those
	 * holds the argument layout for the call and for the reply.
	 */
	public static final class Method
	{
		/**
		 * Every notify body here is empty, so a call delivered through notify has no effect and
		 * only invoke, which also receives a reply inserter, reaches the skeleton. Handing invoke
		 * a skeleton that is not a SessionSkeleton throws ClassCastException at the cast.
		 */
		public static final class Info
		{
			/**
			 * The number given to each MethodInfo matches its index in Methods, from 0 for
			 * heartbeat to 8 for close. SessionSkeleton.getMethodInfo(int) relies on that match.
			 */
			public static final MethodInfo heartbeat    = new MethodInfo(0,"heartbeat")
			                                            {
			                                              @Override public void notify( ISkeletonObject skel, IPacketExtractor pe ) {}
			                                              @Override public void invoke( ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi ) throws UserException,TimeOutException
			                                              {
			                                                ((SessionSkeleton)skel).heartbeatInvoke(pe,pi);
			                                              }
			                                            };
			public static final MethodInfo getVersion   = new MethodInfo(1,"getVersion")
			                                            {
			                                              @Override public void notify( ISkeletonObject skel, IPacketExtractor pe ) {}
			                                              @Override public void invoke( ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi ) throws UserException,TimeOutException
			                                              {
			                                                ((SessionSkeleton)skel).getVersionInvoke(pe,pi);
			                                              }
			                                            };
			public static final MethodInfo openProject  = new MethodInfo(2,"openProject")
			                                            {
			                                              @Override public void notify( ISkeletonObject skel, IPacketExtractor pe ) {}
			                                              @Override public void invoke( ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi ) throws UserException,TimeOutException
			                                              {
			                                                ((SessionSkeleton)skel).openProjectInvoke(pe,pi);
			                                              }
			                                            };
			public static final MethodInfo getData      = new MethodInfo(3,"getData")
			                                            {
			                                              @Override public void notify( ISkeletonObject skel, IPacketExtractor pe ) {}
			                                              @Override public void invoke( ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi ) throws UserException,TimeOutException
			                                              {
			                                                ((SessionSkeleton)skel).getDataInvoke(pe,pi);
			                                              }
			                                            };
			public static final MethodInfo getProcedure = new MethodInfo(4,"getProcedure")
			                                            {
			                                              @Override public void notify( ISkeletonObject skel, IPacketExtractor pe ) {}
			                                              @Override public void invoke( ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi ) throws UserException,TimeOutException
			                                              {
			                                                ((SessionSkeleton)skel).getProcedureInvoke(pe,pi);
			                                              }
			                                            };
			public static final MethodInfo getElementSpace = new MethodInfo(5,"getElementSpace")
			                                            {
			                                              @Override public void notify( ISkeletonObject skel, IPacketExtractor pe ) {}
			                                              @Override public void invoke( ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi ) throws UserException,TimeOutException
			                                              {
			                                                ((SessionSkeleton)skel).getElementSpaceInvoke(pe,pi);
			                                              }
			                                            };
			public static final MethodInfo getChanged   = new MethodInfo(6,"getChanged")
			                                            {
			                                              @Override public void notify( ISkeletonObject skel, IPacketExtractor pe ) {}
			                                              @Override public void invoke( ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi ) throws UserException,TimeOutException
			                                              {
			                                                ((SessionSkeleton)skel).getChangedInvoke(pe,pi);
			                                              }
			                                            };
			public static final MethodInfo closeAllData = new MethodInfo(7,"closeAllData")
			                                            {
			                                              @Override public void notify( ISkeletonObject skel, IPacketExtractor pe ) {}
			                                              @Override public void invoke( ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi ) throws UserException,TimeOutException
			                                              {
			                                                ((SessionSkeleton)skel).closeAllDataInvoke(pe,pi);
			                                              }
			                                            };
			/**
			 * Id 8 is the last entry, so valid ids run from 0 to 8 and Methods has nine elements.
			 */
			public static final MethodInfo close        = new MethodInfo(8,"close")
			                                            {
			                                              @Override public void notify( ISkeletonObject skel, IPacketExtractor pe ) {}
			                                              @Override public void invoke( ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi ) throws UserException,TimeOutException
			                                              {
			                                                ((SessionSkeleton)skel).closeInvoke(pe,pi);
			                                              }
			                                            };
		}
		/**
		 * Heartbeat has empty name arrays on both sides, so its scopes carry no fields.
		 */
		public static final class heartbeat
		{
			public static final class InArg 
			{
				public static final class ID { };
				public static final String[] Names = new String[0];
			}
			public static final class OutArg 
			{
				public static final class ID { };
				public static final String[] Names = new String[0];
			}
		}
		public static final class getVersion
		{
			public static final class InArg 
			{
				public static final class ID { };
				public static final String[] Names = new String[0];
			}
			public static final class OutArg 
			{
				/**
				 * The reply's only field is the returned version string, at position 0.
				 */
				public static final class ID { public static final int returnValue = 0; };
				public static final String[] Names = {"returnValue",};
			}
		}
		public static final class openProject
		{
			public static final class InArg 
			{
				/**
				 * Positions restart at 0 in OutArg, so status is read from position 2 but written
				 * back at position 0. projectName and options travel only to the callee.
				 */
				public static final class ID { public static final int projectName = 0; public static final int options = 1; public static final int status = 2; };
				public static final String[] Names = {"projectName","options","status",};
			}
			public static final class OutArg 
			{
				public static final class ID { public static final int status = 0; };
				public static final String[] Names = {"status",};
			}
		}
		public static final class getData
		{
			public static final class InArg 
			{
				public static final class ID { public static final int Name = 0; public static final int type = 1; public static final int status = 2; };
				public static final String[] Names = {"Name","type","status",};
			}
			public static final class OutArg 
			{
				/**
				 * Name and type are echoed back at the positions they arrived at. The return value
				 * is added after them at 3, for example a getData reply of Name 0, type 1, status
				 * 2, returnValue 3.
				 */
				public static final class ID { public static final int Name = 0; public static final int type = 1; public static final int status = 2; public static final int returnValue = 3; };
				public static final String[] Names = {"Name","type","status","returnValue",};
			}
		}
		public static final class getProcedure
		{
			public static final class InArg 
			{
				public static final class ID { public static final int Name = 0; public static final int status = 1; };
				public static final String[] Names = {"Name","status",};
			}
			public static final class OutArg 
			{
				/**
				 * Same pattern as getData without type: Name and status return at 0 and 1, and the
				 * returned object goes at 2.
				 */
				public static final class ID { public static final int Name = 0; public static final int status = 1; public static final int returnValue = 2; };
				public static final String[] Names = {"Name","status","returnValue",};
			}
		}
		public static final class getElementSpace
		{
			public static final class InArg 
			{
				/**
				 * esCallBack is an object reference sent by the caller and is not returned. Only
				 * status and the returned element space come back.
				 */
				public static final class ID { public static final int elementSpaceName = 0; public static final int esCallBack = 1; public static final int status = 2; };
				public static final String[] Names = {"elementSpaceName","esCallBack","status",};
			}
			public static final class OutArg 
			{
				public static final class ID { public static final int status = 0; public static final int returnValue = 1; };
				public static final String[] Names = {"status","returnValue",};
			}
		}
		public static final class getChanged
		{
			public static final class InArg 
			{
				/**
				 * Input and output layouts are identical, so all three arguments are in/out and
				 * the callee may refill the change lists before they are sent back.
				 */
				public static final class ID { public static final int ChangedData = 0; public static final int ChangedElementSpaces = 1; public static final int status = 2; };
				public static final String[] Names = {"ChangedData","ChangedElementSpaces","status",};
			}
			public static final class OutArg 
			{
				public static final class ID { public static final int ChangedData = 0; public static final int ChangedElementSpaces = 1; public static final int status = 2; };
				public static final String[] Names = {"ChangedData","ChangedElementSpaces","status",};
			}
		}
		public static final class closeAllData
		{
			public static final class InArg 
			{
				/**
				 * closeAllData and close carry nothing but the in/out status record at position 0
				 * in each direction.
				 */
				public static final class ID { public static final int status = 0; };
				public static final String[] Names = {"status",};
			}
			public static final class OutArg 
			{
				public static final class ID { public static final int status = 0; };
				public static final String[] Names = {"status",};
			}
		}
		public static final class close
		{
			public static final class InArg 
			{
				public static final class ID { public static final int status = 0; };
				public static final String[] Names = {"status",};
			}
			public static final class OutArg 
			{
				public static final class ID { public static final int status = 0; };
				public static final String[] Names = {"status",};
			}
		}
	}	

/**
 * Index order is what makes getMethodInfo(int) work: Methods[3] must be the entry built with 3.
 * Reordering this array would change which operation an id dispatches to.
 */
public static final MethodInfo[] Methods = new MethodInfo[] { Method.Info.heartbeat
                                                             ,Method.Info.getVersion
                                                             ,Method.Info.openProject
                                                             ,Method.Info.getData
                                                             ,Method.Info.getProcedure
                                                             ,Method.Info.getElementSpace
                                                             ,Method.Info.getChanged
                                                             ,Method.Info.closeAllData
                                                             ,Method.Info.close
                                                            };
	/**
	 * Stays null until the first name lookup fills it, and after that it is only read.
	 */
	private static Map<String, MethodInfo> mapName2MethodInfo = null;
	/**
	 * Synchronized so the map is built once and no thread reads it half-filled. A name not in
	 * Methods, including a wrong-case one, returns null from HashMap.get. For example, "getData"
	 * yields the same object as Methods[3].
	 */
	public static final synchronized MethodInfo getMethodInfo( String methodName )
	{
		if( mapName2MethodInfo==null )
		{
			mapName2MethodInfo = new HashMap<String, MethodInfo>();
			// The nine names are distinct, so no put overwrites an earlier entry.
			for( int i=0; i<Methods.length; ++i )
			{
				MethodInfo m = Methods[i];
				mapName2MethodInfo.put( m.getName(), m );
			}
		}
		return mapName2MethodInfo.get( methodName );
	}
}
