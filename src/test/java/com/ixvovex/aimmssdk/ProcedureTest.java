/*
 * Runs procedures of the sample project through openProcedure. Arguments come from getArgument,
 * are given values, then are passed to run. Results are checked through the return value, through
 * data the procedure changed, or through the exception run throws on timeout, abort or wrong
 * arguments.
 */
package com.ixvovex.aimmssdk;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Procedures on the engine-host stand-in.
 */
class ProcedureTest extends SdkTestBase
{
    @Test
    void runComputesFromItsArgumentsAndChangesData()
    {
        IProcedure grow = session.openProcedure("Grow");
        assertEquals(2, grow.getNumberOfArguments());
        IScalarData factor = (IScalarData)grow.getArgument(0);
        IScalarData extra = (IScalarData)grow.getArgument(1);
        factor.setValue(2.0);
        extra.setValue(1);
        // TotalPopulation then equals factor times (905 + 2873) plus extra: 2 * 3778 + 1 = 7557.
        assertEquals(8, grow.run(factor, extra));
        assertEquals(2 * (905 + 2873) + 1, session.openScalar("TotalPopulation").asDouble());
    }

    @Test
    void aRunLongerThanItsTimeoutIsCancelled()
    {
        // Both cancel-wait settings are tried, each in a session of its own that is closed in
        // finally.
        for (boolean wait : new boolean[] { true, false })
        {
            IConfig config = config();
            config.setWaitForProcedureCancel(wait);
            ISession s = IXVOVEX.openSessionExt(m_HostURI, m_Project.toString(), config, "");
            try
            {
                IProcedure slow = s.openProcedure("Slow");
                IScalarData seconds = (IScalarData)slow.getArgument(0);
                seconds.setValue(5.0);
                long start = System.currentTimeMillis();
                // The run with 300 as its first argument, against a 5-second Slow, must fail on
                // timeout well inside 4000 ms.
                IxvovexCommunicationException ex = assertThrows(IxvovexCommunicationException.class, () -> slow.run(300, seconds));
                assertTrue(ex.getMessage().contains("Time out while waiting for procedure to finish."), ex.getMessage());
                assertTrue(System.currentTimeMillis() - start < 4000);
                // The same session then runs Slow again with 0 seconds and gets 1, so the
                // cancelled run leaves the session usable.
                seconds.setValue(0.0);
                assertEquals(1, slow.run(seconds));
            }
            finally
            {
                s.close();
            }
        }
    }

    @Test
    void abortEndsARunningRun() throws Exception
    {
        IProcedure slow = session.openProcedure("Slow");
        IScalarData seconds = (IScalarData)slow.getArgument(0);
        seconds.setValue(10.0);
        // A second thread calls abort 300 ms after starting, while run blocks on a 10-second Slow;
        // join waits for that thread before the test ends.
        Thread aborter = new Thread(() -> {
            try
            {
                Thread.sleep(300);
            }
            catch (InterruptedException ex)
            {
            }
            slow.abort(2000);
        });
        aborter.start();
        IxvovexException ex = assertThrows(IxvovexException.class, () -> slow.run(seconds));
        assertTrue(ex.getMessage().contains("Procedure was aborted."), ex.getMessage());
        aborter.join();
    }

    @Test
    void wrongArgumentsAreRefused()
    {
        IProcedure grow = session.openProcedure("Grow");
        IData factor = grow.getArgument(0);
        // Grow takes two arguments, so passing one argument and asking for index 2 are both
        // refused.
        IxvovexInvalidUseException count = assertThrows(IxvovexInvalidUseException.class, () -> grow.run(factor));
        assertTrue(count.getMessage().endsWith("Incorrect number of arguments."), count.getMessage());
        IxvovexInvalidUseException index = assertThrows(IxvovexInvalidUseException.class, () -> grow.getArgument(2));
        assertTrue(index.getMessage().endsWith("Argument index out of bounds."), index.getMessage());
    }
}
