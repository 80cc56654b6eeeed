/*
 * Writes call arguments and results into a JSON body, one key per slot index of the current scope.
 * Null references are stored as JSONObject.NULL so the key stays present. A record is written into
 * a fresh child object that is first attached to the scope, then stored in m_Next, and then filled
 * by the record's insertSelf calling back into this inserter. Objects are written as the integer
 * ids the object table assigns.
 */
package com.ixvovex.armi.jsonenc;

import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IObjectTable;
import com.ixvovex.armi.IPacketInserter;
import com.ixvovex.armi.IRecord;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes values into a packet body. A double that JSON can't hold (NaN, infinities) is written as
 * its text.
 */
class JsonPacketInserter extends JsonScopes implements IPacketInserter
{
    private final IObjectTable m_Objects;

    JsonPacketInserter(JSONObject body, IObjectTable objects)
    {
        super(body);
        m_Objects = objects;
    }

    private void put(int index, Object value)
    {
        // Storing NULL keeps the key, since put with a plain null would remove it. That lets the
        // extractor tell null from a missing value, for example null versus "" for strings.
        scope().put(key(index), value == null ? JSONObject.NULL : value);
    }

    static Object toJson(double value)
    {
        // org.json refuses non-finite numbers, so 1.5 stays a number while NaN becomes "NaN" and
        // negative infinity becomes "-Infinity".
        return Double.isFinite(value) ? (Object)value : Double.toString(value);
    }

    @Override
    public void insertInt(int index, int value)
    {
        put(index, value);
    }

    @Override
    public void insertBool(int index, boolean value)
    {
        put(index, value);
    }

    @Override
    public void insertDouble(int index, double value)
    {
        put(index, toJson(value));
    }

    @Override
    public void insertString(int index, String value)
    {
        put(index, value);
    }

    @Override
    public void insertIntSequence(int index, int[] values)
    {
        // A null array is stored as NULL, which the extractor reads back as an empty array rather
        // than null.
        put(index, values == null ? null : new JSONArray(values));
    }

    @Override
    public void insertBoolSequence(int index, boolean[] values)
    {
        put(index, values == null ? null : new JSONArray(values));
    }

    @Override
    public void insertDoubleSequence(int index, double[] values)
    {
        if (values == null)
        {
            put(index, null);
            return;
        }
        JSONArray array = new JSONArray();
        for (double value : values)
        {
            array.put(toJson(value));
        }
        put(index, array);
    }

    @Override
    public void insertStringSequence(int index, String[] values)
    {
        if (values == null)
        {
            put(index, null);
            return;
        }
        JSONArray array = new JSONArray();
        for (String value : values)
        {
            // Null elements become NULL so every position is kept and reads back as null.
            array.put(value == null ? JSONObject.NULL : value);
        }
        put(index, array);
    }

    @Override
    public void insertRecord(int index, IRecord record)
    {
        if (record == null)
        {
            put(index, null);
            return;
        }
        JSONObject child = new JSONObject();
        // The child is attached before it is filled; the body holds the child itself, so the
        // fields written afterwards end up in the packet.
        put(index, child);
        m_Next = child;
        record.insertSelf(this);
    }

    @Override
    public void insertRecordSequence(int index, List<? extends IRecord> records)
    {
        if (records == null)
        {
            put(index, null);
            return;
        }
        JSONArray array = new JSONArray();
        // Each child is appended before its record writes into it, so the array order matches the
        // list order.
        put(index, array);
        for (IRecord record : records)
        {
            JSONObject child = new JSONObject();
            array.put(child);
            m_Next = child;
            record.insertSelf(this);
        }
    }

    @Override
    public void insertObject(int index, IObject object)
    {
        // A null object is stored as NULL, and any other object is replaced by the id the object
        // table gives it.
        put(index, object == null ? null : m_Objects.toObjectId(object));
    }
}
