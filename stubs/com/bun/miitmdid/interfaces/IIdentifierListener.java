package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the MSA OAID SDK 1.1.0 listener that receives the device's ids.
 */
public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
