package com.pridalor.nativ.clientsdk.model;

/**
 * Reply of the check operations. A successful reply is all that callers act on; no caller reads
 * its fields.
 */
public class SystemMessage {
}
