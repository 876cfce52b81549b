package com.pridalor.nativ.clientsdk.model;

/**
 * A message on a report as carried by Report. No caller reads its fields.
 */
public class ReportUserMessagesItem {
}
