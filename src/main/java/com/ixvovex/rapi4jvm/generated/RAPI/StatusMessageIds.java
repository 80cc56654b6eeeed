package com.ixvovex.rapi4jvm.generated.RAPI;

/**
 *  Field names and ids of the StatusMessage record.
 */
public final class StatusMessageIds
{
    public static final class Field
    {
        /**
         * Each ID below equals its position in Names; change both together.
         */
        public static final String Names[] = { "code", "message" };

        public static final class ID
        {
            public static final int code = 0;

            public static final int message = 1;

        }
    }
}
