/*
 * Fieldless type; Gson writes it as {} and skips every incoming key.
 */
package com.pridalor.nativ.clientsdk.model;

public class Empty {
}
