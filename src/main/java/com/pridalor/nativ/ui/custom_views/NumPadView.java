/*
 * Builds a digit keypad as a LinearLayout. initView inflates numpad_view into this view, wires
 * keys 0 to 9 to append to a target EditText, and wires backspace to drop the target's last
 * character. The target starts as a private EditText that is never shown, so callers point the
 * keys at a real field with setInputEditText after construction; both constructors run initView,
 * which replaces the field. Listeners read inputEditText at click time, so a new target takes
 * effect without rebinding, and setEnabled passes the flag to every key.
 */
package com.pridalor.nativ.ui.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pridalor.nativ.R;

public class NumPadView extends LinearLayout {

    /**
     * Kept from initView; no other method in this class reads it.
     */
    Context context;
    EditText inputEditText;

    public EditText getInputEditText() {
        return inputEditText;
    }

    public void setInputEditText(EditText inputEditText) {
        this.inputEditText = inputEditText;
    }

    public NumPadView(Context context) {
        super(context);
        initView(context);
    }

    public NumPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    protected void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.numpad_view, this);
        }

        // This default target is not attached to any layout, so keys have no visible effect until
        // setInputEditText supplies a shown field.
        inputEditText = new EditText(context);

        findViewById(R.id.numpad_btn_0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputEditText.append("0");
            }
        });

        findViewById(R.id.numpad_btn_1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputEditText.append("1");
            }
        });

        findViewById(R.id.numpad_btn_2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputEditText.append("2");
            }
        });

        findViewById(R.id.numpad_btn_3).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputEditText.append("3");
            }
        });

        findViewById(R.id.numpad_btn_4).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputEditText.append("4");
            }
        });

        findViewById(R.id.numpad_btn_5).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputEditText.append("5");
            }
        });

        findViewById(R.id.numpad_btn_6).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputEditText.append("6");
            }
        });

        findViewById(R.id.numpad_btn_7).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputEditText.append("7");
            }
        });

        findViewById(R.id.numpad_btn_8).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputEditText.append("8");
            }
        });

        findViewById(R.id.numpad_btn_9).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputEditText.append("9");
            }
        });

        findViewById(R.id.numpad_btn_backspace).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is needed because substring(0, -1) on an empty string would throw
                // StringIndexOutOfBoundsException.
                if (inputEditText.getText().toString().isEmpty()) {
                    return;
                }

                // Replaces the whole text with all but its final character, so "407" becomes "40"
                // regardless of where the cursor is.
                inputEditText.setText(inputEditText.getText().toString().substring(0, inputEditText.getText().toString().length() - 1));
            }
        });

    }

    @Override
    public void setEnabled(boolean enabled) {
        // ViewGroup.setEnabled does not pass the flag to children, so each key is set
        // individually; otherwise the keys would stay clickable while the pad reports itself
        // disabled.
        super.setEnabled(enabled);

        findViewById(R.id.numpad_btn_0).setEnabled(enabled);
        findViewById(R.id.numpad_btn_1).setEnabled(enabled);
        findViewById(R.id.numpad_btn_2).setEnabled(enabled);
        findViewById(R.id.numpad_btn_3).setEnabled(enabled);
        findViewById(R.id.numpad_btn_4).setEnabled(enabled);
        findViewById(R.id.numpad_btn_5).setEnabled(enabled);
        findViewById(R.id.numpad_btn_6).setEnabled(enabled);
        findViewById(R.id.numpad_btn_7).setEnabled(enabled);
        findViewById(R.id.numpad_btn_8).setEnabled(enabled);
        findViewById(R.id.numpad_btn_9).setEnabled(enabled);
        findViewById(R.id.numpad_btn_backspace).setEnabled(enabled);
    }
}
