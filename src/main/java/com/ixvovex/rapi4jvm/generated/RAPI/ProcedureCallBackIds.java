/*
 * Shared table describing the four methods of the procedure callback interface for both sides of a
 * call. Each MethodInfo routes a received call to ProcedureCallBackSkeleton. heartbeat and
 * getVersion are request/reply and dispatch through invoke, while onProcedureFinished and
 * onProcedureCancelled are notifications and dispatch through notify. The nested per-method
 * classes give the argument name lists that stubs and skeletons pass to enterScope, with ID
 * constants equal to each name's position. Methods lists the entries by id, and getMethodInfo
 * looks them up by name.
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

// These descriptions are global and shared by the client and the server side of the module
public final class ProcedureCallBackIds
{
	public static final class Method
	{
		public static final class Info
		{
			public static final MethodInfo heartbeat = new MethodInfo( 0, "heartbeat" )
			{
				// Request/reply methods ignore one-way delivery; only invoke reaches the skeleton.
				public void notify( ISkeletonObject skel, IPacketExtractor pe )
				{
					return;
				}
				public void invoke( ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi ) throws UserException, TimeOutException
				{
					((ProcedureCallBackSkeleton)skel).heartbeatInvoke( pe, pi );
				}
			};
			public static final MethodInfo getVersion = new MethodInfo( 1, "getVersion" )
			{
				public void notify( ISkeletonObject skel, IPacketExtractor pe )
				{
					return;
				}
				public void invoke( ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi ) throws UserException, TimeOutException
				{
					((ProcedureCallBackSkeleton)skel).getVersionInvoke( pe, pi );
				}
			};
			/**
			 * Notification: notify forwards to the skeleton and invoke does nothing, matching the
			 * stub that sends this call with execute_async and no handler.
			 */
			public static final MethodInfo onProcedureFinished = new MethodInfo( 2, "onProcedureFinished" )
			{
				public void notify( ISkeletonObject skel, IPacketExtractor pe )
				{
					((ProcedureCallBackSkeleton)skel).onProcedureFinishedNotify( pe );
				}
				public void invoke( ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi ) throws UserException, TimeOutException
				{
					// This method is notification only
				}
			};
			public static final MethodInfo onProcedureCancelled = new MethodInfo( 3, "onProcedureCancelled" )
			{
				public void notify( ISkeletonObject skel, IPacketExtractor pe )
				{
					((ProcedureCallBackSkeleton)skel).onProcedureCancelledNotify( pe );
				}
				public void invoke( ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi ) throws UserException, TimeOutException
				{
					// This method is notification only
				}
			};
		}
		public static final class heartbeat
		{
			public static final class InArg
			{
				public static final class ID
				{
				}
				/**
				 * Empty lists still bracket an argument-less call in a scope on both ends.
				 */
				public static final String[] Names = {
				};
				
			}
			public static final class OutArg
			{
				public static final class ID
				{
				}
				public static final String[] Names = {
				};
				
			}
		}
		public static final class getVersion
		{
			public static final class InArg
			{
				public static final class ID
				{
				}
				public static final String[] Names = {
				};
				
			}
			public static final class OutArg
			{
				public static final class ID
				{
					public static final int returnValue = 0;
				}
				public static final String[] Names = {
					"returnValue",
				};
				
			}
		}
		public static final class onProcedureFinished
		{
			public static final class InArg
			{
				public static final class ID
				{
					public static final int requestNr = 0;
					public static final int result = 1;
					/**
					 * Position 2 is where the stub inserts the Status record and where the
					 * skeleton extracts it.
					 */
					public static final int status = 2;
				}
				public static final String[] Names = {
					"requestNr",
					"result",
					"status",
				};
				
			}
			public static final class OutArg
			{
				public static final class ID
				{
				}
				public static final String[] Names = {
				};
				
			}
		}
		public static final class onProcedureCancelled
		{
			public static final class InArg
			{
				public static final class ID
				{
					public static final int requestNr = 0;
				}
				public static final String[] Names = {
					"requestNr",
				};
				
			}
			public static final class OutArg
			{
				public static final class ID
				{
				}
				public static final String[] Names = {
				};
				
			}
		}
	}
	/**
	 * ProcedureCallBackSkeleton.getMethodInfo(int) indexes this array directly, so each entry must
	 * sit at the number given to its MethodInfo: heartbeat 0, getVersion 1, onProcedureFinished 2,
	 * onProcedureCancelled 3.
	 */
	public static final MethodInfo[] Methods = {
		Method.Info.heartbeat,
		Method.Info.getVersion,
		Method.Info.onProcedureFinished,
		Method.Info.onProcedureCancelled,
	};
	private static Map<String, MethodInfo> mapName2MethodInfo;
		/**
		 * Builds the name map lazily on the first call, under the class lock so concurrent first
		 * calls cannot race. An unknown name returns null from HashMap.get; for example "close"
		 * gives null because it is not one of these four names.
		 */
		public static final synchronized MethodInfo getMethodInfo(String methodName)
	{
		if( mapName2MethodInfo == null )
		{
			mapName2MethodInfo = new HashMap<String, MethodInfo>();
			for( int i = 0; i < Methods.length; ++i )
			{
				MethodInfo m = Methods[i];
				mapName2MethodInfo.put( m.getName(), m );
			}
		}
		return mapName2MethodInfo.get( methodName );
	}
}
