package com.ixvovex.armi;

import org.json.JSONObject;

/**
 * String helpers of the generated code.
 */
public final class StringUtils
{
    private StringUtils()
    {
    }

    /**
     * The string as a quoted JSON literal; null gives null.
     */
    public static String escapeStringToJson(String value)
    {
        return value == null ? "null" : JSONObject.quote(value);
    }
}
