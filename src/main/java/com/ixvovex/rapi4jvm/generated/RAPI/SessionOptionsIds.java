/*
 * Fixes the SessionOptions field positions, IxvovexCommandline at 0 and MaxTransmitSize at 1, and
 * the names used for its packet scope.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

public final class SessionOptionsIds 
{
	public static final class Field
	{
		public static final class ID { public static final int IxvovexCommandline = 0; public static final int MaxTransmitSize = 1; };
		public static final String[] Names = new String[] {"IxvovexCommandline","MaxTransmitSize",};
	}
}
