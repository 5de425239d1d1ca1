/*
 * Shows a horizontal row of notes that scrolls left on a 6 ms timer and scores the keys played
 * against it. checkKey advances currentIdx and playedWidth on each expected key. The scroll task
 * moves the row only until it has scrolled by playedWidth, so the row waits for the player. Once
 * the row has scrolled by its whole width, the listener gets the counts and the line restarts.
 * reset must run after the notes are added, since it computes totalWidth from them.
 */
package com.lannebex.musicpad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class NoteLineLayout extends LinearLayout {
    /**
     * Created on the UI thread that builds the view, so the posted scroll steps run there.
     */
    private Handler handler;
    private LinearLayout noteLine;

    private Timer timer;
    private boolean paused;

    /**
     * Left position of the row after reset, and the reference point for both scroll limits.
     */
    private int startX = 0;
    private int totalWidth;
    /**
     * Sum of the on-screen widths of correctly played notes; the row scrolls left by no more than
     * this.
     */
    private int playedWidth;

    private PositionListener completeListener = null;

    /**
     * Index of the next expected note in the row.
     */
    private int currentIdx = 0;

    private int correctCount = 0;
    private int missCount = 0;
    /**
     * True until start runs. While it is true, the scroll task does nothing.
     */
    private boolean stopped = true;

    public NoteLineLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.handler = new Handler();
        LayoutInflater.from(context).inflate(R.layout.note_line_layout, this, true);
        this.noteLine = (LinearLayout) findViewById(R.id.noteline);
    }

    // Returns 1 for the expected key, 0 for a wrong key and -1 when all notes are done.
    public int checkKey(String key) {
        int childCount = this.noteLine.getChildCount();
        int i = -1;
        if (this.currentIdx < childCount) {
            NoteTextView noteTextView = (NoteTextView) this.noteLine.getChildAt(this.currentIdx);
            if (noteTextView.getKey().equals(key)) {
                this.correctCount++;
                // addNote sets each note's width to round(duration*80), so a note of duration 0.5
                // lets the row advance about 40 px.
                this.playedWidth += noteTextView.getWidth();
                noteTextView.setColor(Color.parseColor("#FFFF0000"));
                setCurrentIdx(this.currentIdx + 1);
                i = 1;
            } else {
                i = 0;
                // A wrong key leaves currentIdx unchanged, so the same note stays expected.
                this.missCount++;
            }
        }
        return i;
    }

    /**
     * Recolours every note white, sums their widths into totalWidth, sizes the row to that sum and
     * moves it back to startX. The score counters are left unchanged.
     */
    public void reset() {
        this.totalWidth = 0;
        this.playedWidth = 0;
        for (int i = 0; i < this.noteLine.getChildCount(); i++) {
            ((NoteTextView) this.noteLine.getChildAt(i)).setColor(Color.parseColor("#FFFFFFFF"));
            this.totalWidth += ((NoteTextView) this.noteLine.getChildAt(i)).getNoteWidth();
        }
        // The row is exactly as wide as its notes.
        this.noteLine.setLayoutParams(new FrameLayout.LayoutParams(this.totalWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
        this.noteLine.setX((float) this.startX);
        setCurrentIdx(0);
        if (this.totalWidth > 0) {
        }
    }

    public void addNote(String key, String text, Double duration) {
        NoteTextView noteTextView = new NoteTextView(getContext(), null, key);
        // For example, duration 1.5 gives 120 px.
        noteTextView.setWidth((int) Math.round(duration * 80.0d));
        noteTextView.setTextSize(20.0f);
        noteTextView.setText(text);
        this.noteLine.addView(noteTextView);
    }

    public void clearNotes() {
        // Setting stopped makes pending scroll steps do nothing; the timer itself keeps running
        // until start or stop cancels it.
        this.stopped = true;
        this.noteLine.removeAllViews();
    }

    public void start() {
        // Cancelling the previous timer keeps two scroll tasks from running at once.
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = new Timer();
        this.paused = false;
        this.correctCount = 0;
        this.missCount = 0;
        setCurrentIdx(0);
        this.playedWidth = 0;
        // One 1 px step is posted every 6 ms, so the row moves at most about 166 px per second.
        this.timer.schedule(new ScrollTask(), 0L, 6L);
        this.stopped = false;
    }

    public void stop() {
        this.stopped = true;
        if (this.timer != null) {
            this.timer.cancel();
        }
        reset();
    }

    public void setCurrentIdx(int i) {
        this.currentIdx = i;
        NoteTextView noteTextView = (NoteTextView) this.noteLine.getChildAt(this.currentIdx);
        if (noteTextView != null) {
        }
    }

    public void setOnComplete(PositionListener positionListener) {
        this.completeListener = positionListener;
    }

    public void setStartX(int i) {
        this.startX = i;
    }

    // Scrolls the note line left until the next unplayed note; reports the score at the end.
    private class ScrollTask extends TimerTask {
        @Override
        public void run() {
            if (!NoteLineLayout.this.paused && !NoteLineLayout.this.stopped) {
                NoteLineLayout.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        float x = NoteLineLayout.this.noteLine.getX();
                        // While x is above startX - totalWidth, notes remain. For example, with
                        // startX 0 and a total of 400 px, the row scrolls until x reaches -400.
                        if (x > ((float) (-(NoteLineLayout.this.totalWidth - NoteLineLayout.this.startX)))) {
                            if (x > ((float) (-(NoteLineLayout.this.playedWidth - NoteLineLayout.this.startX)))) {
                                NoteLineLayout.this.noteLine.setX(NoteLineLayout.this.noteLine.getX() - 1.0f);
                            }
                        } else if (!NoteLineLayout.this.stopped) {
                            if (NoteLineLayout.this.completeListener != null) {
                                NoteLineLayout.this.completeListener.onPositionChanged(NoteLineLayout.this.correctCount, NoteLineLayout.this.missCount);
                            }
                            // The restart moves the row back to startX and zeroes the counters and
                            // playedWidth, so the next pass waits for new correct keys.
                            NoteLineLayout.this.stop();
                            NoteLineLayout.this.start();
                        }
                    }
                });
            }
        }
    }
}
