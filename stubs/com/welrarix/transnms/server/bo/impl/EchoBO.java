// Stand-in BO: the real BOs belong to the network-management server, not to this project.
package com.welrarix.transnms.server.bo.impl;

import com.welrarix.transnms.server.bo.ibo.IBusinessObject;

public class EchoBO implements IBusinessObject {
    public String echo(String text) {
        return text;
    }
}
