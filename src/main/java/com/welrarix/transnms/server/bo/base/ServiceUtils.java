package com.welrarix.transnms.server.bo.base;

import com.welrarix.transnms.client.model.base.RemoteBOProxy;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The BO registry, read once from bo.properties or the file that -Dbo.config names:
 * "name = class" of a BO held here, or "name = http://host:port/xrpc" of the server that holds it.
 */
public class ServiceUtils {
    static final Map<String, Object> bos = new TreeMap<String, Object>();

    static {
        try {
            String file = System.getProperty("bo.config");
            InputStream in = file == null ? ServiceUtils.class.getResourceAsStream("/bo.properties") : new FileInputStream(file);
            Properties props = new Properties();
            props.load(in);
            in.close();
            for (String name : props.stringPropertyNames()) {
                String value = props.getProperty(name).trim();
                bos.put(name, value.startsWith("http") ? new RemoteBOProxy(value) : Class.forName(value).newInstance());
            }
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static List getAllBoNames() {
        return new ArrayList<String>(bos.keySet());
    }
}
