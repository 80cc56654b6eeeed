/*
 * Part of the stand-in for the engine host, which can't be had here: a procedure of the project,
 * run on a thread of its own so that the session keeps answering while it runs.
 */
package com.ixvovex.stubs.enginehost;

import com.ixvovex.rapi4jvm.generated.RAPI.IData;
import com.ixvovex.rapi4jvm.generated.RAPI.IProcedureCallBack;
import com.ixvovex.rapi4jvm.generated.RAPI.ProcedureSkeleton;
import com.ixvovex.rapi4jvm.generated.RAPI.Status;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class HostProcedure extends ProcedureSkeleton
{
    private final HostSession m_Session;
    private final Project m_Project;
    private final Project.Procedure m_Procedure;
    private IProcedureCallBack m_CallBack;
    private volatile boolean m_bCancelled;

    HostProcedure(HostSession session, Project.Procedure procedure)
    {
        m_Session = session;
        m_Project = session.m_Project;
        m_Procedure = procedure;
    }

    @Override
    public int initProcedure(IProcedureCallBack callBack, Status status)
    {
        m_CallBack = callBack;
        return m_Procedure.arguments.size();
    }

    @Override
    public IData getArgument(int n, AtomicReference<Integer> type, AtomicReference<String> name, Status status)
    {
        if (n < 0 || n >= m_Procedure.arguments.size())
        {
            HostSession.error(status, HostSession.AM_INVALID_USE, "Argument index out of bounds.");
            return null;
        }
        Project.Parameter argument = m_Procedure.arguments.get(n);
        type.set(argument.typeCode());
        name.set(argument.name);
        return new HostData(m_Session, argument);
    }

    /**
     * The formal arguments stand for the identifiers named; the run ends with
     * onProcedureFinished, or onProcedureCancelled once cancelled.
     */
    @Override
    public void run(int requestNr, String[] arguments)
    {
        m_bCancelled = false;
        Status status = new Status();
        if (arguments.length != m_Procedure.arguments.size())
        {
            HostSession.error(status, HostSession.AM_INVALID_USE, "Incorrect number of arguments.");
            m_CallBack.onProcedureFinished(requestNr, 0, status);
            return;
        }
        Map<String, Project.Ident> bound = new HashMap<>();
        for (int i = 0; i < arguments.length; i++)
        {
            Project.Ident actual = m_Project.m_Idents.get(arguments[i]);
            bound.put(m_Procedure.arguments.get(i).name.substring(m_Procedure.name.length() + 1).toLowerCase(), actual);
        }
        Thread runner = new Thread(() -> {
            try
            {
                int result = new Evaluator(m_Project, bound, () -> m_bCancelled).run(m_Procedure.statements);
                if (m_bCancelled)
                {
                    m_CallBack.onProcedureCancelled(requestNr);
                }
                else
                {
                    m_CallBack.onProcedureFinished(requestNr, result, status);
                }
            }
            catch (RuntimeException ex)
            {
                HostSession.error(status, HostSession.AM_RUNTIME, m_Procedure.name + ": " + ex.getMessage());
                m_CallBack.onProcedureFinished(requestNr, 0, status);
            }
        }, "run " + m_Procedure.name);
        runner.setDaemon(true);
        runner.start();
    }

    @Override
    public void cancelRun()
    {
        m_bCancelled = true;
    }

    @Override
    public void close()
    {
        deactivate();
    }
}
