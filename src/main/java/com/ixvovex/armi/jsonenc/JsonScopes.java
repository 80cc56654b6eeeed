package com.ixvovex.armi.jsonenc;

import java.util.ArrayDeque;
import java.util.Deque;

import org.json.JSONObject;

/**
 * The scopes entered in a packet: each is a JSON object whose keys are the names of the scope,
 * so an index picks the name at that position. The next scope to enter is the packet body, then
 * the record that was last selected.
 */
abstract class JsonScopes
{
    private final Deque<JSONObject> m_Objects = new ArrayDeque<>();
    private final Deque<String[]> m_Names = new ArrayDeque<>();
    protected JSONObject m_Next;

    JsonScopes(JSONObject body)
    {
        m_Next = body;
    }

    public void enterScope(String[] names)
    {
        m_Objects.push(m_Next != null ? m_Next : new JSONObject());
        m_Names.push(names);
        m_Next = null;
    }

    public void leaveScope()
    {
        m_Objects.pop();
        m_Names.pop();
    }

    protected JSONObject scope()
    {
        return m_Objects.peek();
    }

    protected String key(int index)
    {
        return m_Names.peek()[index];
    }
}
