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
 * Wire descriptors for the Data interface. Each method has a MethodInfo that routes an incoming
 * packet to a DataSkeleton. Each method also has tables giving the name and position of every in
 * and out argument.
 */
public final class DataIds
{
	/**
	 * Holds the descriptors in Info and one class per method. Each method class has the same name
	 * as its descriptor and lists that method's arguments.
	 */
	public static final class Method
	{
		/**
		 * The number given to each MethodInfo equals that descriptor's index in Methods, from 0
		 * for heartbeat to 20 for close. A new method needs the next number and a slot at the end
		 * of that array.
		 */
		public static final class Info
		{
			/**
			 * Every descriptor either forwards in invoke and ignores notify, or forwards in notify
			 * and leaves invoke empty. Each casts skel to DataSkeleton, so any other skeleton
			 * fails with ClassCastException.
			 */
			public static final MethodInfo
			heartbeat = new MethodInfo(0, "heartbeat")
			{
				/* We skip over any notify arguments */
				public void notify(ISkeletonObject skel, IPacketExtractor pe) {}
		
				// heartbeat has no arguments in either direction, yet the empty pe and pi still
				// reach the skeleton.
				public void invoke(
							  ISkeletonObject skel
							, IPacketExtractor pe
							, IPacketInserter pi)
							throws UserException, TimeOutException
				{
				((DataSkeleton)skel).heartbeatInvoke(pe, pi);
				}
			};/*end anonymous out-of-line class
			  specialization*/
			  
			public static final MethodInfo
			getVersion = new MethodInfo(1, "getVersion")
			{
				/* We skip over any notify arguments */
				public void notify(ISkeletonObject skel, IPacketExtractor pe) {}
		
				// getVersion reads nothing from pe and writes a single returnValue through pi.
				public void invoke(
							  ISkeletonObject skel
							, IPacketExtractor pe
							, IPacketInserter pi)
							throws UserException, TimeOutException
				{
				((DataSkeleton)skel).getVersionInvoke(pe, pi);
				}
			};/*end anonymous out-of-line class
			  specialization*/
			  
			public static final MethodInfo
			initData = new MethodInfo(2, "initData")
			{
				/* We skip over any notify arguments */
				public void notify(ISkeletonObject skel, IPacketExtractor pe) {}
		
				// Arguments arrive at the positions in initData.InArg.ID, and results go out at
				// the positions in initData.OutArg.ID.
				public void invoke(
							  ISkeletonObject skel
							, IPacketExtractor pe
							, IPacketInserter pi)
							throws UserException, TimeOutException
				{
				((DataSkeleton)skel).initDataInvoke(pe, pi);
				}
			};/*end anonymous out-of-line class
			  specialization*/
			  
			public static final MethodInfo
			initSetData = new MethodInfo(3, "initSetData")
			{
				/* We skip over any notify arguments */
				public void notify(ISkeletonObject skel, IPacketExtractor pe) {}
		
				// Same argument layout as initData, but dispatched to its own skeleton method.
				public void invoke(
							  ISkeletonObject skel
							, IPacketExtractor pe
							, IPacketInserter pi)
							throws UserException, TimeOutException
				{
				((DataSkeleton)skel).initSetDataInvoke(pe, pi);
				}
			};/*end anonymous out-of-line class
			  specialization*/
			  
			public static final MethodInfo
			initScalar = new MethodInfo(4, "initScalar")
			{
				/* We skip over any notify arguments */
				public void notify(ISkeletonObject skel, IPacketExtractor pe) {}
		
				// initScalar sends and returns the same four arguments at the same positions.
				public void invoke(
							  ISkeletonObject skel
							, IPacketExtractor pe
							, IPacketInserter pi)
							throws UserException, TimeOutException
				{
				((DataSkeleton)skel).initScalarInvoke(pe, pi);
				}
			};/*end anonymous out-of-line class
			  specialization*/
			  
			public static final MethodInfo
			openIterator = new MethodInfo(5, "openIterator")
			{
				/* We skip over any notify arguments */
				public void notify(ISkeletonObject skel, IPacketExtractor pe) {}
		
				// The reply lacks iteratorCallBack, so each shared argument sits one position
				// lower in OutArg than in InArg.
				public void invoke(
							  ISkeletonObject skel
							, IPacketExtractor pe
							, IPacketInserter pi)
							throws UserException, TimeOutException
				{
				((DataSkeleton)skel).openIteratorInvoke(pe, pi);
				}
			};/*end anonymous out-of-line class
			  specialization*/
			  
			public static final MethodInfo
			openFilteredIterator = new MethodInfo(6, "openFilteredIterator")
			{
				/* We skip over any notify arguments */
				public void notify(ISkeletonObject skel, IPacketExtractor pe) {}
		
				// The reply lacks iteratorCallBack and filter, so each shared argument sits two
				// positions lower in OutArg.
				public void invoke(
							  ISkeletonObject skel
							, IPacketExtractor pe
							, IPacketInserter pi)
							throws UserException, TimeOutException
				{
				((DataSkeleton)skel).openFilteredIteratorInvoke(pe, pi);
				}
			};/*end anonymous out-of-line class
			  specialization*/
			  
			public static final MethodInfo
			getCardinality = new MethodInfo(7, "getCardinality")
			{
				/* We skip over any notify arguments */
				public void notify(ISkeletonObject skel, IPacketExtractor pe) {}
		
				// status travels both ways at position 0, and returnValue follows it in the reply.
				public void invoke(
							  ISkeletonObject skel
							, IPacketExtractor pe
							, IPacketInserter pi)
							throws UserException, TimeOutException
				{
				((DataSkeleton)skel).getCardinalityInvoke(pe, pi);
				}
			};/*end anonymous out-of-line class
			  specialization*/
			  
			public static final MethodInfo
			empty = new MethodInfo(8, "empty")
			{
				/* We skip over any notify arguments */
				public void notify(ISkeletonObject skel, IPacketExtractor pe) {}
		
				// empty returns status only and has no returnValue.
				public void invoke(
							  ISkeletonObject skel
							, IPacketExtractor pe
							, IPacketInserter pi)
							throws UserException, TimeOutException
				{
				((DataSkeleton)skel).emptyInvoke(pe, pi);
				}
			};/*end anonymous out-of-line class
			  specialization*/
			  
			public static final MethodInfo
			getSetData = new MethodInfo(9, "getSetData")
			{
				/* We process any notify arguments */
				public void notify(ISkeletonObject skel, IPacketExtractor pe)
				{
				((DataSkeleton)skel).getSetDataNotify(pe);
				}
		
				// getSetData does its work in notify, and invoke is left empty. Its OutArg table
				// is empty to match, since nothing is written back.
				public void invoke(
							  ISkeletonObject skel
							, IPacketExtractor pe
							, IPacketInserter pi)
							throws UserException, TimeOutException
				{
				/*Notify-only method: nothing to invoke*/
				}
			};/*end anonymous out-of-line class
			  specialization*/
			  
			public static final MethodInfo
			getRange = new MethodInfo(10, "getRange")
			{
				/* We skip over any notify arguments */
				public void notify(ISkeletonObject skel, IPacketExtractor pe) {}
		
				// Same argument layout as getCardinality.
				public void invoke(
							  ISkeletonObject skel
							, IPacketExtractor pe
							, IPacketInserter pi)
							throws UserException, TimeOutException
				{
				((DataSkeleton)skel).getRangeInvoke(pe, pi);
				}
			};/*end anonymous out-of-line class
			  specialization*/
			  
			public static final MethodInfo
			find = new MethodInfo(11, "find")
			{
				/* We skip over any notify arguments */
				public void notify(ISkeletonObject skel, IPacketExtractor pe) {}
		
				// tuple is sent but not returned, so val and status each move down one position in
				// the reply.
				public void invoke(
							  ISkeletonObject skel
							, IPacketExtractor pe
							, IPacketInserter pi)
							throws UserException, TimeOutException
				{
				((DataSkeleton)skel).findInvoke(pe, pi);
				}
			};/*end anonymous out-of-line class
			  specialization*/
			  
			public static final MethodInfo
			setScalarValue = new MethodInfo(12, "setScalarValue")
			{
				/* We skip over any notify arguments */
				public void notify(ISkeletonObject skel, IPacketExtractor pe) {}
		
				// val is sent but not returned, so status is at 1 in InArg and at 0 in OutArg.
				public void invoke(
							  ISkeletonObject skel
							, IPacketExtractor pe
							, IPacketInserter pi)
							throws UserException, TimeOutException
				{
				((DataSkeleton)skel).setScalarValueInvoke(pe, pi);
				}
			};/*end anonymous out-of-line class
			  specialization*/
			  
			public static final MethodInfo
			flushDoubles = new MethodInfo(13, "flushDoubles")
			{
				/* We process any notify arguments */
				public void notify(ISkeletonObject skel, IPacketExtractor pe)
				{
				((DataSkeleton)skel).flushDoublesNotify(pe);
				}
		
				// flushDoubles works only through notify, and its OutArg table is empty.
				public void invoke(
							  ISkeletonObject skel
							, IPacketExtractor pe
							, IPacketInserter pi)
							throws UserException, TimeOutException
				{
				/*Notify-only method: nothing to invoke*/
				}
			};/*end anonymous out-of-line class
			  specialization*/
			  
			public static final MethodInfo
			flushInts = new MethodInfo(14, "flushInts")
			{
				/* We process any notify arguments */
				public void notify(ISkeletonObject skel, IPacketExtractor pe)
				{
				((DataSkeleton)skel).flushIntsNotify(pe);
				}
		
				// flushInts works only through notify, and its OutArg table is empty.
				public void invoke(
							  ISkeletonObject skel
							, IPacketExtractor pe
							, IPacketInserter pi)
							throws UserException, TimeOutException
				{
				/*Notify-only method: nothing to invoke*/
				}
			};/*end anonymous out-of-line class
			  specialization*/
			  
			public static final MethodInfo
			flushBools = new MethodInfo(15, "flushBools")
			{
				/* We process any notify arguments */
				public void notify(ISkeletonObject skel, IPacketExtractor pe)
				{
				((DataSkeleton)skel).flushBoolsNotify(pe);
				}
		
				// flushBools works only through notify, and its OutArg table is empty.
				public void invoke(
							  ISkeletonObject skel
							, IPacketExtractor pe
							, IPacketInserter pi)
							throws UserException, TimeOutException
				{
				/*Notify-only method: nothing to invoke*/
				}
			};/*end anonymous out-of-line class
			  specialization*/
			  
			public static final MethodInfo
			flushStrings = new MethodInfo(16, "flushStrings")
			{
				/* We process any notify arguments */
				public void notify(ISkeletonObject skel, IPacketExtractor pe)
				{
				((DataSkeleton)skel).flushStringsNotify(pe);
				}
		
				// flushStrings works only through notify, and its OutArg table is empty.
				public void invoke(
							  ISkeletonObject skel
							, IPacketExtractor pe
							, IPacketInserter pi)
							throws UserException, TimeOutException
				{
				/*Notify-only method: nothing to invoke*/
				}
			};/*end anonymous out-of-line class
			  specialization*/
			  
			public static final MethodInfo
			flushInserts = new MethodInfo(17, "flushInserts")
			{
				/* We process any notify arguments */
				public void notify(ISkeletonObject skel, IPacketExtractor pe)
				{
				((DataSkeleton)skel).flushInsertsNotify(pe);
				}
		
				// flushInserts works only through notify, and its OutArg table is empty.
				public void invoke(
							  ISkeletonObject skel
							, IPacketExtractor pe
							, IPacketInserter pi)
							throws UserException, TimeOutException
				{
				/*Notify-only method: nothing to invoke*/
				}
			};/*end anonymous out-of-line class
			  specialization*/
			  
			public static final MethodInfo
			flushDeletes = new MethodInfo(18, "flushDeletes")
			{
				/* We process any notify arguments */
				public void notify(ISkeletonObject skel, IPacketExtractor pe)
				{
				((DataSkeleton)skel).flushDeletesNotify(pe);
				}
		
				// flushDeletes works only through notify, and its OutArg table is empty.
				public void invoke(
							  ISkeletonObject skel
							, IPacketExtractor pe
							, IPacketInserter pi)
							throws UserException, TimeOutException
				{
				/*Notify-only method: nothing to invoke*/
				}
			};/*end anonymous out-of-line class
			  specialization*/
			  
			public static final MethodInfo
			openDataView = new MethodInfo(19, "openDataView")
			{
				/* We skip over any notify arguments */
				public void notify(ISkeletonObject skel, IPacketExtractor pe) {}
		
				// filter and idCallBack are sent but not returned, so status goes from position 2
				// to 0.
				public void invoke(
							  ISkeletonObject skel
							, IPacketExtractor pe
							, IPacketInserter pi)
							throws UserException, TimeOutException
				{
				((DataSkeleton)skel).openDataViewInvoke(pe, pi);
				}
			};/*end anonymous out-of-line class
			  specialization*/
			  
			public static final MethodInfo
			close = new MethodInfo(20, "close")
			{
				/* We process any notify arguments */
				public void notify(ISkeletonObject skel, IPacketExtractor pe)
				{
				((DataSkeleton)skel).closeNotify(pe);
				}
		
				// close has no arguments, so notify only passes pe to closeNotify and invoke does
				// nothing.
				public void invoke(
							  ISkeletonObject skel
							, IPacketExtractor pe
							, IPacketInserter pi)
							throws UserException, TimeOutException
				{
				/*Notify-only method: nothing to invoke*/
				}
			};/*end anonymous out-of-line class
			  specialization*/
			  
		}/*end class DataIds.Method.Info*/
		/**
		 * No arguments in either direction, so both Names arrays are empty.
		 */
		public static final class heartbeat
		{
			public static final class InArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[0];
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{

				}
			}


			public static final class OutArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[0];
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{

				}
			}


		}


		/**
		 * Takes nothing and returns a single returnValue.
		 */
		public static final class getVersion
		{
			public static final class InArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[0];
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{

				}
			}


			/**
			 * returnValue is last in every OutArg that has one, so here it sits at 0.
			 */
			public static final class OutArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "returnValue"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					public static final int returnValue = 0;
				}
			}


		}


		/**
		 * For every InArg and OutArg, Names[i] is the name of the argument whose ID constant is i.
		 * Keep them in step when adding or reordering.
		 */
		public static final class initData
		{
			public static final class InArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "idCallBack"   ,"status"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					/**
					 * This position applies to the incoming packet only. The reply has its own
					 * numbering.
					 */
					public static final int idCallBack = 0;
					public static final int status     = 1;
				}
			}


			public static final class OutArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "status"       ,"returnValue"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					/**
					 * status moves from 1 to 0 in the reply because idCallBack is not returned.
					 */
					public static final int status      = 0;
					public static final int returnValue = 1;
				}
			}


		}


		/**
		 * Identical layout to initData in both directions.
		 */
		public static final class initSetData
		{
			public static final class InArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "idCallBack"   ,"status"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					public static final int idCallBack = 0;
					public static final int status     = 1;
				}
			}


			public static final class OutArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "status"       ,"returnValue"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					public static final int status      = 0;
					public static final int returnValue = 1;
				}
			}


		}


		/**
		 * This is the only method whose in and out lists match exactly, with four arguments and no
		 * returnValue.
		 */
		public static final class initScalar
		{
			public static final class InArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "defvalue"     ,"val"          ,"readOnly"     ,"status"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					public static final int defvalue = 0;
					public static final int val      = 1;
					public static final int readOnly = 2;
					public static final int status   = 3;
				}
			}


			public static final class OutArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "defvalue"     ,"val"          ,"readOnly"     ,"status"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					public static final int defvalue = 0;
					public static final int val      = 1;
					public static final int readOnly = 2;
					public static final int status   = 3;
				}
			}


		}


		/**
		 * Of the four incoming arguments, all except iteratorCallBack come back, and returnValue
		 * is appended after them.
		 */
		public static final class openIterator
		{
			public static final class InArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "iteratorCallBack","blocksize"    ,"dataversion"  ,"status"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					public static final int iteratorCallBack = 0;
					public static final int blocksize        = 1;
					public static final int dataversion      = 2;
					public static final int status           = 3;
				}
			}


			public static final class OutArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "blocksize"    ,"dataversion"  ,"status"       ,"returnValue"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					/**
					 * Each value is one less than in InArg. For example, blocksize goes from 1 to
					 * 0 and status from 3 to 2.
					 */
					public static final int blocksize   = 0;
					public static final int dataversion = 1;
					public static final int status      = 2;
					public static final int returnValue = 3;
				}
			}


		}


		/**
		 * Same as openIterator with filter inserted at position 1.
		 */
		public static final class openFilteredIterator
		{
			public static final class InArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "iteratorCallBack","filter"       ,"blocksize"    ,"dataversion"  
				 ,"status"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					public static final int iteratorCallBack = 0;
					public static final int filter           = 1;
					public static final int blocksize        = 2;
					public static final int dataversion      = 3;
					public static final int status           = 4;
				}
			}


			public static final class OutArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "blocksize"    ,"dataversion"  ,"status"       ,"returnValue"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					/**
					 * Each value is two less than in InArg. For example, blocksize goes from 2 to
					 * 0 and status from 4 to 2.
					 */
					public static final int blocksize   = 0;
					public static final int dataversion = 1;
					public static final int status      = 2;
					public static final int returnValue = 3;
				}
			}


		}


		/**
		 * status only in, status then returnValue out.
		 */
		public static final class getCardinality
		{
			public static final class InArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "status"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					public static final int status = 0;
				}
			}


			public static final class OutArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "status"       ,"returnValue"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					public static final int status      = 0;
					public static final int returnValue = 1;
				}
			}


		}


		/**
		 * status in and status out, with no returnValue.
		 */
		public static final class empty
		{
			public static final class InArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "status"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					public static final int status = 0;
				}
			}


			public static final class OutArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "status"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					public static final int status = 0;
				}
			}


		}


		/**
		 * requestNr is the only input, and there is no output because the method is notify-only.
		 */
		public static final class getSetData
		{
			public static final class InArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "requestNr"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					public static final int requestNr = 0;
				}
			}


			public static final class OutArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[0];
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{

				}
			}


		}


		/**
		 * Same layout as getCardinality: status only in, status then returnValue out.
		 */
		public static final class getRange
		{
			public static final class InArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "status"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					public static final int status = 0;
				}
			}


			public static final class OutArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "status"       ,"returnValue"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					public static final int status      = 0;
					public static final int returnValue = 1;
				}
			}


		}


		/**
		 * tuple is input only, val and status go both ways, and returnValue is appended.
		 */
		public static final class find
		{
			public static final class InArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "tuple"        ,"val"          ,"status"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					public static final int tuple  = 0;
					public static final int val    = 1;
					public static final int status = 2;
				}
			}


			public static final class OutArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "val"          ,"status"       ,"returnValue"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					/**
					 * val is 1 in InArg and 0 here, because tuple is not returned.
					 */
					public static final int val         = 0;
					public static final int status      = 1;
					public static final int returnValue = 2;
				}
			}


		}


		/**
		 * val is input only, and only status comes back.
		 */
		public static final class setScalarValue
		{
			public static final class InArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "val"          ,"status"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					public static final int val    = 0;
					public static final int status = 1;
				}
			}


			public static final class OutArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "status"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					public static final int status = 0;
				}
			}


		}


		/**
		 * flushDoubles, flushInts, flushBools and flushStrings all use requestNr, tuples and
		 * values at positions 0 to 2, with no outputs.
		 */
		public static final class flushDoubles
		{
			public static final class InArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "requestNr"    ,"tuples"       ,"values"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					public static final int requestNr = 0;
					public static final int tuples    = 1;
					public static final int values    = 2;
				}
			}


			public static final class OutArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[0];
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{

				}
			}


		}


		public static final class flushInts
		{
			public static final class InArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "requestNr"    ,"tuples"       ,"values"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					public static final int requestNr = 0;
					public static final int tuples    = 1;
					public static final int values    = 2;
				}
			}


			public static final class OutArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[0];
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{

				}
			}


		}


		public static final class flushBools
		{
			public static final class InArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "requestNr"    ,"tuples"       ,"values"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					public static final int requestNr = 0;
					public static final int tuples    = 1;
					public static final int values    = 2;
				}
			}


			public static final class OutArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[0];
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{

				}
			}


		}


		public static final class flushStrings
		{
			public static final class InArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "requestNr"    ,"tuples"       ,"values"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					public static final int requestNr = 0;
					public static final int tuples    = 1;
					public static final int values    = 2;
				}
			}


			public static final class OutArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[0];
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{

				}
			}


		}


		/**
		 * Uses elements in place of tuples and values, with clearFirst as a third input. There are
		 * no outputs.
		 */
		public static final class flushInserts
		{
			public static final class InArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "requestNr"    ,"elements"     ,"clearFirst"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					public static final int requestNr  = 0;
					public static final int elements  = 1;
					public static final int clearFirst = 2;
				}
			}


			public static final class OutArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[0];
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{

				}
			}


		}


		/**
		 * Same as flushInserts without clearFirst.
		 */
		public static final class flushDeletes
		{
			public static final class InArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "requestNr"    ,"elements"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					public static final int requestNr = 0;
					public static final int elements  = 1;
				}
			}


			public static final class OutArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[0];
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{

				}
			}


		}


		/**
		 * filter comes first here, unlike openFilteredIterator where it is at position 1.
		 */
		public static final class openDataView
		{
			public static final class InArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "filter"       ,"idCallBack"   ,"status"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					public static final int filter     = 0;
					public static final int idCallBack = 1;
					public static final int status     = 2;
				}
			}


			public static final class OutArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[] {
				  "status"       ,"returnValue"
				};
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{
					public static final int status      = 0;
					public static final int returnValue = 1;
				}
			}


		}


		/**
		 * No arguments either way, and the descriptor is notify-only.
		 */
		public static final class close
		{
			public static final class InArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[0];
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{

				}
			}


			public static final class OutArg
			{
				/* The scope names of the children. This allows access
				   to e.g.the name of the 6th argument without having
				   to resort to inserting the name in the code explicitly */
				public static final String [] Names = new String[0];
				
				/* The constant names for the identifiers. These could be
				   ordinals as well, but the names are more readable and
				   consume no more space in the code */
				public static final class ID
				{

				}
			}


		}


	}/*end class DataIds.Method*/


	/* This array contain all descriptors for all methods of this interface */
	public static final MethodInfo[] Methods =
	{
      Method.Info.heartbeat
	, Method.Info.getVersion
	, Method.Info.initData
	, Method.Info.initSetData
	, Method.Info.initScalar
	, Method.Info.openIterator
	, Method.Info.openFilteredIterator
	, Method.Info.getCardinality
	, Method.Info.empty
	, Method.Info.getSetData
	, Method.Info.getRange
	, Method.Info.find
	, Method.Info.setScalarValue
	, Method.Info.flushDoubles
	, Method.Info.flushInts
	, Method.Info.flushBools
	, Method.Info.flushStrings
	, Method.Info.flushInserts
	, Method.Info.flushDeletes
	, Method.Info.openDataView
	, Method.Info.close
	};
    /**
     * Null until the first getMethodInfo call. After that it holds one entry per element of
     * Methods.
     */
    private static Map<String, MethodInfo> mapName2MethodInfo;
    
    /** This method can be used to retrieve a MethodInfo object
     * by passing on the name of the method from an incoming packet.
     * @param methodName the name of the method
     * @return the matching MethodInfo, or null if the name is unknown
     */
    public static final synchronized MethodInfo getMethodInfo(String methodName)
    {
      // The map is built from Methods on the first lookup and reused for every later one.
      if(mapName2MethodInfo == null)
      {
        mapName2MethodInfo = new HashMap<String, MethodInfo>();
        for(int i=0;i < Methods.length;i++)
        {
          MethodInfo m = Methods[i];
          // Keyed by each descriptor's getName(). The names given to the constructors are all
          // distinct, so no entry overwrites another.
          mapName2MethodInfo.put(m.getName()
    		  , m);
        }
      }
      // A name with no descriptor yields null, so the result must be checked before dispatching.
      return mapName2MethodInfo.get(methodName);
    }

}/*end class DataIds*/
