package com.pridalor.nativ.framework.model;

/**
 * Common base of the app-side model holders, typed by the holder itself. It declares no members.
 */
public abstract class BaseModel<T> {

}
