/*
 * Declares an empty public class that adds no fields or methods.
 */
package com.pridalor.nativ.framework.model;

public class ReservedD {

}
