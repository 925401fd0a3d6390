/*
 * Accumulates timing statistics for one action: how many times it ran, plus the longest and
 * shortest times and when each was recorded. Samples come in only through addStatInfo, which is
 * synchronized so that count and the extremes change together.
 */
package com.welrarix.transnms.client.model.base;

import java.io.Serializable;
import java.util.Date;

public class CmdStatInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String actionName;
    private long count;
    private long maxActionTime;
    private Date maxActionDate;
    private long minActionTime;
    private Date minActionDate;

    /**
     * The first sample (count 0) sets both max and min. For example, samples 30, 50 and 10 leave
     * max 50 and min 10, each dated when that sample arrived. actionName is overwritten on every
     * call.
     */
    public synchronized void addStatInfo(String actionName, long actionTime) {
        Date now = new Date();
        this.actionName = actionName;
        if (count == 0 || actionTime > maxActionTime) {
            maxActionTime = actionTime;
            maxActionDate = now;
        }
        if (count == 0 || actionTime < minActionTime) {
            minActionTime = actionTime;
            minActionDate = now;
        }
        count++;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public long getCount() {
        return count;
    }

    public long getMaxActionTime() {
        return maxActionTime;
    }

    public Date getMaxActionDate() {
        return maxActionDate;
    }

    public long getMinActionTime() {
        return minActionTime;
    }

    public Date getMinActionDate() {
        return minActionDate;
    }

    public String toString() {
        return actionName + ": count=" + count + ", max=" + maxActionTime + "ms at " + maxActionDate
                + ", min=" + minActionTime + "ms at " + minActionDate;
    }
}
