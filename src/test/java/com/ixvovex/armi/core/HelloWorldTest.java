/*
 * Runs the generated HelloWorld and SlaveMaster bindings between a server core and a client core
 * on loopback TCP. start() publishes the HelloServer implementation on a server core whose
 * invocation timeout is 10 s, and builds a client core with a 1 s timeout; stop() shuts both down.
 * Tests obtain stubs through the factory or the singleton classes, by published name, and check
 * replies, callbacks, user errors, timeouts, version checks and per-call logging.
 */
package com.ixvovex.armi.core;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvovex.armi.ARMI;
import com.ixvovex.armi.IConfig;
import com.ixvovex.armi.ICore;
import com.ixvovex.armi.ILogEvent;
import com.ixvovex.armi.IObject;
import com.ixvovex.armi.IObjectRegister;
import com.ixvovex.armi.IRecord;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.UserException;
import com.ixvovex.armi.VersionMismatchException;
import com.ixvovex.armi.core.generated.HelloWorld.HelloClientSkeleton;
import com.ixvovex.armi.core.generated.HelloWorld.HelloServerSingleton;
import com.ixvovex.armi.core.generated.HelloWorld.HelloServerSkeleton;
import com.ixvovex.armi.core.generated.HelloWorld.IHelloClient;
import com.ixvovex.armi.core.generated.HelloWorld.IHelloServer;
import com.ixvovex.armi.core.generated.SlaveMaster.SlaveSingleton;
import com.ixvovex.armi.core.generated.SlaveMaster.SlaveSkeleton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The HelloWorld and Slave samples between two cores over loopback TCP.
 */
class HelloWorldTest
{
    static class HelloServer extends HelloServerSkeleton
    {
        @Override
        public String hello(String name) throws TimeOutException, UserException
        {
            // An empty name yields a user error with code 42, which the caller receives with its
            // code and text.
            if (name.isEmpty())
            {
                throw new UserException(42, "no name");
            }
            if (name.equals("slow"))
            {
                try
                {
                    // 1500 ms is longer than the client's 1000 ms timeout and shorter than the
                    // server's 10000 ms one, so only the client gives up.
                    Thread.sleep(1500);
                }
                catch (InterruptedException ex)
                {
                }
            }
            return "Hello " + name;
        }

        @Override
        public void yell(String name, IHelloClient client)
        {
            // Calls back the client object passed in, with the name in upper case.
            client.hello(name.toUpperCase());
        }
    }

    static class HelloClient extends HelloClientSkeleton
    {
        /**
         * Released by the callback, so the test can wait for the server's call to arrive.
         */
        final CountDownLatch heard = new CountDownLatch(1);
        String name;

        @Override
        public void hello(String name)
        {
            this.name = name;
            heard.countDown();
        }
    }

    ICore server;
    ICore client;
    String uri;

    static ICore core(int invocationTimeoutMs)
    {
        IConfig config = ARMI.createStandardConfig();
        config.setInvocationTimeout(invocationTimeoutMs);
        config.setConnectTimeout(5000);
        return ARMI.createInstance(ARMI.createDefaultResourceResolver(), config);
    }

    @BeforeEach
    void start()
    {
        server = core(10000);
        // The bound URI with its real port, which every test connects to.
        uri = server.startListenService("tcp://127.0.0.1:0", null).getLocalURI();
        server.publish("Hello", new HelloServer());
        // Its 1000 ms invocation timeout is what makes the "slow" call time out.
        client = core(1000);
    }

    @AfterEach
    void stop()
    {
        client.shutdown();
        server.shutdown();
    }

    @Test
    void helloAnswersThroughStubAndSingleton() throws Exception
    {
        IObjectRegister register = client.getRemoteObjectRegister(uri);
        IHelloServer stub = IHelloServer.Factory.getInstance().create(register.lookupRemoteObject("Hello"));
        assertEquals("Hello world", stub.hello("world"));
        stub.heartbeat();
        assertEquals("Hello again", new HelloServerSingleton("Hello", register).hello("again"));
    }

    @Test
    void yellCallsTheClientBack() throws Exception
    {
        IHelloServer stub = IHelloServer.Factory.getInstance().create(client.getRemoteObjectRegister(uri).lookupRemoteObject("Hello"));
        HelloClient callback = new HelloClient();
        // The callback must be activated on the client core before it can be passed to the server
        // as an object reference.
        client.activate(callback);
        stub.yell("psst", callback);
        assertTrue(callback.heard.await(5, TimeUnit.SECONDS));
        assertEquals("PSST", callback.name);
    }

    @Test
    void userExceptionReachesTheCaller() throws Exception
    {
        IHelloServer stub = IHelloServer.Factory.getInstance().create(client.getRemoteObjectRegister(uri).lookupRemoteObject("Hello"));
        UserException ex = assertThrows(UserException.class, () -> stub.hello(""));
        assertEquals(42, ex.getCode());
        assertEquals("no name", ex.getMessage());
    }

    @Test
    void slowCallTimesOut() throws Exception
    {
        IHelloServer stub = IHelloServer.Factory.getInstance().create(client.getRemoteObjectRegister(uri).lookupRemoteObject("Hello"));
        assertThrows(TimeOutException.class, () -> stub.hello("slow"));
        // After a timeout the same stub still makes ordinary calls.
        assertEquals("Hello fast", stub.hello("fast"));
    }

    @Test
    void unknownNameAndWrongVersion() throws Exception
    {
        IObjectRegister register = client.getRemoteObjectRegister(uri);
        // An unpublished name gives null rather than an error.
        assertNull(register.lookupRemoteObject("Nobody"));
        server.publish("Slave", new SlaveSkeleton() {
            @Override
            public void terminate()
            {
            }
        });
        assertThrows(VersionMismatchException.class,
                () -> IHelloServer.Factory.getInstance().create(register.lookupRemoteObject("Slave")));
    }

    @Test
    void loggedServerRecordsEachCall() throws Exception
    {
        List<String> events = new ArrayList<>();
        HelloServer logged = new HelloServer();
        // The logger gets the method name per call; this one records only string values, errors
        // and the end of each call.
        logged.setLogger(methodName -> new ILogEvent() {
            public void addString(Direction d, String name, String value) { events.add(d + " " + name + "=" + value); }
            public void addInt(Direction d, String name, int value) { }
            public void addBool(Direction d, String name, boolean value) { }
            public void addRecord(Direction d, String name, IRecord value) { }
            public void addRecordSequence(Direction d, String name, List<? extends IRecord> value) { }
            public void addObject(Direction d, String name, IObject value) { }
            public void addError(Exception error) { events.add("error " + error.getMessage()); }
            public void finish() { events.add("finish " + methodName); }
        });
        server.publish("Logged", logged);
        IHelloServer stub = IHelloServer.Factory.getInstance().create(client.getRemoteObjectRegister(uri).lookupRemoteObject("Logged"));
        stub.hello("log");
        assertThrows(UserException.class, () -> stub.hello(""));
        // The first entries come from the getVersion call that creating the stub makes; then a
        // successful call logs input, output and finish, and a failing one logs input, error and
        // finish.
        assertEquals(List.of("OUTPUT returnValue=b9981c811ffabd6530bff1031f0ff6e955aa120e", "finish getVersion", "INPUT name=log", "OUTPUT returnValue=Hello log", "finish hello",
                "INPUT name=", "error no name", "finish hello"), events);
    }

    @Test
    void terminateReachesTheSlave() throws Exception
    {
        CountDownLatch terminated = new CountDownLatch(1);
        server.publish("Slave", new SlaveSkeleton() {
            @Override
            public void terminate()
            {
                terminated.countDown();
            }
        });
        // The singleton looks up "Slave" through the register and calls terminate on it, which the
        // server runs on its own thread, hence the latch.
        new SlaveSingleton("Slave", client.getRemoteObjectRegister(uri)).terminate();
        assertTrue(terminated.await(5, TimeUnit.SECONDS));
    }
}
