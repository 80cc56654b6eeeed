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

    /** what a filter leaves a dimension free with */
    static final int FREE = -1161502462;

    private final HostSession m_Session;
    final Project m_Project;
    final Project.Ident m_Ident;
    private IDataCallBack m_CallBack;
    /** per dimension of a view: its fixed element, or FREE */
    private final int[] m_Fixed;
    /** per dimension of a view: the set that restricts it, or null */
    private final Project.SetIdent[] m_Restrict;

    HostData(HostSession session, Project.Ident ident)
    {
        this(session, ident, null, null);
    }

    HostData(HostSession session, Project.Ident ident, Filter filter, IDataCallBack callBack)
    {
        m_Session = session;
        m_Project = session.m_Project;
        m_Ident = ident;
        m_CallBack = callBack;
        int dim = ident instanceof Project.Parameter ? ((Project.Parameter)ident).domain.length : 0;
        m_Fixed = new int[dim];
        m_Restrict = new Project.SetIdent[dim];
        Arrays.fill(m_Fixed, FREE);
        for (int i = 0; filter != null && i < dim; i++)
        {
            m_Fixed[i] = filter.elements[i];
            m_Restrict[i] = filter.domains[i].isEmpty() ? null : m_Project.set(filter.domains[i]);
        }
    }

    int version()
    {
        synchronized (m_Project)
        {
            return m_Ident.version;
        }
    }

    int freeDimension()
    {
        return (int)Arrays.stream(m_Fixed).filter(e -> e == FREE).count();
    }

    /** A tuple over the free dimensions of this view, completed with its fixed elements. */
    int[] fullTuple(int[] free)
    {
        if (m_Fixed.length == 0)
        {
            return SCALAR;
        }
        int[] full = m_Fixed.clone();
        for (int i = 0, f = 0; i < full.length; i++)
        {
            if (full[i] == FREE)
            {
                full[i] = f < free.length ? free[f++] : 0;
            }
        }
        return full;
    }

    int[] freeTuple(int[] full)
    {
        int[] free = new int[freeDimension()];
        for (int i = 0, f = 0; i < m_Fixed.length; i++)
        {
            if (m_Fixed[i] == FREE)
            {
                free[f++] = full[i];
            }
        }
        return free;
    }

    boolean inView(int[] full)
    {
        for (int i = 0; i < m_Fixed.length; i++)
        {
            if ((m_Fixed[i] != FREE && m_Fixed[i] != full[i]) || (m_Restrict[i] != null && !m_Restrict[i].elements.contains(full[i])))
            {
                return false;
            }
        }
        return true;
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
            copy(parameter().get(fullTuple(new int[0])), value);
        }
        readOnly.set(false);
    }

    @Override
    public boolean find(int[] tuple, Valuerecord value, Status status)
    {
        int[] key = fullTuple(tuple);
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
            parameter().set(fullTuple(new int[0]), value);
            m_Project.changed(m_Ident);
        }
    }

    @Override
    public int getCardinality(Status status)
    {
        synchronized (m_Project)
        {
            return m_Ident instanceof Project.SetIdent ? set().elements.size() : (int)parameter().data.keySet().stream().filter(this::inView).count();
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
                parameter().data.keySet().removeIf(this::inView);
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
            int dim = freeDimension();
            for (int i = 0; i < count; i++)
            {
                p.set(fullTuple(Arrays.copyOfRange(tuples, i * dim, i * dim + dim)), value.apply(i));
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

    /**
     * Blocks hold at most the requested number of tuples (100 when none is asked for).
     */
    @Override
    public IIterator openIterator(IIteratorCallBack callBack, AtomicReference<Integer> blocksize, AtomicReference<Integer> dataversion, Status status)
    {
        if (blocksize.get() == null || blocksize.get() <= 0)
        {
            blocksize.set(100);
        }
        dataversion.set(version());
        return new HostIterator(this, callBack, blocksize.get());
    }

    @Override
    public IIterator openFilteredIterator(IIteratorCallBack callBack, Filter filter, AtomicReference<Integer> blocksize, AtomicReference<Integer> dataversion, Status status)
    {
        return new HostData(m_Session, m_Ident, filter, null).openIterator(callBack, blocksize, dataversion, status);
    }

    @Override
    public IData openDataView(Filter filter, IDataCallBack callBack, Status status)
    {
        return new HostData(m_Session, m_Ident, filter, callBack);
    }

    @Override
    public void close()
    {
        deactivate();
    }
}
