/*
 * Names lists Valuerecord's wire field names in slot order; each ID constant gives its field's
 * position in that array.
 */
package com.ixvovex.rapi4jvm.generated.RAPI;

public final class ValuerecordIds
{
    public static final class Field
    {
        public static final String Names[] = { "type", "dval", "ival", "sval" };

        public static final class ID
        {
            public static final int type = 0;

            public static final int dval = 1;

            public static final int ival = 2;

            public static final int sval = 3;

        }
    }
}
