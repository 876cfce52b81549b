/*
 * A named ArrayList of SettingsArrayItem entries that adds no behaviour.
 */
package com.pridalor.nativ.clientsdk.model;

import java.util.ArrayList;

public class SettingsArray extends ArrayList<SettingsArrayItem> { }
