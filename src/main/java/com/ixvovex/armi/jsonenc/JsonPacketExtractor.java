/*
 * Reads call arguments and results out of a JSON body, one value per key of the current scope,
 * looked up by slot index. Each scalar and sequence read can also hand its value back through an
 * optional AtomicReference. A record is read by storing its nested object in m_Next and calling
 * the record's extractSelf, which calls back into this same extractor; record sequences repeat
 * that for each element. Object slots hold integer ids that the object table maps back to objects
 * through the given factory.
 */
package com.ixvovex.armi.jsonenc;

import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IObjectTable;
import com.ixvovex.armi.IPacketExtractor;
import com.ixvovex.armi.IRecord;
import com.ixvovex.armi.IRemoteObjectFactory;
import com.ixvovex.armi.InvalidUseException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads values from a packet body. A value that was not written reads as its default: 0, false,
 * an empty string or sequence, a record with default fields, no object.
 */
class JsonPacketExtractor extends JsonScopes implements IPacketExtractor
{
    private final IObjectTable m_Objects;

    JsonPacketExtractor(JSONObject body, IObjectTable objects)
    {
        super(body);
        m_Objects = objects;
    }

    /**
     * Returns the value in every case and stores it only when a holder was given.
     */
    private static <T> T hold(AtomicReference<T> holder, T value)
    {
        if (holder != null)
        {
            holder.set(value);
        }
        return value;
    }

    private JSONArray array(int index)
    {
        // A missing key or a non-array value gives an empty array, so sequence reads return length
        // 0 instead of failing.
        JSONArray array = scope().optJSONArray(key(index));
        return array != null ? array : new JSONArray();
    }

    static double toDouble(Object value)
    {
        // Accepts numbers and the text the inserter writes for non-finite doubles: "NaN" parses to
        // NaN, and "Infinity" parses to positive infinity.
        return value instanceof Number ? ((Number)value).doubleValue() : Double.parseDouble(value.toString());
    }

    @Override
    public int extractInt(int index, AtomicReference<Integer> holder)
    {
        // optInt gives 0 for a missing or unconvertible key, just as optBoolean below gives false.
        return hold(holder, scope().optInt(key(index)));
    }

    @Override
    public boolean extractBool(int index, AtomicReference<Boolean> holder)
    {
        return hold(holder, scope().optBoolean(key(index)));
    }

    @Override
    public double extractDouble(int index, AtomicReference<Double> holder)
    {
        Object value = scope().opt(key(index));
        return hold(holder, value == null || value == JSONObject.NULL ? 0.0 : toDouble(value));
    }

    @Override
    public String extractString(int index, AtomicReference<String> holder)
    {
        String key = key(index);
        // Three cases: a key holding NULL reads as null, a missing key reads as "", and anything
        // else is read with getString.
        return hold(holder, scope().isNull(key) ? (scope().has(key) ? null : "") : scope().getString(key));
    }

    @Override
    public int[] extractIntSequence(int index, AtomicReference<int[]> holder)
    {
        JSONArray array = array(index);
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++)
        {
            // An element that isn't a number makes getInt throw a JSONException.
            values[i] = array.getInt(i);
        }
        return hold(holder, values);
    }

    @Override
    public boolean[] extractBoolSequence(int index, AtomicReference<boolean[]> holder)
    {
        JSONArray array = array(index);
        boolean[] values = new boolean[array.length()];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = array.getBoolean(i);
        }
        return hold(holder, values);
    }

    @Override
    public double[] extractDoubleSequence(int index, AtomicReference<double[]> holder)
    {
        JSONArray array = array(index);
        double[] values = new double[array.length()];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = toDouble(array.get(i));
        }
        return hold(holder, values);
    }

    @Override
    public String[] extractStringSequence(int index, AtomicReference<String[]> holder)
    {
        JSONArray array = array(index);
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++)
        {
            // NULL elements come back as null, keeping their position in the array.
            values[i] = array.isNull(i) ? null : array.getString(i);
        }
        return hold(holder, values);
    }

    private <T extends IRecord> T fill(JSONObject source, T target, Class<T> recordClass)
    {
        try
        {
            // A given target is reused and filled in place. Otherwise the class needs an
            // accessible no-argument constructor, and any reflective failure becomes an
            // InvalidUseException.
            T record = target != null ? target : recordClass.getDeclaredConstructor().newInstance();
            // source is null when the key is missing or not an object, because optJSONObject
            // returns null then.
            m_Next = source;
            record.extractSelf(this);
            return record;
        }
        catch (ReflectiveOperationException ex)
        {
            throw new InvalidUseException("unable to create a " + recordClass.getName(), ex);
        }
    }

    @Override
    public <T extends IRecord> T extractRecord(int index, T target, Class<T> recordClass)
    {
        return fill(scope().optJSONObject(key(index)), target, recordClass);
    }

    @Override
    public <T extends IRecord> List<T> extractRecordSequence(int index, List<T> target, Class<T> recordClass)
    {
        JSONArray array = array(index);
        List<T> records = target != null ? target : new ArrayList<T>();
        // Clearing first means a reused list ends up with only the packet's records, each one a
        // freshly created instance.
        records.clear();
        for (int i = 0; i < array.length(); i++)
        {
            records.add(fill(array.optJSONObject(i), null, recordClass));
        }
        return records;
    }

    @Override
    public IObject extractObject(int index, IObject holder, IRemoteObjectFactory factory)
    {
        String key = key(index);
        // isNull covers both a missing key and NULL, and either gives no object; otherwise the
        // stored int id is resolved through the object table.
        return scope().isNull(key) ? null : m_Objects.toObject(scope().getInt(key), factory);
    }
}
