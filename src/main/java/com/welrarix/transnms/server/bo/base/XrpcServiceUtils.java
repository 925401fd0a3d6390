/*
 * Looks a name up in the ServiceUtils registry and returns the entry only if it has the requested
 * kind. An unknown name, or an entry of the other kind, yields null.
 */
package com.welrarix.transnms.server.bo.base;

import com.welrarix.transnms.client.model.base.RemoteBOProxy;
import com.welrarix.transnms.server.bo.ibo.IBusinessObject;

public class XrpcServiceUtils {
    public static IBusinessObject getLocalBO(String boName) {
        Object bo = ServiceUtils.bos.get(boName);
        return bo instanceof IBusinessObject ? (IBusinessObject) bo : null;
    }

    public static RemoteBOProxy getRemoteBOProxy(String boName) {
        Object bo = ServiceUtils.bos.get(boName);
        return bo instanceof RemoteBOProxy ? (RemoteBOProxy) bo : null;
    }
}
