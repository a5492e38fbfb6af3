package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the MSA OAID SDK 1.1.0 id supplier handed to IIdentifierListener.
 */
public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
