/*
 * Client side of the XML-RPC link: sends a serialized command as the single byte-array argument of
 * the remote execBoCommand and returns its byte-array reply.
 */
package com.welrarix.transnms.client.model.base;

import java.net.MalformedURLException;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;

public class RemoteBOProxy {
    private XmlRpcClient client;

    public RemoteBOProxy(String url) throws MalformedURLException {
        client = new XmlRpcClient(url);
    }

    public byte[] exec(byte[] paras) throws Exception {
        Vector<Object> params = new Vector<Object>();
        params.add(paras);
        return (byte[]) client.execute("execBoCommand", params);
    }
}
