/*
 * Part of the stand-in for the engine host, which can't be had here: an iterator over the
 * non-default tuples of a parameter or view, sent to the client in sorted blocks; an empty block
 * marks the end.
 */
package com.ixvovex.stubs.enginehost;

import com.ixvovex.rapi4jvm.generated.RAPI.IIteratorCallBack;
import com.ixvovex.rapi4jvm.generated.RAPI.IteratorSkeleton;
import com.ixvovex.rapi4jvm.generated.RAPI.Status;
import com.ixvovex.rapi4jvm.generated.RAPI.Valuerecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class HostIterator extends IteratorSkeleton
{
    private final HostData m_View;
    private final IIteratorCallBack m_CallBack;
    private final int m_nBlockSize;
    private int m_nBlock;
    /** where the next block starts, over all dimensions; null: at the first tuple */
    private int[] m_From;
    private boolean m_bFromInclusive;

    HostIterator(HostData view, IIteratorCallBack callBack, int blockSize)
    {
        m_View = view;
        m_CallBack = callBack;
        m_nBlockSize = blockSize;
    }

    @Override
    public synchronized void reset(int requestNr, AtomicReference<Integer> dataVersion, Status status)
    {
        m_nBlock = 0;
        m_From = null;
        dataVersion.set(m_View.version());
    }

    @Override
    public synchronized void requestNextBlock(int requestNr)
    {
        sendBlock(requestNr);
    }

    /**
     * Starts again at the first tuple not below the given one (over the free dimensions).
     */
    @Override
    public synchronized void requestSearchBlocks(int requestNr, int nrBlocks, int[] tuple)
    {
        m_nBlock = 0;
        m_From = m_View.fullTuple(tuple);
        m_bFromInclusive = true;
        for (int i = 0; i < nrBlocks; i++)
        {
            sendBlock(requestNr);
        }
    }

    private void sendBlock(int requestNr)
    {
        List<int[]> tuples = new ArrayList<>();
        List<Valuerecord> values = new ArrayList<>();
        synchronized (m_View.m_Project)
        {
            Project.Parameter p = (Project.Parameter)m_View.m_Ident;
            for (Map.Entry<int[], Valuerecord> e : (m_From == null ? p.data : p.data.tailMap(m_From, m_bFromInclusive)).entrySet())
            {
                if (tuples.size() == m_nBlockSize)
                {
                    break;
                }
                if (m_View.inView(e.getKey()))
                {
                    tuples.add(e.getKey());
                    values.add(e.getValue());
                }
            }
            if (!tuples.isEmpty())
            {
                m_From = tuples.get(tuples.size() - 1);
                m_bFromInclusive = false;
            }
        }
        int dim = m_View.freeDimension();
        int[] flat = new int[tuples.size() * dim];
        for (int i = 0; i < tuples.size(); i++)
        {
            System.arraycopy(m_View.freeTuple(tuples.get(i)), 0, flat, i * dim, dim);
        }
        int seq = m_nBlock++;
        int n = values.size();
        switch (((Project.Parameter)m_View.m_Ident).valueType)
        {
            case Project.VT_DOUBLE:
                m_CallBack.onDoubleData(requestNr, seq, flat, values.stream().mapToDouble(v -> v.dval).toArray(), new Status());
                break;
            case Project.VT_STRING:
                m_CallBack.onStringData(requestNr, seq, flat, values.stream().map(v -> v.sval).toArray(String[]::new), new Status());
                break;
            default:
                m_CallBack.onIntData(requestNr, seq, flat, values.stream().mapToInt(v -> v.ival).toArray(), new Status());
        }
    }

    @Override
    public void close()
    {
        deactivate();
    }
}
