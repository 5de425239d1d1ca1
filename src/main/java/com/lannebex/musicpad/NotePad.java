/*
 * A touchable pad in a grid that plays one or more sound assets through the shared SoundPlayer.
 * The constructor builds the normal and pressed gradient backgrounds, places the pad in a grid
 * cell, loads its notes, and adds a label view and a hidden pointer image. onTouch calls press on
 * touch down and release on up or cancel. press swaps to the pressed background, notifies the play
 * listener, starts each note and hides the pointer. release restores the background and stops the
 * notes only when stopOnTouchUp is set.
 */
package com.lannebex.musicpad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.AppCompatImageView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class NotePad extends RelativeLayout implements View.OnTouchListener {
	private int index;
	private String key;
	private boolean stopOnTouchUp = false;
	private float volume = 1.0f;
	private Context context;

	private GradientDrawable normalBackground;
	private GradientDrawable pressedBackground;

	/**
	 * Sound ids from SoundPlayer.loadSound, in the order of the notes string; a failed load adds
	 * -1.
	 */
	private ArrayList<Integer> noteIds = new ArrayList<Integer>();
	private OnPlayListener playListener = null;

	private AppCompatImageView pointer;

	public NotePad(Context context, String notes, String k, String label, int i, int padding, int r, int c, float v, String color) {		
		super(context);
		this.context = context;
		index = i;
		key = k;
		volume = v;

		int normalColor1 = 0xffa6c0cd;
		int normalColor2 = 0xff255779;
		int pressedColor1 = 0xffcdc0a6;
		int pressedColor2 = 0xff795725;

		// A custom color replaces the default gradient colors
		if (!color.isEmpty()) {
			int c1, c2;
			// The array is named hsv but holds hue, saturation and lightness, so index 1 is
			// saturation. For a saturation of 0.04, the normal center color gets 0.08 and the
			// pressed center color gets 0.8.
			float[] hsv = new float[3];

			c1 = Color.parseColor(color);
			ColorUtils.colorToHSL(c1, hsv);

			hsv[1] *= 2.0f;
			c2 = ColorUtils.HSLToColor(hsv);
			normalColor1 = c2;
			normalColor2 = c1;

			hsv[1] *= 10.0f;
			pressedColor1 = ColorUtils.HSLToColor(hsv);
			pressedColor2 = c2;

		}

		normalBackground  = new GradientDrawable();
		normalBackground.setCornerRadius(DensityUtil.dpToPx(context, 10.0f));
		normalBackground .setGradientType(GradientDrawable.RADIAL_GRADIENT);
		normalBackground .setGradientCenter(0.5f, 0.5f);
		normalBackground .setGradientRadius(DensityUtil.dpToPx(context, 300.0f));
		normalBackground .setColors(new int[] {
				normalColor1, normalColor2, normalColor2
		});

		pressedBackground = new GradientDrawable();
		pressedBackground.setCornerRadius(DensityUtil.dpToPx(context, 10.0f));
		pressedBackground.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		pressedBackground.setGradientCenter(0.5f, 0.5f);
		pressedBackground.setGradientRadius(DensityUtil.dpToPx(context, 300.0f));
		pressedBackground.setColors(new int[] {
				pressedColor1, pressedColor2, pressedColor2
		});

		GridLayout.LayoutParams gridParams = new GridLayout.LayoutParams();
		// Weight 1 on both specs lets cells share spare space evenly, and padding becomes equal
		// margins on all four sides.
		gridParams.columnSpec = GridLayout.spec(c, 1.0f);
		gridParams.rowSpec = GridLayout.spec(r, 1.0f);
		gridParams.topMargin = padding;
		gridParams.bottomMargin = padding;
		gridParams.rightMargin = padding;
		gridParams.leftMargin = padding;

		setLayoutParams(gridParams);

		// SoundPlayer.initialize must have run before this, because loading goes through its
		// instance.
		loadNotes(notes);

		setBackground(normalBackground);

		NoteTextView textView = new NoteTextView(this.context, null, key);
		textView.setPadding(20, 4, 4, 4);
		textView.setTextSize(20);
		textView.setText(label);
		addView(textView);

		pointer = new AppCompatImageView(this.context);
		pointer.setImageDrawable(this.context.getResources().getDrawable(R.drawable.mouse));

		// 128 by 128 pixels, centered over the pad.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(128, 128);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		pointer.setLayoutParams(lp);

		addView(pointer);

		pointer.setVisibility(INVISIBLE);
	}

	public void press() {
		setBackground(pressedBackground);

		float v = 1.0f * volume;

		// The listener is told before any note starts.
		if (null != playListener)
			playListener.onPlay(this);

		for (int i = 0; i < noteIds.size(); i++) {
			int id = noteIds.get(i);		
			SoundPlayer.getInstance().play(id, v);
		}

		if (isPointerVisible())
			hidePointer();
	}

	public void loadNotes(String notes) {
		// Each comma-separated part is an asset file name. Calling this again appends to the
		// existing ids rather than replacing them.
		String[] split = notes.split(",");
		for (String note : split) {
			int id = SoundPlayer.getInstance().loadSound(note);
			noteIds.add(id);
		}
	}

	public void release() {
		setBackground(normalBackground);

		// Without this flag, a released pad lets its notes keep sounding.
		if (stopOnTouchUp) {
			for (int i = 0; i < noteIds.size(); i++) {
				int id = noteIds.get(i);		
				SoundPlayer.getInstance().stop(id);
			}
		}
	}

	public void showPointer() {
		pointer.setVisibility(VISIBLE);
	}

	public void hidePointer() {
		pointer.setVisibility(INVISIBLE);
	}

	public boolean isPointerVisible() {
		return pointer.getVisibility() == VISIBLE;
	}

	public void triggerPress() {
		press();
	}

	public String getKey() {
		return key;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The raw action is compared, so multi-touch pointer events match no case and are
		// ignored. Returning true keeps the gesture, so ACTION_UP still arrives.
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			press();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release();
			break;
		}

		return true;
	}

	public void setOnPlayListener(OnPlayListener listener) {
		playListener = listener;
	}

	public void setStopOnTouchUp(boolean stop) {
		stopOnTouchUp  = stop;
	}
}
