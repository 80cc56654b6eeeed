/*
 * Stand-in for the engine host, which can't be had here. It serves the SDK's "Server" object
 * through the project's ARMI runtime, on data that it reads from a plain-text project file (see
 * Project). Started by the SDK with --service, it makes its address known on its standard output
 * and ends when its parent terminates it; started by hand with --listen URI, it serves there.
 */
package com.ixvovex.stubs.enginehost;

import com.ixvovex.armi.ARMI;
import com.ixvovex.armi.ICore;
import com.ixvovex.armi.core.ChildProcessFactory;
import com.ixvovex.armi.core.generated.SlaveMaster.SlaveSkeleton;
import com.ixvovex.rapi4jvm.generated.RAPI.ISession;
import com.ixvovex.rapi4jvm.generated.RAPI.ISessionCallback;
import com.ixvovex.rapi4jvm.generated.RAPI.ServerSkeleton;
import com.ixvovex.rapi4jvm.generated.RAPI.Status;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Usage: aimmssdk_a3host --service [--logcfg FILE] ...  or  EngineHostStandIn --listen tcp://127.0.0.1:PORT
 */
public class EngineHostStandIn extends ServerSkeleton
{
    private final Map<Path, Project> m_Projects = new HashMap<>();

    /**
     * Sessions that open the same project file share its data.
     */
    synchronized Project project(Path file) throws IOException
    {
        Path key = file.toAbsolutePath().normalize();
        Project project = m_Projects.get(key);
        if (project == null)
        {
            project = Project.load(key);
            m_Projects.put(key, project);
        }
        return project;
    }

    @Override
    public ISession createSession(String sessionId, ISessionCallback callback, Status status)
    {
        return new HostSession(this);
    }

    /**
     * Serves "Server" on the URI, and returns the URI actually bound.
     */
    public static String serve(ICore core, String uri)
    {
        String bound = core.startListenService(uri, null).getLocalURI();
        core.publish("Server", new EngineHostStandIn());
        return bound;
    }

    public static void main(String[] args) throws Exception
    {
        boolean service = false;
        String uri = "tcp://127.0.0.1:0";
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equals("--service"))
            {
                service = true;
            }
            else if (args[i].equals("--listen") && i + 1 < args.length)
            {
                uri = args[++i];
            }
        }
        ICore core = ARMI.createInstance(ARMI.createDefaultResourceResolver(), ARMI.createStandardConfig());
        String bound = serve(core, uri);
        if (service)
        {
            core.publish(ChildProcessFactory.SLAVE_NAME, new SlaveSkeleton() {
                @Override
                public void terminate()
                {
                    new Thread(() -> System.exit(0)).start();
                }
            });
            System.out.println(ChildProcessFactory.LISTEN_PREFIX + bound);
        }
        else
        {
            System.out.println("engine host stand-in serving on " + bound);
        }
        System.out.flush();
        Thread.currentThread().join();
    }
}
