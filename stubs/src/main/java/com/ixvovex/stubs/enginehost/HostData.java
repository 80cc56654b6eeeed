/*
 * Part of the stand-in for the engine host, which can't be had here: one identifier of the
 * project, a set or a parameter, as a session's client reads and writes it.
 */
package com.ixvovex.stubs.enginehost;

import com.ixvovex.rapi4jvm.generated.RAPI.DataInfo;
import com.ixvovex.rapi4jvm.generated.RAPI.DataSkeleton;
import com.ixvovex.rapi4jvm.generated.RAPI.Filter;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;
import com.ixvovex.rapi4jvm.generated.RAPI.IDataCallBack;
import com.ixvovex.rapi4jvm.generated.RAPI.IIterator;
import com.ixvovex.rapi4jvm.generated.RAPI.IIteratorCallBack;
import com.ixvovex.rapi4jvm.generated.RAPI.SetDataInfo;
import com.ixvovex.rapi4jvm.generated.RAPI.Status;
import com.ixvovex.rapi4jvm.generated.RAPI.Valuerecord;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

class HostData extends DataSkeleton
{
    private static final int[] SCALAR = { 0 };

    private final HostSession m_Session;
    private final Project m_Project;
    private final Project.Ident m_Ident;
    private IDataCallBack m_CallBack;

    HostData(HostSession session, Project.Ident ident)
    {
        m_Session = session;
        m_Project = session.m_Project;
        m_Ident = ident;
    }

    private Project.SetIdent set()
    {
        return (Project.SetIdent)m_Ident;
    }

    private Project.Parameter parameter()
    {
        return (Project.Parameter)m_Ident;
    }

    static void copy(Valuerecord from, Valuerecord to)
    {
        to.type = from.type;
        to.dval = from.dval;
        to.ival = from.ival;
        to.sval = from.sval;
    }

    @Override
    public DataInfo initData(IDataCallBack callBack, Status status)
    {
        m_CallBack = callBack;
        DataInfo info = new DataInfo();
        Project.SetIdent[] domain = parameter().domain;
        info.Dimension = domain.length;
        info.DomainSets = new String[domain.length];
        info.RootSets = new String[domain.length];
        for (int i = 0; i < domain.length; i++)
        {
            info.DomainSets[i] = domain[i].name;
            info.RootSets[i] = domain[i].isInteger() ? Project.INTEGERS : domain[i].root().name;
        }
        return info;
    }

    @Override
    public SetDataInfo initSetData(IDataCallBack callBack, Status status)
    {
        m_CallBack = callBack;
        SetDataInfo info = new SetDataInfo();
        info.ParentSet = set().parent == null ? "" : set().parent.name;
        return info;
    }

    /**
     * defaultValue gets the parameter's default, value its current value.
     */
    @Override
    public void initScalar(Valuerecord defaultValue, Valuerecord value, AtomicReference<Boolean> readOnly, Status status)
    {
        synchronized (m_Project)
        {
            copy(parameter().defaultValue, defaultValue);
            copy(parameter().get(SCALAR), value);
        }
        readOnly.set(false);
    }

    @Override
    public boolean find(int[] tuple, Valuerecord value, Status status)
    {
        int[] key = parameter().domain.length == 0 ? SCALAR : tuple;
        synchronized (m_Project)
        {
            copy(parameter().get(key), value);
            return parameter().data.containsKey(key);
        }
    }

    @Override
    public void setScalarValue(Valuerecord value, Status status)
    {
        synchronized (m_Project)
        {
            parameter().set(SCALAR, value);
            m_Project.changed(m_Ident);
        }
    }

    @Override
    public int getCardinality(Status status)
    {
        synchronized (m_Project)
        {
            return m_Ident instanceof Project.SetIdent ? set().elements.size() : parameter().data.size();
        }
    }

    @Override
    public void empty(Status status)
    {
        synchronized (m_Project)
        {
            if (m_Ident instanceof Project.SetIdent)
            {
                m_Project.removeElements(set(), new HashSet<>(set().elements));
            }
            else
            {
                parameter().data.clear();
            }
            m_Project.changed(m_Ident);
        }
    }

    @Override
    public String getRange(Status status)
    {
        return parameter().range.name;
    }

    /**
     * Answers with the element numbers in ascending order.
     */
    @Override
    public void getSetData(int requestNr)
    {
        int[] elements;
        synchronized (m_Project)
        {
            elements = set().elements.stream().mapToInt(Integer::intValue).toArray();
        }
        m_CallBack.onData(requestNr, 0, elements, new Status());
    }

    private void flushValues(int requestNr, int[] tuples, int count, java.util.function.IntFunction<Valuerecord> value)
    {
        Status status = new Status();
        synchronized (m_Project)
        {
            Project.Parameter p = parameter();
            int dim = Math.max(1, p.domain.length);
            for (int i = 0; i < count; i++)
            {
                p.set(p.domain.length == 0 ? SCALAR : Arrays.copyOfRange(tuples, i * dim, i * dim + dim), value.apply(i));
            }
            m_Project.changed(p);
        }
        m_CallBack.flushComplete(requestNr, status);
    }

    @Override
    public void flushDoubles(int requestNr, int[] tuples, double[] values)
    {
        flushValues(requestNr, tuples, values.length, i -> Project.typed(Project.VT_DOUBLE, values[i], null));
    }

    @Override
    public void flushInts(int requestNr, int[] tuples, int[] values)
    {
        flushValues(requestNr, tuples, values.length, i -> Project.typed(Project.VT_INT, values[i], null));
    }

    @Override
    public void flushBools(int requestNr, int[] tuples, boolean[] values)
    {
        flushValues(requestNr, tuples, values.length, i -> Project.typed(Project.VT_INT, values[i] ? 1 : 0, null));
    }

    @Override
    public void flushStrings(int requestNr, int[] tuples, String[] values)
    {
        flushValues(requestNr, tuples, values.length, i -> Project.typed(Project.VT_STRING, 0, values[i]));
    }

    /**
     * Adds elements; on a subset, each must be in its parent. clearFirst empties the set first.
     */
    @Override
    public void flushInserts(int requestNr, int[] elements, boolean clearFirst)
    {
        Status status = new Status();
        synchronized (m_Project)
        {
            Project.SetIdent set = set();
            if (clearFirst)
            {
                Set<Integer> gone = new HashSet<>(set.elements);
                for (int e : elements)
                {
                    gone.remove(e);
                }
                m_Project.removeElements(set, gone);
            }
            for (int e : elements)
            {
                boolean inParent = set.parent == null || Project.INTEGERS.equals(set.parent.name) || set.parent.elements.contains(e);
                if (!inParent || (set.parent == null && (e <= 0 || e >= set.labels.size() || set.labels.get(e).isEmpty())))
                {
                    HostSession.error(status, HostSession.AM_RUNTIME, "Element " + e + " is not in the parent of set '" + set.name + "'.");
                    continue;
                }
                set.elements.add(e);
            }
            m_Project.changed(set);
        }
        m_CallBack.flushComplete(requestNr, status);
    }

    @Override
    public void flushDeletes(int requestNr, int[] elements)
    {
        synchronized (m_Project)
        {
            Set<Integer> gone = new HashSet<>();
            for (int e : elements)
            {
                gone.add(e);
            }
            m_Project.removeElements(set(), gone);
            m_Project.changed(m_Ident);
        }
        m_CallBack.flushComplete(requestNr, new Status());
    }

    @Override
    public IIterator openIterator(IIteratorCallBack callBack, AtomicReference<Integer> blocksize, AtomicReference<Integer> dataversion, Status status)
    {
        HostSession.error(status, HostSession.AM_RUNTIME, "Iterators are not served.");
        return null;
    }

    @Override
    public IIterator openFilteredIterator(IIteratorCallBack callBack, Filter filter, AtomicReference<Integer> blocksize, AtomicReference<Integer> dataversion, Status status)
    {
        return openIterator(callBack, blocksize, dataversion, status);
    }

    @Override
    public IData openDataView(Filter filter, IDataCallBack callBack, Status status)
    {
        HostSession.error(status, HostSession.AM_RUNTIME, "Views are not served.");
        return null;
    }

    @Override
    public void close()
    {
        deactivate();
    }
}
