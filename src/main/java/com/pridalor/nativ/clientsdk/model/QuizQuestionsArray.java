/*
 * ArrayList subclass; Gson takes the QuizQuestionsArrayItem element type from its superclass.
 */
package com.pridalor.nativ.clientsdk.model;

import java.util.ArrayList;

public class QuizQuestionsArray extends ArrayList<QuizQuestionsArrayItem> {
}
