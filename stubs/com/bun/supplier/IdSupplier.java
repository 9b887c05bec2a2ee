/*
 * Stand-in for the MSA OAID SDK's IdSupplier: hands out the device's advertising ids.
 */
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
