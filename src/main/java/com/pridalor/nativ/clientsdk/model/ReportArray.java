/*
 * ArrayList subclass; Gson reads each JSON array element as a ReportArrayItem through the
 * superclass type.
 */
package com.pridalor.nativ.clientsdk.model;

import java.util.ArrayList;

public class ReportArray extends ArrayList<ReportArrayItem> {
}
