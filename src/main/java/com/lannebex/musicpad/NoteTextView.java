/*
 * A label built from an inflated layout, with a number text between a top dot and a bottom dot;
 * both dots start hidden. setText turns a two-character label with a leading or trailing dot into
 * the bare character plus the matching visible dot. The color and size setters apply to all three
 * texts.
 */
package com.lannebex.musicpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NoteTextView extends LinearLayout {

    private TextView number;
    private TextView topdot;
    private TextView bottomdot;

    private String key;

    public NoteTextView(Context context, AttributeSet attrs, String key) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.note_text_view, this, true);

        topdot = (TextView) findViewById(R.id.topdot);
        number = (TextView) findViewById(R.id.number);
        bottomdot = (TextView) findViewById(R.id.bottomdot);

        topdot.setVisibility(TextView.INVISIBLE);
        bottomdot.setVisibility(TextView.INVISIBLE);

        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    public int getNoteWidth() {
        // Needs layout params to be set first, for example by setWidth.
        return getLayoutParams().width;
    }

    public void setColor(int color) {
        number.setTextColor(color);
        topdot.setTextColor(color);
        bottomdot.setTextColor(color);
    }

    public void setText(String text) {
        boolean showtopdot = false;
        boolean showbottomdot = false;

        // ".5" shows "5" with the top dot, and "5." shows "5" with the bottom dot. Other
        // two-character text such as "12", and text of any other length, passes through unchanged,
        // and dots already shown stay shown.
        if (text.length() == 2) {
            if (text.charAt(0) == '.') {
                showtopdot = true;
                text = String.format("%c", text.charAt(1));
            }
            else if (text.charAt(1) == '.') {
                showbottomdot = true;
                text = String.format("%c", text.charAt(0));
            }
        }
        else {
            text = String.format("%s", text);
        }

        number.setText(text);

        if (showtopdot)
            topdot.setVisibility(TextView.VISIBLE);

        if (showbottomdot)
            bottomdot.setVisibility(TextView.VISIBLE);
    }

    public void setTextSize(float size) {
        number.setTextSize(size);
        topdot.setTextSize(size);
        bottomdot.setTextSize(size);
    }

    public void setWidth(int width) {
        setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
    }
}
