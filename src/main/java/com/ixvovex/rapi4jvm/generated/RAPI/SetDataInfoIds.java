package com.ixvovex.rapi4jvm.generated.RAPI;

/**
 *  Field names and ids of the SetDataInfo record.
 */
public final class SetDataInfoIds
{
    public static final class Field
    {
        /**
         * Each ID below equals that field's position in Names, so the two must change together.
         */
        public static final String Names[] = { "ParentSet", "ReadOnly" };

        public static final class ID
        {
            public static final int ParentSet = 0;

            public static final int ReadOnly = 1;

        }
    }
}
