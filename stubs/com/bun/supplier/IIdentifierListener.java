/*
 * Stand-in for the MSA OAID SDK's IIdentifierListener: told whether ids are supported, and given
 * the supplier.
 */
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
