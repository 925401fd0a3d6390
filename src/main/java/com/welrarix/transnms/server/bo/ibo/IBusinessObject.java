/*
 * A marker with no methods; registry entries implementing it count as local BOs.
 */
package com.welrarix.transnms.server.bo.ibo;

public interface IBusinessObject {
}
