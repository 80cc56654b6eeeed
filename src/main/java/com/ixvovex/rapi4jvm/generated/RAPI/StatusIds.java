package com.ixvovex.rapi4jvm.generated.RAPI;

/**
 *  Field names and ids of the Status record.
 */
public final class StatusIds
{
    public static final class Field
    {
        /**
         * The IDs below match positions in Names, which extractSelf and insertSelf use.
         */
        public static final String Names[] = { "flags", "messages" };

        public static final class ID
        {
            public static final int flags = 0;

            public static final int messages = 1;

        }
    }
}
