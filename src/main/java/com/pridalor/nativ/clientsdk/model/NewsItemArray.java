/*
 * Named ArrayList subclass, so Gson learns the element type from its superclass.
 */
package com.pridalor.nativ.clientsdk.model;

import java.util.ArrayList;

public class NewsItemArray extends ArrayList<NewsItemArrayItem> {
}
