/*
 * Gson target for one quiz question, read-only after parsing. The text fields stay null when
 * absent, while the two answer-check fields start from defaults that the server's values
 * overwrite.
 */
package com.pridalor.nativ.clientsdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * One quiz question with up to four answers. goodAnswerNum is the 1-based number of the right
 * answer, and an empty goodAnswerText means no explanation is shown after a right answer.
 */
public class QuizQuestionsArrayItem {
    @SerializedName("title")
    private String title = null;
    @SerializedName("description")
    private String description = null;
    @SerializedName("question")
    private String question = null;
    /**
     * The four answers are separate fields, so a question with fewer answers leaves the unused
     * ones null.
     */
    @SerializedName("answer1")
    private String answer1 = null;
    @SerializedName("answer2")
    private String answer2 = null;
    @SerializedName("answer3")
    private String answer3 = null;
    @SerializedName("answer4")
    private String answer4 = null;
    @SerializedName("media")
    private String media = null;
    /**
     * Defaults to 0 when absent, which matches none of answer1 to answer4; with good_answer_num 3,
     * answer3 is the right one.
     */
    @SerializedName("good_answer_num")
    private int goodAnswerNum = 0;
    /**
     * Starts as an empty string rather than null, so a missing key reads as no explanation.
     */
    @SerializedName("good_answer_text")
    private String goodAnswerText = "";

    //------------------------------------------------------------------------------------------//
    //-------------------------------- Public methods ------------------------------------------//
    //------------------------------------------------------------------------------------------//

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer1() {
        return answer1;
    }

    public String getAnswer2() {
        return answer2;
    }

    public String getAnswer3() {
        return answer3;
    }

    public String getAnswer4() {
        return answer4;
    }

    public String getMedia() {
        return media;
    }

    public int getGoodAnswerNum() {
        return goodAnswerNum;
    }

    public String getGoodAnswerText() {
        return goodAnswerText;
    }
}
