/*
 * Starts a plain XML-RPC server as the second server, writes a temporary BO config naming a local
 * EchoBO and a RemoteBO held there, then serves XrpcBoServlet from an embedded Jetty. bo.config is
 * set before Jetty starts because ServiceUtils reads its registry once, at class load.
 */
package com.welrarix.transnms.server.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welrarix.common.util.except.UserException;
import com.welrarix.transnms.client.model.base.RemoteBOProxy;
import com.welrarix.transnms.server.bo.base.BoCommand;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import org.apache.xmlrpc.WebServer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.BeforeClass;
import org.junit.Test;

public class XrpcBoServletTest {
    private static String url;

    /** Stands in for the other server, which holds RemoteBO. */
    public static class SecondServer {
        public byte[] execBoCommand(byte[] paras) throws Exception {
            BoCommand cmd = BoCommand.fromBytes(paras);
            cmd.setResult("from second");
            return BoCommand.toBytes(cmd);
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 asks the system for a free port. The socket is closed at once so that the XML-RPC
        // server can bind that port.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        WebServer second = new WebServer(port);
        // "$default" lets SecondServer answer the bare execBoCommand name that RemoteBOProxy
        // sends.
        second.addHandler("$default", new SecondServer());
        second.start();
        File config = File.createTempFile("bo-config", ".properties");
        config.deleteOnExit();
        Files.write(config.toPath(), ("EchoBO=com.welrarix.transnms.server.bo.impl.EchoBO\n"
                + "RemoteBO=http://localhost:" + port + "/xrpc\n").getBytes());
        System.setProperty("bo.config", config.getPath());
        Server jetty = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(XrpcBoServlet.class, "/xrpc");
        jetty.setHandler(context);
        jetty.start();
        url = jetty.getURI() + "xrpc";
    }

    private static BoCommand call(String boName, String methodName) throws Exception {
        BoCommand cmd = new BoCommand(boName, methodName, new Class[]{String.class}, new Object[]{"hello"});
        return BoCommand.fromBytes(new RemoteBOProxy(url).exec(BoCommand.toBytes(cmd)));
    }

    @Test
    public void localCallIsAnsweredAndCountedOnStatusPage() throws Exception {
        BoCommand answer = call("EchoBO", "echo");
        assertEquals("hello", answer.getResult());
        assertNull(answer.getException());
        // The \A delimiter makes next() return the whole response, the status page from a plain
        // GET, decoded as GBK.
        String page = new Scanner(new URL(url).openStream(), "GBK").useDelimiter("\\A").next();
        assertTrue(page, page.contains("<td>EchoBO</td>") && page.contains("<td>RemoteBO</td>"));
        // A count of 1 holds whatever the test order, since no other test calls EchoBO.echo.
        assertTrue(page, page.contains("<td>EchoBO.echo</td><td>1</td>"));
    }

    @Test
    public void unknownBoAndMissingMethodComeBackAsExceptions() throws Exception {
        Exception e = call("NoSuchBO", "echo").getException();
        // For an unknown BO the UserException arrives wrapped, so its message is checked on the
        // cause.
        assertTrue(e.getCause() instanceof UserException);
        assertEquals("通过NoSuchBO没有找到对应的bo", e.getCause().getMessage());
        // A missing method comes back as a UserException that wraps the NoSuchMethodException.
        e = call("EchoBO", "shout").getException();
        assertTrue(e instanceof UserException);
        assertTrue(e.getCause() instanceof NoSuchMethodException);
    }

    @Test
    public void callForBoOfAnotherServerGetsThatServersAnswer() throws Exception {
        assertEquals("from second", call("RemoteBO", "echo").getResult());
    }
}
