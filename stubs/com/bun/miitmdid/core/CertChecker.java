package com.bun.miitmdid.core;

/**
 * Stand-in for the MSA OAID SDK 1.1.0 certificate checker: K3MsaHandler only tests that the class
 * exists (the device service of this machine accepts every app).
 */
public class CertChecker {
}
