/*
 * A command travels as bytes from toBytes and is rebuilt with fromBytes. The receiver fills in the
 * result or the exception and returns it the same way. Args, result and exception must all be
 * Serializable, or writeObject throws NotSerializableException.
 */
package com.welrarix.transnms.server.bo.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** One call of a BO method, sent Java-serialized; it comes back with its result or exception. */
public class BoCommand implements Serializable {
    private static final long serialVersionUID = 1L;
    private String boName;
    private String methodName;
    private Class[] paraClassTypes;
    private Object[] args;
    /**
     * Both start null and are set by whichever side runs the call; on success the exception stays
     * null.
     */
    private Object result;
    private Exception exception;

    public BoCommand(String boName, String methodName, Class[] paraClassTypes, Object[] args) {
        this.boName = boName;
        this.methodName = methodName;
        this.paraClassTypes = paraClassTypes;
        this.args = args;
    }

    /**
     * Reads exactly one object and casts it. Bytes holding another type fail with
     * ClassCastException, and a class this side cannot load gives ClassNotFoundException.
     */
    public static BoCommand fromBytes(byte[] bytes) throws IOException, ClassNotFoundException {
        return (BoCommand) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
    }

    public static byte[] toBytes(BoCommand cmd) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(cmd);
        // Closing flushes the object stream's buffered data into the byte array, so the array is
        // read only after this.
        out.close();
        return bytes.toByteArray();
    }

    public String getBoName() {
        return boName;
    }

    public String getMethodName() {
        return methodName;
    }

    public Class[] getParaClassTypes() {
        return paraClassTypes;
    }

    public Object[] getArgs() {
        return args;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
