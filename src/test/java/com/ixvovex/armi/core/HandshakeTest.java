/*
 * Drives the connection handshake between ARMI cores, sometimes with a raw socket standing in for
 * one side. Each test builds cores through core(), which also records them so that stop() shuts
 * all of them down. The resolver lambdas decide, per incoming request, whether to refuse, redirect
 * or forward, and the tests check what the connecting side ends up with. Listen services bind port
 * 0, so the real address is read back from getLocalURI().
 */
package com.ixvovex.armi.core;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvovex.armi.ARMI;
import com.ixvovex.armi.ConnectionException;
import com.ixvovex.armi.IConfig;
import com.ixvovex.armi.ICore;
import com.ixvovex.armi.IObjectRegister;
import com.ixvovex.armi.IResourceResolver;
import com.ixvovex.armi.RemoteException;
import com.ixvovex.armi.TimeOutException;
import com.ixvovex.armi.core.generated.HelloWorld.IHelloServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The branches of the connection handshake, and a connection that goes away under a call.
 */
class HandshakeTest
{
    /**
     * Every core made by core(), kept so that stop() can shut it down after each test.
     */
    final List<ICore> cores = new ArrayList<>();

    ICore core(IResourceResolver resolver)
    {
        IConfig config = ARMI.createStandardConfig();
        config.setConnectTimeout(3000);
        config.setInvocationTimeout(10000);
        ICore core = ARMI.createInstance(resolver, config);
        cores.add(core);
        return core;
    }

    String helloServer()
    {
        ICore server = core(ARMI.createDefaultResourceResolver());
        server.publish("Hello", new HelloWorldTest.HelloServer());
        // Port 0 lets the system pick a free port, and the returned URI carries the port actually
        // bound.
        return server.startListenService("tcp://127.0.0.1:0", null).getLocalURI();
    }

    String hello(String uri) throws Exception
    {
        IObjectRegister register = core(ARMI.createDefaultResourceResolver()).getRemoteObjectRegister(uri);
        // A fresh client core per call, so each call makes its own connection and handshake.
        return IHelloServer.Factory.getInstance().create(register.lookupRemoteObject("Hello")).hello("there");
    }

    @AfterEach
    void stop()
    {
        for (ICore core : cores)
        {
            core.shutdown();
        }
    }

    @Test
    void refusalIsARemoteException()
    {
        // The resolver refuses every request with code 7, which must surface on the client as a
        // RemoteException whose message ends with the text given.
        ICore server = core((c, channel, resource, encodings, result) -> result.refuse(7, "go away"));
        String uri = server.startListenService("tcp://127.0.0.1:0", null).getLocalURI();
        RemoteException ex = assertThrows(RemoteException.class,
                () -> core(ARMI.createDefaultResourceResolver()).getRemoteObjectRegister(uri));
        assertTrue(ex.getMessage().endsWith("go away"), ex.getMessage());
    }

    @Test
    void requestSpanningReadsKeepsItsText() throws Exception
    {
        List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        ICore server = core((c, channel, resource, encodings, result) -> {
            asked.add(resource);
            result.refuse(7, "no");
        });
        String uri = server.startListenService("tcp://127.0.0.1:0", null).getLocalURI();
        // 300 two-byte UTF-8 characters make a 600-byte resource, so multibyte characters must
        // decode intact wherever the server's reads split the request.
        String resource = "\u00e9".repeat(300);
        // The port is the text after the last colon of the bound URI.
        try (Socket s = new Socket("127.0.0.1", Integer.parseInt(uri.substring(uri.lastIndexOf(':') + 1))))
        {
            s.getOutputStream().write(("{\"armi\":\"1.5\",\"request\":{\"resource\":\"" + resource
                    + "\",\"encoding\":[\"json\"]}}").getBytes(StandardCharsets.UTF_8));
            // Blocks until the server closes the socket after refusing, so the resolver has run by
            // the time the list is checked.
            s.getInputStream().readAllBytes();
        }
        assertEquals(List.of(resource), asked);
    }

    @Test
    void redirectLeadsToTheOtherService() throws Exception
    {
        String target = helloServer();
        // The client follows the redirect to the target and gets its answer there.
        ICore redirector = core((c, channel, resource, encodings, result) -> result.redirect(target));
        assertEquals("Hello there", hello(redirector.startListenService("tcp://127.0.0.1:0", null).getLocalURI()));
    }

    @Test
    void forwardRelaysToTheOtherService() throws Exception
    {
        String target = helloServer();
        ICore forwarder = core((c, channel, resource, encodings, result) -> {
            try
            {
                result.forward(channel, encodings, target, null);
            }
            catch (TimeOutException ex)
            {
                // forward declares the checked TimeOutException, which the resolver lambda cannot
                // throw, so it is wrapped.
                throw new RuntimeException(ex);
            }
        });
        assertEquals("Hello there", hello(forwarder.startListenService("tcp://127.0.0.1:0", null).getLocalURI()));
    }

    @Test
    void otherVersionIsRefusedOnBothSides() throws Exception
    {
        try (ServerSocket peer = new ServerSocket(0))
        {
            Thread answer = new Thread(() -> {
                try (Socket s = peer.accept())
                {
                    // The fake peer reads the request, answers with version 1.4, then blocks on
                    // read until the client drops the connection; any error in this thread is
                    // ignored.
                    s.getInputStream().read(new byte[512]);
                    s.getOutputStream().write("{\"armi\":\"1.4\",\"result\":{\"encoding\":\"json\"}}".getBytes(StandardCharsets.UTF_8));
                    s.getInputStream().read();
                }
                catch (Exception ex)
                {
                }
            });
            answer.start();
            RuntimeException ex = assertThrows(RuntimeException.class,
                    () -> core(ARMI.createDefaultResourceResolver()).getRemoteObjectRegister("tcp://127.0.0.1:" + peer.getLocalPort()));
            assertTrue(ex.getMessage().endsWith("Versions do not match"), ex.getMessage());
        }

        String uri = helloServer();
        try (Socket s = new Socket("127.0.0.1", Integer.parseInt(uri.substring(uri.lastIndexOf(':') + 1))))
        {
            OutputStream out = s.getOutputStream();
            // The opposite direction: the real server gets a version 1.0 request and answers with
            // code -7 before closing.
            out.write("{\"armi\":\"1.0\",\"request\":{\"resource\":\"\",\"encoding\":[\"json\"]}}".getBytes(StandardCharsets.UTF_8));
            InputStream in = s.getInputStream();
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(reply.contains("\"code\":-7"), reply);
        }
    }

    @Test
    void closingConnectionFailsTheWaitingCall() throws Exception
    {
        ICore server = core(ARMI.createDefaultResourceResolver());
        server.publish("Hello", new HelloWorldTest.HelloServer());
        String uri = server.startListenService("tcp://127.0.0.1:0", null).getLocalURI();
        IHelloServer stub = IHelloServer.Factory.getInstance().create(
                core(ARMI.createDefaultResourceResolver()).getRemoteObjectRegister(uri).lookupRemoteObject("Hello"));
        new Thread(() -> {
            try
            {
                // The server answers "slow" after 1500 ms, so shutting it down at 300 ms cuts the
                // connection while the call is still waiting.
                Thread.sleep(300);
            }
            catch (InterruptedException ex)
            {
            }
            server.shutdown();
        }).start();
        long start = System.currentTimeMillis();
        assertThrows(ConnectionException.class, () -> stub.hello("slow"));
        // The call must fail on the dropped connection within 5 seconds, well short of the
        // 10-second invocation timeout.
        assertTrue(System.currentTimeMillis() - start < 5000);
    }
}
