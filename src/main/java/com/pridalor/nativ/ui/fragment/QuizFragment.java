/*
 * Shows one multiple-choice quiz question with two to four answers and an optional image. It
 * highlights the tapped answer and reports its number, 1 to 4, to the host. onAttach requires the
 * host to implement OnAnswerSelectedListener and throws otherwise. The caller supplies the
 * question with setQuestion. onResume refills every view from it and clears any earlier selection
 * each time the fragment resumes.
 */
package com.pridalor.nativ.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalor.nativ.R;
import com.pridalor.nativ.clientsdk.model.QuizQuestionsArrayItem;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.common.logging.StringUtils;
import com.pridalor.nativ.storage.ImageLoader;

public class QuizFragment extends BaseFragment implements  View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach, so clicks reach the host only while the fragment is
     * attached.
     */
    private OnAnswerSelectedListener listener;
    /**
     * Starts as an empty item so onResume has an object to read even if setQuestion was never
     * called.
     */
    private QuizQuestionsArrayItem question = new QuizQuestionsArrayItem();

    /**
     * Stores the given item and returns this, so it can be chained right after construction.
     */
    public QuizFragment setQuestion(QuizQuestionsArrayItem question) {
        this.question = question;
        return this;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnAnswerSelectedListener) {
            listener = (OnAnswerSelectedListener) context;
        }else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBarcodeFragmentListener");
        }
    }

    /**
     * Repeats the same listener check for the Activity-based attach callback, so the listener is
     * set whichever overload runs.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnAnswerSelectedListener) {
            listener = (OnAnswerSelectedListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnBarcodeFragmentListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }



    /**
     * Inflates the same layout that getLayoutId returns, without going through the base class.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(
                R.layout.fragment_quiz, container, false);

    }

    /**
     * Runs on every resume, so texts are rewritten and the selection is cleared when the user
     * returns. Answer rows hidden here are never made visible again by this class.
     */
    @Override
    public void onResume() {
        super.onResume();

        TextView titleTXT = getView().findViewById(R.id.quiz_frag_subject);
        TextView bodyTXT = getView().findViewById(R.id.quiz_frag_body);
        TextView questionTXT = getView().findViewById(R.id.quiz_frag_question);
        TextView answer1TXT = getView().findViewById(R.id.quiz_frag_answer1_text);
        TextView answer2TXT = getView().findViewById(R.id.quiz_frag_answer2_text);
        TextView answer3TXT = getView().findViewById(R.id.quiz_frag_answer3_text);
        TextView answer4TXT = getView().findViewById(R.id.quiz_frag_answer4_text);
        ImageView pic = getView().findViewById(R.id.quiz_frag_pic);
        RelativeLayout answer1Layout = getView().findViewById(R.id.quiz_frag_answer1_layout);
        RelativeLayout answer2Layout = getView().findViewById(R.id.quiz_frag_answer2_layout);
        RelativeLayout answer3Layout = getView().findViewById(R.id.quiz_frag_answer3_layout);
        RelativeLayout answer4Layout = getView().findViewById(R.id.quiz_frag_answer4_layout);

        // Title and description replace the layout's text only when non-empty; otherwise the
        // layout's own text stays.
        if(StringUtils.isNotEmpty(question.getTitle()))
            titleTXT.setText(question.getTitle());

        if(StringUtils.isNotEmpty(question.getDescription()))
            bodyTXT.setText(question.getDescription());

        // The question and the first two answers are always written, so each question must have at
        // least two answers.
        questionTXT.setText(question.getQuestion());

        answer1TXT.setText(question.getAnswer1());
        answer2TXT.setText(question.getAnswer2());

        // The third and fourth answers are optional. For example, a question with only two answers
        // hides both lower rows.
        if(StringUtils.isNotEmpty(question.getAnswer3())){
            answer3TXT.setText(question.getAnswer3());
        }else{
            answer3Layout.setVisibility(View.GONE);
        }

        if(StringUtils.isNotEmpty(question.getAnswer4())){
            answer4TXT.setText(question.getAnswer4());
        }else{
            answer4Layout.setVisibility(View.GONE);
        }

        // A failed image load hides the picture. post queues that change on the view's UI thread,
        // where view changes must be made.
        if(StringUtils.isNotEmpty(question.getMedia())){
            pic.setVisibility(View.VISIBLE);

            ImageLoader.displayCropped(question.getMedia(), pic, null, new ErrorCallback() {

                @Override
                public void onError() {
                    pic.post(new Runnable() {

                        @Override
                        public void run() {
                            pic.setVisibility(View.GONE);
                        }
                    });

                }
            });

        }else{
            pic.setVisibility(View.GONE);

        }

        // All four rows share this fragment as listener, and onClick tells them apart by view id.
        answer1Layout.setOnClickListener(this);
        answer2Layout.setOnClickListener(this);
        answer3Layout.setOnClickListener(this);
        answer4Layout.setOnClickListener(this);

        // Resets the highlight so no answer shows as chosen after a resume.
        clearAnswerSelection();

    }

    /**
     * Each branch first clears every row, then fills that row's circle and turns its text white.
     * It then passes the row's 1-based number to the host. Clearing first keeps only one answer
     * highlighted at a time.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.quiz_frag_answer1_layout:
                clearAnswerSelection();

                ImageButton answer1_btn = getView().findViewById(R.id.quiz_frag_answer1_btn);
                TextView answer1TXT = getView().findViewById(R.id.quiz_frag_answer1_text);
                answer1_btn.setImageResource(R.drawable.quiz_circle_full);
                answer1TXT.setTextColor(ContextCompat.getColor(answer1TXT.getContext(), R.color.white));
                listener.onAnswerSelected(1);
                break;
            case R.id.quiz_frag_answer2_layout:
                clearAnswerSelection();
                ImageButton answer2_btn = getView().findViewById(R.id.quiz_frag_answer2_btn);
                TextView answer2TXT = getView().findViewById(R.id.quiz_frag_answer2_text);
                answer2_btn.setImageResource(R.drawable.quiz_circle_full);
                answer2TXT.setTextColor(ContextCompat.getColor(answer2TXT.getContext(), R.color.white));
                listener.onAnswerSelected(2);

                break;
            case R.id.quiz_frag_answer3_layout:
                clearAnswerSelection();
                ImageButton answer3_btn = getView().findViewById(R.id.quiz_frag_answer3_btn);
                TextView answer3TXT = getView().findViewById(R.id.quiz_frag_answer3_text);
                answer3_btn.setImageResource(R.drawable.quiz_circle_full);
                answer3TXT.setTextColor(ContextCompat.getColor(answer3TXT.getContext(), R.color.white));

                listener.onAnswerSelected(3);

                break;
            case R.id.quiz_frag_answer4_layout:
                clearAnswerSelection();
                ImageButton answer4_btn = getView().findViewById(R.id.quiz_frag_answer4_btn);
                TextView answer4TXT = getView().findViewById(R.id.quiz_frag_answer4_text);
                answer4_btn.setImageResource(R.drawable.quiz_circle_full);
                answer4TXT.setTextColor(ContextCompat.getColor(answer4TXT.getContext(), R.color.white));

                listener.onAnswerSelected(4);

                break;

        }
    }

    /**
     * Resets all four rows to black text and removes the circle drawable, since resource id 0 sets
     * no image. It is public, so the host can also clear the selection.
     */
    public void clearAnswerSelection(){
        ImageButton answer1_btn = getView().findViewById(R.id.quiz_frag_answer1_btn);
        ImageButton answer2_btn = getView().findViewById(R.id.quiz_frag_answer2_btn);
        ImageButton answer3_btn = getView().findViewById(R.id.quiz_frag_answer3_btn);
        ImageButton answer4_btn = getView().findViewById(R.id.quiz_frag_answer4_btn);

        TextView answer1TXT = getView().findViewById(R.id.quiz_frag_answer1_text);
        TextView answer2TXT = getView().findViewById(R.id.quiz_frag_answer2_text);
        TextView answer3TXT = getView().findViewById(R.id.quiz_frag_answer3_text);
        TextView answer4TXT = getView().findViewById(R.id.quiz_frag_answer4_text);


        answer1TXT.setTextColor(ContextCompat.getColor(answer1TXT.getContext(), R.color.black));
        answer2TXT.setTextColor(ContextCompat.getColor(answer2TXT.getContext(), R.color.black));
        answer3TXT.setTextColor(ContextCompat.getColor(answer3TXT.getContext(), R.color.black));
        answer4TXT.setTextColor(ContextCompat.getColor(answer4TXT.getContext(), R.color.black));

        answer1_btn.setImageResource(0);
        answer2_btn.setImageResource(0);
        answer3_btn.setImageResource(0);
        answer4_btn.setImageResource(0);

    }

    /**
     * The host receives the chosen answer as 1 to 4, in the order of the rows on screen.
     */
    public interface OnAnswerSelectedListener {
        public void onAnswerSelected(int answer);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_quiz;
    }
}
