package com.ixvovex.rapi4jvm.generated.RAPI;

import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.ISkeletonObject;
import com.ixvovex.armi.MethodInfo;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;

import java.util.HashMap;
import java.util.Map;

/**
 * Method ids, argument-name tables and dispatch entries for SessionCallback, shared by its
 * skeleton and its stub.
 */
public final class SessionCallbackIds
{

	public final static class Method		// No constructor for final class Method
	{

		public final static class Info // Method Info definitions  static class SessionCallback
		{

			/**
			 * The number given to each MethodInfo must equal its position in Methods, because
			 * skeletons look methods up by that index. Two-way methods act in invoke and leave
			 * notify empty.
			 */
			public final static MethodInfo heartbeat	= new MethodInfo(0, "heartbeat")
			{


				@Override
				public void notify(ISkeletonObject skel, IPacketExtractor pe)
				{
				}


				@Override
				public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException
				{
					((SessionCallbackSkeleton)skel).heartbeatInvoke(pe,pi);
				}

			};

			public final static MethodInfo getVersion	= new MethodInfo(1, "getVersion")
			{


				@Override
				public void notify(ISkeletonObject skel, IPacketExtractor pe)
				{
				}


				@Override
				public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException
				{
					((SessionCallbackSkeleton)skel).getVersionInvoke(pe,pi);
				}

			};

			/**
			 * onStatusMessage is one-way. Only notify dispatches it and invoke does nothing, which
			 * matches the stub's send with no reply handler.
			 */
			public final static MethodInfo onStatusMessage	= new MethodInfo(2, "onStatusMessage")
			{


				@Override
				public void notify(ISkeletonObject skel, IPacketExtractor pe)
				{
					((SessionCallbackSkeleton)skel).onStatusMessageNotify(pe);
				}


				@Override
				public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException
				{
				}

			};

			public final static MethodInfo serverShutdown	= new MethodInfo(3, "serverShutdown")
			{


				@Override
				public void notify(ISkeletonObject skel, IPacketExtractor pe)
				{
				}


				@Override
				public void invoke(ISkeletonObject skel, IPacketExtractor pe, IPacketInserter pi) throws UserException, TimeOutException
				{
					((SessionCallbackSkeleton)skel).serverShutdownInvoke(pe,pi);
				}

			};

		}


		public final static class heartbeat	// No constructor for final class Method.heartbeat
		{

			public final static class InArg	// No constructor for final class Method.heartbeat.InArg
			{

				/**
				 * Names lists the argument names in position order. An empty array means nothing
				 * is passed in that direction.
				 */
				public final static String[] Names = { };

				public final static class ID	// No constructor for final class Method.heartbeat.InArg.ID
				{

				}

			}


			public final static class OutArg	// No constructor for final class Method.heartbeat.OutArg
			{

				public final static String[] Names = { };

				public final static class ID	// No constructor for final class Method.heartbeat.OutArg.ID
				{

				}

			}

		}


		public final static class getVersion	// No constructor for final class Method.getVersion
		{

			public final static class InArg	// No constructor for final class Method.getVersion.InArg
			{

				public final static String[] Names = { };

				public final static class ID	// No constructor for final class Method.getVersion.InArg.ID
				{

				}

			}


			public final static class OutArg	// No constructor for final class Method.getVersion.OutArg
			{

				public final static String[] Names = { "returnValue" };

				public final static class ID	// No constructor for final class Method.getVersion.OutArg.ID
				{

					/**
					 * Position of returnValue within the getVersion reply scope.
					 */
					public final static int returnValue = 0;

				}

			}

		}


		public final static class onStatusMessage	// No constructor for final class Method.onStatusMessage
		{

			public final static class InArg	// No constructor for final class Method.onStatusMessage.InArg
			{

				public final static String[] Names = { "status" };

				public final static class ID	// No constructor for final class Method.onStatusMessage.InArg.ID
				{

					/**
					 * status is at position 0 of the onStatusMessage request, the same as its
					 * index in Names.
					 */
					public final static int status = 0;

				}

			}


			public final static class OutArg	// No constructor for final class Method.onStatusMessage.OutArg
			{

				public final static String[] Names = { };

				public final static class ID	// No constructor for final class Method.onStatusMessage.OutArg.ID
				{

				}

			}

		}


		public final static class serverShutdown	// No constructor for final class Method.serverShutdown
		{

			public final static class InArg	// No constructor for final class Method.serverShutdown.InArg
			{

				public final static String[] Names = { };

				public final static class ID	// No constructor for final class Method.serverShutdown.InArg.ID
				{

				}

			}


			public final static class OutArg	// No constructor for final class Method.serverShutdown.OutArg
			{

				public final static String[] Names = { };

				public final static class ID	// No constructor for final class Method.serverShutdown.OutArg.ID
				{

				}

			}

		}

	}


	// Array of all available MethodInfos

	public static final MethodInfo Methods[]	= {
													Method.Info.heartbeat,
													Method.Info.getVersion,
													Method.Info.onStatusMessage,
													Method.Info.serverShutdown
												  };


	// Method that returns the MethodInfo associated to the given methodName.
	// The method returns null if the given methodName is not available.

	private static Map<String, MethodInfo> mapName2MethodInfo = null;

	/**
	 * The map is built on the first call and reused after that. An unknown name returns null. If
	 * two entries shared a name, the later one in Methods would win.
	 */
	public static final synchronized MethodInfo getMethodInfo(String methodName) {

		if (mapName2MethodInfo == null) {

			mapName2MethodInfo = new HashMap<>();

			// Ids run in array order, heartbeat 0 through serverShutdown 3, so lookup by name and
			// lookup by index give the same entry.
			for (int i = 0; i < Methods.length; i++) {

				MethodInfo m = Methods[i];

				mapName2MethodInfo.put(m.getName(), m);
			}

		}

		return mapName2MethodInfo.get(methodName);
	}

}
