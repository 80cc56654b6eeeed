/*
 * Part of the stand-in for the engine host, which can't be had here: one session, serving its
 * client from the data of the project it opened.
 */
package com.ixvovex.stubs.enginehost;

import com.ixvovex.rapi4jvm.generated.RAPI.DataChange;
import com.ixvovex.rapi4jvm.generated.RAPI.IData;
import com.ixvovex.rapi4jvm.generated.RAPI.IElementSpace;
import com.ixvovex.rapi4jvm.generated.RAPI.IElementSpaceCallBack;
import com.ixvovex.rapi4jvm.generated.RAPI.IProcedure;
import com.ixvovex.rapi4jvm.generated.RAPI.SessionOptions;
import com.ixvovex.rapi4jvm.generated.RAPI.SessionSkeleton;
import com.ixvovex.rapi4jvm.generated.RAPI.Status;
import com.ixvovex.rapi4jvm.generated.RAPI.StatusMessage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

class HostSession extends SessionSkeleton implements Project.Watcher
{
    static final int AM_INVALID_USE = 4;
    static final int AM_RUNTIME = 5;
    static final int RT_ANY_DATA = 0x01;

    private final EngineHostStandIn m_Host;
    Project m_Project;
    private final Set<String> m_ChangedData = new LinkedHashSet<>();
    private final Set<String> m_ChangedSpaces = new LinkedHashSet<>();
    private final Set<String> m_OpenedSpaces = new LinkedHashSet<>();

    HostSession(EngineHostStandIn host)
    {
        m_Host = host;
    }

    static void error(Status status, int code, String message)
    {
        status.flags = 1;
        StatusMessage m = new StatusMessage();
        m.code = code;
        m.message = message;
        status.messages.add(m);
    }

    @Override
    public void openProject(String projectName, SessionOptions options, Status status)
    {
        Path path = Paths.get(projectName);
        if (!Files.isRegularFile(path))
        {
            error(status, AM_RUNTIME, "The project file '" + projectName + "' does not exist.");
            return;
        }
        try
        {
            m_Project = m_Host.project(path);
            m_Project.m_Watchers.add(this);
        }
        catch (IOException ex)
        {
            error(status, AM_RUNTIME, "The project file could not be read: " + ex.getMessage());
        }
    }

    /**
     * Answers with the identifier's own name and type code, when it is of the kind asked for.
     */
    @Override
    public IData getData(AtomicReference<String> dataName, AtomicReference<Integer> type, Status status)
    {
        Project.Ident ident = m_Project == null ? null : m_Project.m_Idents.get(dataName.get());
        if (ident == null)
        {
            error(status, AM_RUNTIME, "The identifier '" + dataName.get() + "' does not exist.");
            return null;
        }
        if (type.get() != RT_ANY_DATA && (type.get() & ident.typeCode()) == 0)
        {
            error(status, AM_INVALID_USE, "The identifier '" + ident.name + "' is not of the requested kind.");
            return null;
        }
        dataName.set(ident.name);
        type.set(ident.typeCode());
        return new HostData(this, ident);
    }

    @Override
    public IProcedure getProcedure(AtomicReference<String> procedureName, Status status)
    {
        Project.Ident ident = m_Project == null ? null : m_Project.m_Idents.get(procedureName.get());
        if (!(ident instanceof Project.Procedure))
        {
            error(status, AM_RUNTIME, "The procedure '" + procedureName.get() + "' does not exist.");
            return null;
        }
        procedureName.set(ident.name);
        return new HostProcedure(this, (Project.Procedure)ident);
    }

    @Override
    public IElementSpace getElementSpace(String rootSet, IElementSpaceCallBack callBack, Status status)
    {
        Project.Ident ident = m_Project.m_Idents.get(rootSet);
        if (!(ident instanceof Project.SetIdent) || ((Project.SetIdent)ident).labels == null)
        {
            error(status, AM_INVALID_USE, "'" + rootSet + "' is not a root set of labels.");
            return null;
        }
        synchronized (this)
        {
            m_OpenedSpaces.add(ident.name);
        }
        return new HostElementSpace(m_Project, (Project.SetIdent)ident, callBack);
    }

    /**
     * The identifiers changed since the last call, and the changed element spaces that the client
     * opened.
     */
    @Override
    public void getChanged(List<DataChange> changes, AtomicReference<String[]> elementSpaces, Status status)
    {
        synchronized (m_Project)
        {
            synchronized (this)
            {
                changes.clear();
                for (String name : m_ChangedData)
                {
                    DataChange change = new DataChange();
                    change.DataName = name;
                    change.DataVersion = m_Project.m_Idents.get(name).version;
                    changes.add(change);
                }
                m_ChangedSpaces.retainAll(m_OpenedSpaces);
                elementSpaces.set(m_ChangedSpaces.toArray(new String[0]));
                m_ChangedData.clear();
                m_ChangedSpaces.clear();
            }
        }
    }

    @Override
    public synchronized void closeAllData(Status status)
    {
        m_OpenedSpaces.clear();
        m_ChangedData.clear();
        m_ChangedSpaces.clear();
    }

    @Override
    public void close(Status status)
    {
        if (m_Project != null)
        {
            m_Project.m_Watchers.remove(this);
        }
    }

    @Override
    public synchronized void dataChanged(String name)
    {
        m_ChangedData.add(name);
    }

    @Override
    public synchronized void labelsChanged(String rootSet)
    {
        m_ChangedSpaces.add(rootSet);
    }
}
