/*
 * Launches a child program with the given arguments and environment and reads its standard output
 * until the line that announces its listen URI. It then connects the core to that URI to get the
 * child's object register. The read runs as a separate task, so the wait is bounded by the connect
 * timeout, and any failure after the start kills the process. Once the URI is found, a daemon
 * thread keeps reading the remaining output through the same reader. ChildProcess.close asks the
 * published Slave to terminate, then waits and falls back to a forced kill.
 */
package com.ixvovex.armi.core;

import com.ixvovex.armi.IChildProcess;
import com.ixvovex.armi.IChildProcessFactory;
import com.ixvovex.armi.IObjectRegister;
import com.ixvovex.armi.IProcessStartInfo;
import com.ixvovex.armi.InvalidUseException;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.core.generated.SlaveMaster.SlaveSingleton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts a program that serves ARMI objects: the program writes the line LISTEN_PREFIX + its
 * listen URI on its standard output, and publishes a Slave named SLAVE_NAME that ends it.
 */
public class ChildProcessFactory implements IChildProcessFactory
{
    public static final String LISTEN_PREFIX = "ARMI-LISTEN ";
    public static final String SLAVE_NAME = "Slave";

    private static Logger logger = LoggerFactory.getLogger(ChildProcessFactory.class);

    private final Engine m_Core;

    ChildProcessFactory(Engine core)
    {
        m_Core = core;
    }

    /**
     * Connects within the connect timeout; a program that does not get that far is destroyed.
     */
    @Override
    public IChildProcess createProcess(IProcessStartInfo startInfo) throws TimeOutException
    {
        List<String> command = new ArrayList<>();
        for (int i = 0; i < startInfo.getNumberOfArguments(); i++)
        {
            command.add(startInfo.getArgument(i));
        }
        ProcessBuilder builder = new ProcessBuilder(command);
        Map<String, String> env = builder.environment();
        // Without merging, the inherited environment is cleared first, so the child gets only the
        // variables listed in startInfo.
        if (!startInfo.getMergeEnvironment())
        {
            env.clear();
        }
        for (int i = 0; i < startInfo.getNumberOfEnvVars(); i++)
        {
            String key = startInfo.getEnvVarsKey(i);
            String value = startInfo.getEnvVarsVal(i);
            // Mode 1 puts the given value in front of an existing one: "/opt/bin:" with a current
            // "/usr/bin" gives "/opt/bin:/usr/bin". With no current value, the given value is used
            // as it is.
            if (startInfo.getEnvVarsMode(i) == 1 && env.get(key) != null)
            {
                value = value + env.get(key);
            }
            env.put(key, value);
        }
        // Standard error goes straight to this process's error stream, so only standard output is
        // parsed for the listen line.
        builder.redirectError(ProcessBuilder.Redirect.INHERIT);
        logger.info("starting {}", command);
        Process process;
        try
        {
            process = builder.start();
        }
        catch (IOException ex)
        {
            // A program that cannot be started is reported as misuse rather than a timeout, and
            // there is no process to clean up.
            throw new InvalidUseException("unable to start " + command.get(0) + ": " + ex.getMessage(), ex);
        }
        int nTimeoutMs = m_Core.getConfig().getConnectTimeout();
        try
        {
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            // get bounds the wait by the connect timeout. On TimeoutException the read task is not
            // cancelled; the process is destroyed below instead.
            String uri = CompletableFuture.supplyAsync(() -> readListenURI(out)).get(nTimeoutMs, TimeUnit.MILLISECONDS);
            if (uri == null)
            {
                // Null means the output ended before any listen line appeared.
                throw new InvalidUseException(command.get(0) + " ended without serving");
            }
            // This second read continues from where the first stopped, logging further lines until
            // the output ends or another listen line appears.
            Thread drain = new Thread(() -> readListenURI(out), "ChildOutput");
            drain.setDaemon(true);
            drain.start();
            // The connect timeout is reused as the exit wait in close; a TimeOutException from the
            // connect is passed on after the process is killed.
            return new ChildProcess(process, m_Core.getRemoteObjectRegister(uri), nTimeoutMs);
        }
        catch (TimeoutException ex)
        {
            process.destroyForcibly();
            throw new TimeOutException(command.get(0) + " did not serve within " + nTimeoutMs + " ms");
        }
        catch (TimeOutException ex)
        {
            process.destroyForcibly();
            throw ex;
        }
        catch (InterruptedException | ExecutionException | RuntimeException ex)
        {
            // Interrupted waits, exceptions thrown inside the read task and other runtime failures
            // all become InvalidUseException after the child is killed.
            process.destroyForcibly();
            throw new InvalidUseException("unable to connect to " + command.get(0) + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * The URI of the first listen line; other lines are logged. Null at the end of the output.
     */
    private static String readListenURI(BufferedReader out)
    {
        try
        {
            for (String line = out.readLine(); line != null; line = out.readLine())
            {
                if (line.startsWith(LISTEN_PREFIX))
                {
                    // trim drops surrounding whitespace, so "ARMI-LISTEN abc " yields "abc".
                    return line.substring(LISTEN_PREFIX.length()).trim();
                }
                logger.debug("child: {}", line);
            }
        }
        catch (IOException ex)
        {
            logger.debug("child output: {}", ex.toString());
        }
        return null;
    }

    private static class ChildProcess implements IChildProcess
    {
        private final Process m_Process;
        private final IObjectRegister m_Register;
        private final int m_nTimeoutMs;

        ChildProcess(Process process, IObjectRegister register, int nTimeoutMs)
        {
            m_Process = process;
            m_Register = register;
            m_nTimeoutMs = nTimeoutMs;
        }

        @Override
        public IObjectRegister getObjectRegister()
        {
            return m_Register;
        }

        /**
         * Tells the child to terminate; one that has not exited in time is destroyed.
         */
        @Override
        public void close()
        {
            // The Slave is found under SLAVE_NAME in the child's register and told to terminate
            // before this waits for the exit.
            new SlaveSingleton(SLAVE_NAME, m_Register).terminate();
            try
            {
                if (!m_Process.waitFor(m_nTimeoutMs, TimeUnit.MILLISECONDS))
                {
                    logger.warn("child did not exit in time; destroying it");
                    // waitFor after destroyForcibly blocks, with no time limit, until the process
                    // has ended.
                    m_Process.destroyForcibly().waitFor();
                }
            }
            catch (InterruptedException ex)
            {
                Thread.currentThread().interrupt();
                // On interrupt the flag is set again and the child is killed without waiting.
                m_Process.destroyForcibly();
            }
        }
    }
}
