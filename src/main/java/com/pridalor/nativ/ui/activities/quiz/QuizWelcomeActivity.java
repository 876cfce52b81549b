/*
 * Shows the quiz welcome layout; the continue button starts QuizQuestionActivity and finishes this
 * screen, so Back does not return here.
 */
package com.pridalor.nativ.ui.activities.quiz;

import android.os.Bundle;
import android.view.View;

import com.pridalor.nativ.R;
import com.pridalor.nativ.ui.activities.base.BaseActivity;

public class QuizWelcomeActivity extends BaseActivity{


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz_welcome);
		initViews();
	}

	private void initViews()
	{
        findViewById(R.id.welcome_act_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QuizQuestionActivity also sends the user back here when its question request
                // fails.
                QuizQuestionActivity.launchActivity(QuizWelcomeActivity.this, QuizQuestionActivity.class);
                finish();
            }
        });

	}

}
