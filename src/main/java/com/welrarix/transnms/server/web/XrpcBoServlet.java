/*
 * Exposes business-object calls over XML-RPC and reports their use on a status page. POST bodies
 * go to an XmlRpcServer that dispatches to this servlet's public methods, chiefly execBoCommand.
 * That method decodes a BoCommand, runs the named method on a local business object by reflection
 * or forwards the raw bytes to a remote proxy, and returns the encoded reply. Timing statistics
 * for local calls sit in a map shared by all concurrent requests, and GET renders them as HTML
 * with the registered service names. init must run before any POST, since it creates the XML-RPC
 * server.
 */
package com.welrarix.transnms.server.web;

import com.welrarix.common.util.debug.LogHome;
import com.welrarix.common.util.except.UserException;
import com.welrarix.common.util.io.NetHelper;
import com.welrarix.transnms.client.model.base.CmdStatInfo;
import com.welrarix.transnms.client.model.base.RemoteBOProxy;
import com.welrarix.transnms.server.bo.base.BoCommand;
import com.welrarix.transnms.server.bo.base.ServiceUtils;
import com.welrarix.transnms.server.bo.base.XrpcServiceUtils;
import com.welrarix.transnms.server.bo.ibo.IBusinessObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.xmlrpc.XmlRpc;
import org.apache.xmlrpc.XmlRpcServer;

public class XrpcBoServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    /**
     * Counts successful local invocations across all requests; every thousandth one triggers a
     * dump of all statistics to the log.
     */
    private AtomicLong invokeCount=new AtomicLong();
    /**
     * Keyed by "boName.methodName"; a concurrent map because one servlet instance serves many
     * requests at once.
     */
    private Map<String,CmdStatInfo> boInvokeStatInfo = new ConcurrentHashMap <String,CmdStatInfo>();
    private XmlRpcServer xmlrpc;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // Case-insensitive match, so "TRUE" or "True" also turns on XML-RPC debugging.
        if ("true".equalsIgnoreCase(config.getInitParameter("debug"))) {
            XmlRpc.setDebug(true);
        }
        xmlrpc = new XmlRpcServer();
        try {
            // Under "$default", XML-RPC method names with no handler prefix resolve to this
            // servlet's public methods, such as execBoCommand.
            xmlrpc.addHandler("$default", this);
        } catch (Exception e) {

        }

    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        response.setContentType("text/html; charset=gbk");
        PrintWriter pw = response.getWriter();
        pw.println("<html><br>" + NetHelper.getHostName() + "(" + NetHelper.getHostIP() + ")上[" + System.getProperty("servername") + "]服务器提供的 HTTP-JSON 服务正常运行！<br><br>");
        pw.println("本服务器发布的服务：<br>");
        pw.println("<table border=2 cellspacing=2 cellpadding=2>");
        pw.println("<table border=2 cellspacing=2 cellpadding=2>");
        pw.println("<tr><th>服务名</th></tr>");
        // With no registered services this single empty name still yields one table row with an
        // empty cell.
        String[] names = new String[]{""};
        List boNames = ServiceUtils.getAllBoNames();
        if (boNames.size() > 0) {
            names = new String[boNames.size()];
            Object[] objs = boNames.toArray();
            for (int i = 0; i < objs.length; i++) {
                names[i] = objs[i].toString();
            }
        }
        for (int i = 0; i < names.length; i++) {
            String boName = names[i];
            pw.println("<tr bgcolor='#b0ffb0'>");
            pw.println("<td>" + boName + "</td>");
            pw.println("</tr>");
        }
        pw.println("</table>");

        pw.println("<br>本服务器各服务接口访问统计：<br>");
        pw.println("<table border=2 cellspacing=2 cellpadding=2>");
        pw.println("<tr><th>服务.方法</th><th>调用次数</th><th>最大耗时(ms)</th><th>最大耗时发生时间</th><th>最小耗时(ms)</th><th>最小耗时发生时间</th></tr>");

        // Iteration over the concurrent map's values does not throw if execBoCommand adds entries
        // meanwhile, but it may miss entries added during the loop.
        Iterator iterator =this.boInvokeStatInfo.values().iterator();
        while(iterator.hasNext()) {
        	 CmdStatInfo cmdStatInfo=(CmdStatInfo)iterator.next();
        	 pw.println("<tr bgcolor='#b0ffb0'>");
        	 pw.println("<td>" + cmdStatInfo.getActionName() + "</td><td>" + cmdStatInfo.getCount() + "</td><td>" + cmdStatInfo.getMaxActionTime() + "</td><td>" + cmdStatInfo.getMaxActionDate() + "</td><td>" + cmdStatInfo.getMinActionTime() + "</td><td>" + cmdStatInfo.getMinActionDate() + "</td>");
        	 pw.println("</tr>");
        }
        pw.println("</table>");
        pw.println("</html>");
        pw.flush();
        pw.close();
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        // The XML-RPC server parses the request, calls the matching handler method and returns the
        // complete XML response as bytes.
        byte[] result = xmlrpc.execute(req.getInputStream());
        // the response
        res.setContentType("text/xml");
        // The reply is fully buffered, so its exact length is known before any byte is written.
        res.setContentLength(result.length);
        OutputStream output = res.getOutputStream();
        output.write(result);
        output.flush();
    }

    /**
     * Returns either the remote proxy's bytes unchanged or the encoded command, which carries the
     * result or the exception.
     */
    public byte[] execBoCommand(byte[] paras) {
        long startTime = System.currentTimeMillis();
        BoCommand cmd = null;
        byte[] remoteResult = null;
        try {
            // If decoding fails, cmd stays null and the outer catch builds an empty command to
            // carry the error.
            cmd = BoCommand.fromBytes(paras);
            String boName = "";
            String actionName = "";
            try {
                boName = cmd.getBoName();
                IBusinessObject localBO = XrpcServiceUtils.getLocalBO(boName);
                if (localBO != null) {
                    LogHome.getLog().info("--------调用本地BO开始");
                    String methodName = cmd.getMethodName();
                    LogHome.getLog().info("--------调用方法：" + boName + "." + methodName);
                    Class[] paraClassTypes = cmd.getParaClassTypes();
                    Object[] args = cmd.getArgs();
                    // getMethod finds only public methods whose parameter types match exactly; a
                    // mismatch throws NoSuchMethodException, which the inner catch records on cmd.
                    Method method = localBO.getClass().getMethod(methodName, paraClassTypes);
                    Object invoke = method.invoke(localBO, args);
                    // Arguments are cleared so the encoded reply does not send them back to the
                    // caller.
                    cmd.setArgs(null);
                    cmd.setResult(invoke);
                    actionName = cmd.getBoName() + "." + cmd.getMethodName();
                    LogHome.getLog().info("--------调用本地BO结束-----------");
                    // statistics are kept only for successful local calls
                    CmdStatInfo csi = this.boInvokeStatInfo.get(actionName);
                    if (csi == null) {
                        csi = new CmdStatInfo();
                        csi.setActionName(actionName);
                        // Two threads may both find no entry; putIfAbsent keeps one instance, and
                        // the other thread adopts it so that counts are not split.
                        CmdStatInfo old = this.boInvokeStatInfo.putIfAbsent(csi.getActionName(), csi);
                        csi = old != null ? old : csi;
                    }
                    // Elapsed time is measured from method entry, so it includes decoding and
                    // reflective lookup, not just the business call.
                    long aTime = System.currentTimeMillis() - startTime;
                    csi.addStatInfo(actionName, aTime);
                    // For example, the 1000th and 2000th successful local calls each log one line
                    // per action.
                    if (this.invokeCount.incrementAndGet() % 1000 == 0) {
                        String info = "";
                        Iterator iterator = this.boInvokeStatInfo.values().iterator();
                        while (iterator.hasNext()) {
                            CmdStatInfo cmdStatInfo = (CmdStatInfo) iterator.next();
                            if (cmdStatInfo != null) {
                                info = info + cmdStatInfo.toString() + "\r\n";
                            }
                        }
                        LogHome.getLog().info("BoCommandStatInfo:\r\n" + info);
                    }
                } else {
                    LogHome.getLog().info("--------调用远程BO:" + boName);
                    RemoteBOProxy remoteBOProxy = XrpcServiceUtils.getRemoteBOProxy(boName);
                    if (remoteBOProxy == null) {
                        throw new UserException("通过" + boName + "没有找到对应的bo");
                    } else {
                        // The remote reply is already encoded, so it is returned as is and cmd is
                        // never re-encoded on this path.
                        remoteResult = remoteBOProxy.exec(paras);
                    }
                }
            } catch (Exception e) {
                cmd.setException(new UserException(e));
                LogHome.getLog().error(e.getMessage(), e);
            }
        } catch (Throwable e) {
            // cmd is null only when BoCommand.fromBytes itself threw.
            if (cmd == null) {
                cmd = new BoCommand(null, null, null, null);
            }
            cmd.setException(new UserException(e));
            LogHome.getLog().error(e.getMessage(), e);
        } finally {
            // Runs for local calls and all failures; a successful remote call skips this and
            // returns its bytes below.
            if (remoteResult == null) {
                try {
                    return BoCommand.toBytes(cmd);
                } catch (Exception e) {
                    // The result is dropped so that the retry only has to encode the wrapping
                    // exception.
                    cmd.setResult(null);
                    cmd.setException(new Exception("转换异常", e));
                    LogHome.getLog().error(e.getMessage(), e);
                    try {
                        return BoCommand.toBytes(cmd);
                    } catch (Exception e2) {
                        LogHome.getLog().error(e2.getMessage(), e2);
                    }
                }
            }
        }
        // Reached with null only when both encoding attempts failed on a path without a remote
        // reply.
        return remoteResult;
    }
}
