/*
 * Drives MainActivity under Robolectric with RecordingSoundPool as the SoundPool shadow, so every
 * sound load, play and stop is recorded. Each test touches the keyboard grid with built
 * multi-pointer MotionEvents, then reads back pad backgrounds, recorded sounds, the note line,
 * sprites and dialogs. start builds the activity and waits for the Piano-12 pads, and stopNoteLine
 * stops the note line's timer after each test. at and touch turn pads into touch points; played,
 * stopped and file map recorded ids back to asset names. idle, frames and waitUntil advance the
 * main looper, sleeping in real time where threads or timers post work.
 */
package com.lannebex.musicpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewGroupCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingSoundPool.class)
public class MainActivityTest {
    /**
     * Kept so tests can send configuration changes themselves after changing the orientation or
     * the "+land" qualifier.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private GridLayout grid;
    private NoteLineLayout noteLine;

    @Before
    public void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        grid = (GridLayout) activity.findViewById(R.id.keyboard);
        noteLine = (NoteLineLayout) activity.findViewById(R.id.notelinecontainer);
        // A device delivers the change that the requested orientation brings; Robolectric doesn't.
        controller.configurationChange();
        // The pads appear only after later main-looper work, so the test waits here until all 12
        // Piano-12 pads exist before anything touches them.
        waitUntil(() -> grid.getChildCount() == 12);
    }

    @After
    public void stopNoteLine() {
        // Its timer outlives the test: a round it ended later would show a score dialog there.
        noteLine.stop();
    }

    @Test
    public void startsWithPiano12Grid() {
        // The loading indicator must be hidden again once the keyboard is built.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(4, grid.getRowCount());
        assertEquals(3, grid.getColumnCount());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            labels.add(StartMusicPad.label(grid.getChildAt(i)));
            // Items come row by row, three to a row.
            assertEquals(grid.getChildAt(i % 3).getLeft(), grid.getChildAt(i).getLeft());
            assertEquals(grid.getChildAt(i / 3 * 3).getTop(), grid.getChildAt(i).getTop());
        }
        // Labels follow StartMusicPad.label: "5." has its dot below the number and ".1" its dot
        // above.
        assertEquals(Arrays.asList("5.", "6.", "7.", "1", "2", "3", "4", "5", "6", "7", ".1", ".2"), labels);
        // There must be a gap between neighbouring pads, in both directions; the touch between
        // pads 1 and 2 at the end of padsPlayWhileHeldAndSlide depends on it.
        assertTrue(grid.getChildAt(1).getLeft() > grid.getChildAt(0).getRight());
        assertTrue(grid.getChildAt(3).getTop() > grid.getChildAt(0).getBottom());
    }

    @Test
    public void padsPlayWhileHeldAndSlide() throws IOException {
        NotePad one = pad("1"), two = pad("2"), three = pad("3");
        Drawable normal = one.getBackground(), normalTwo = two.getBackground(), normalThree = three.getBackground();
        // Finger 0 goes down on pad 1, which swaps in a pressed background.
        touch(MotionEvent.ACTION_DOWN, at(one));
        assertNotSame(normal, one.getBackground());
        // The pointer index 1, shifted into the action, marks the second finger, on pad 2, as the
        // one going down while finger 0 stays on pad 1.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), at(one), at(two));
        // Finger 0 slides from pad 1 to pad 3: pad 1 is released and pad 3 starts its sound, while
        // pad 2 stays held.
        touch(MotionEvent.ACTION_MOVE, at(three), at(two));
        assertSame(normal, one.getBackground());
        // Each pad sounded once, in touch order, at full volume: 1, 2 and 3 map to c4, d4 and e4.
        assertEquals(Arrays.asList("c4.wav@1.0", "d4.wav@1.0", "e4.wav@1.0"), played());
        // Index 1 in the action lifts the finger on pad 2; the following ACTION_UP lifts the last
        // finger, on pad 3.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), at(three), at(two));
        touch(MotionEvent.ACTION_UP, at(three));
        assertSame(normalTwo, two.getBackground());
        assertSame(normalThree, three.getBackground());
        // Piano-12 has no stoponup: the sounds ring on.
        assertEquals(0, sounds().stoppedStreams.size());
        // Between two pads nothing plays.
        touch(MotionEvent.ACTION_DOWN, new float[] {(one.getRight() + two.getLeft()) / 2f, at(one)[1]});
        assertEquals(3, sounds().plays.size());
    }

    // A chord pad, stoponup and vol in a landscape keyboard
    @Test
    public void drawerChoosesLandscapeChordKeyboard() throws Exception {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        activity.findViewById(R.id.btnOptions).performClick();
        // The drawer only moves while the window is drawn, so frames is needed before checking it
        // is open.
        frames();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        ListView list = (ListView) activity.findViewById(R.id.keyboardlist);
        assertEquals(Arrays.asList("Chords-8", "Piano-12"), items(list));
        // Position 0 of the list is Chords-8.
        list.performItemClick(null, 0, 0);
        frames();
        assertTrue(!drawer.isDrawerOpen(GravityCompat.START));
        // Only the request changes here; the test applies it itself by setting "+land" and sending
        // the configuration change.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // Chords-8 has 8 pads laid out as 2 rows of 4.
        waitUntil(() -> grid.getChildCount() == 8);
        assertEquals(2, grid.getRowCount());
        assertEquals(4, grid.getColumnCount());
        assertEquals("C", StartMusicPad.label(grid.getChildAt(0)));
        // Checks the second colour of the pad's gradient background.
        assertEquals(Color.parseColor("#8E24AA"), ((GradientDrawable) grid.getChildAt(0).getBackground()).getColors()[1]);
        // Chords-8 gives a 6 dp left margin, whereas missingKeyboardLeavesTheGridAndDefaultsApply
        // shows 3 dp when a keyboard names no space.
        assertEquals(DensityUtil.dpToPx(activity, 6), ((ViewGroup.MarginLayoutParams) grid.getChildAt(0).getLayoutParams()).leftMargin);

        touch(MotionEvent.ACTION_DOWN, at(pad("1")));
        touch(MotionEvent.ACTION_UP, at(pad("1")));
        assertEquals(Arrays.asList("c4.wav@1.0", "e4.wav@1.0", "g4.wav@1.0"), played());
        // With stoponup, lifting the finger stops all three chord streams: stream ids 1, 2 and 3
        // map back to plays 0 to 2.
        assertEquals(Arrays.asList("c4.wav", "e4.wav", "g4.wav"), stopped());
        touch(MotionEvent.ACTION_DOWN, at(pad("5.")));
        // The fourth play, index 3, is pad "5." at volume 0.6, not the 1.0 of the chord pad.
        assertEquals("g3.wav@0.6", played().get(3));
    }

    @Test
    public void musicBookFillsTheNoteLine() {
        chooseMusic("Ode-to-Joy");
        assertEquals("Ode-to-Joy", ((TextView) activity.findViewById(R.id.btnSelectMusic)).getText().toString());
        assertEquals(View.VISIBLE, noteLine.getVisibility());
        LinearLayout notes = (LinearLayout) activity.findViewById(R.id.noteline);
        // 32 "key:duration" lines; the title line is skipped.
        assertEquals(32, notes.getChildCount());
        NoteTextView last = (NoteTextView) notes.getChildAt(31);
        assertEquals("5.", last.getKey());
        assertEquals("5", ((TextView) last.findViewById(R.id.number)).getText().toString());
        assertEquals(View.VISIBLE, last.findViewById(R.id.bottomdot).getVisibility());
        // The last note is four times as wide as note 13 (160 against 40).
        assertEquals(160, last.getNoteWidth());
        assertEquals(40, ((NoteTextView) notes.getChildAt(13)).getNoteWidth());
    }

    @Test
    public void hitColoursTheNoteAndScrollsMissIsSad() throws Exception {
        chooseMusic("Ode-to-Joy");
        LinearLayout notes = (LinearLayout) activity.findViewById(R.id.noteline);
        FrameLayout sprites = (FrameLayout) activity.findViewById(R.id.spriteContainer);
        press(pad("3"));
        // Pad 3 matches the first note: its number turns opaque red and a smile sprite is added.
        assertEquals(0xFFFF0000, ((TextView) notes.getChildAt(0).findViewById(R.id.number)).getCurrentTextColor());
        assertEquals(R.drawable.ic_smileface, drawable((ImageView) sprites.getChildAt(0)));
        // Pad 1 does not match the second note: its number stays white and a sad sprite is added.
        press(pad("1"));
        assertEquals(0xFFFFFFFF, ((TextView) notes.getChildAt(1).findViewById(R.id.number)).getCurrentTextColor());
        assertEquals(R.drawable.ic_sadface, drawable((ImageView) sprites.getChildAt(1)));
        int top = ((FrameLayout.LayoutParams) sprites.getChildAt(0).getLayoutParams()).topMargin;
        // The sprite's top margin is the pressed pad's top, measured in the coordinates of the
        // grid's parent.
        assertEquals(((View) grid.getParent()).getTop() + pad("3").getTop(), top);
        // After the two presses the line scrolls left and stops at exactly -80 rather than going
        // past it.
        waitUntil(() -> notes.getX() <= -80);
        assertEquals(-80f, notes.getX(), 0f);
        // Both sprites are later removed without further input.
        waitUntil(() -> sprites.getChildCount() == 0);
    }

    @Test
    public void scoreDialogEndsTheRoundAndANewOneStarts() throws Exception {
        // Loads the keyboard directly, skipping the drawer; the orientation still needs the
        // qualifier and the change sent by hand.
        activity.loadKeyboard("keyboards/Chords-8.xml");
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        waitUntil(() -> grid.getChildCount() == 8);
        chooseMusic("Chord-Walk");
        Dialog musicDialog = ShadowDialog.getLatestDialog();
        for (String key : new String[] {"1", "4", "5", "1", "5.", ".5"}) {
            press(pad(key));
        }
        // The music dialog is remembered so that the score dialog can be told apart from it as a
        // newer dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != musicDialog);
        Dialog score = ShadowDialog.getLatestDialog();
        // Six hits and no miss give 100 and "Perfect".
        assertEquals("100", text(score, R.id.txtTotalScore));
        assertEquals("6", text(score, R.id.txtSmile));
        assertEquals("0", text(score, R.id.txtSad));
        assertEquals("Perfect", text(score, R.id.txtScoreText));
        LinearLayout notes = (LinearLayout) activity.findViewById(R.id.noteline);
        // After the score the round restarts: the line is back at x 0 and the first note, "1",
        // hits again.
        assertEquals(0f, notes.getX(), 0f);
        assertEquals(1, noteLine.checkKey("1"));
    }

    @Test
    public void closeButtonEmptiesAndHidesTheNoteLine() {
        chooseMusic("Ode-to-Joy");
        // The banner is hidden while the note line shows and comes back when it closes.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        activity.findViewById(R.id.btnCloseNoteLine).performClick();
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.noteline)).getChildCount());
        assertEquals(View.GONE, noteLine.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void tappingTheTitlePlaysTheMusicOnThePads() throws Exception {
        chooseMusic("Chord-Walk");
        ImageButton book = (ImageButton) activity.findViewById(R.id.btnMusicBook);
        activity.findViewById(R.id.btnSelectMusic).performClick();
        // Tapping the title starts playback: the book icon turns to pause while it runs, a pointer
        // shows on pad 1, and the icon returns to play at the end.
        waitUntil(() -> drawable(book) == R.drawable.ic_pause_white_24dp);
        waitUntil(() -> pad("1").isPointerVisible());
        waitUntil(() -> drawable(book) == R.drawable.ic_play_white_24dp);
        assertTrue(!pad("1").isPointerVisible());
        // The pads 1, 4, 5, 1 and 5. were pressed in turn; Piano-12 has no .5 pad.
        assertEquals(Arrays.asList("c4.wav@1.0", "f4.wav@1.0", "g4.wav@1.0", "c4.wav@1.0", "g3.wav@1.0"), played());
        // Playback stopped at ".5", which has no pad here, so that note is still waiting and hits.
        assertEquals(1, noteLine.checkKey(".5"));
    }

    @Test
    public void adStandInShowsTheBanner() {
        View ad = activity.findViewById(R.id.adView);
        assertTrue(ad instanceof AdView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The banner slot is laid out 50 dp high, computed with the same rounding as the app.
        assertEquals(DensityUtil.dpToPx(activity, 50), ad.getHeight());
    }

    @Test
    public void layoutModeOfAViewGroup() {
        FrameLayout group = new FrameLayout(activity);
        group.setLayoutMode(ViewGroup.LAYOUT_MODE_OPTICAL_BOUNDS);
        // ViewGroupCompat must report the mode that was set directly on the group.
        assertEquals(ViewGroup.LAYOUT_MODE_OPTICAL_BOUNDS, ViewGroupCompat.getLayoutMode(group));
    }

    @Test
    public void missingKeyboardLeavesTheGridAndDefaultsApply() {
        // An asset that does not exist must leave the 12 Piano-12 pads as they were.
        activity.loadKeyboard("keyboards/Missing.xml");
        idle();
        assertEquals(12, grid.getChildCount());
        // No orientation means portrait, no space means 6 dp split between both sides.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(DensityUtil.dpToPx(activity, 3), ((ViewGroup.MarginLayoutParams) grid.getChildAt(0).getLayoutParams()).leftMargin);
    }

    @Test
    public void twoFingersOnOnePadReleaseItWithTheLast() {
        NotePad one = pad("1");
        Drawable normal = one.getBackground();
        touch(MotionEvent.ACTION_DOWN, at(one));
        // Two fingers, ids 0 and 1, rest on pad 1 at once.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), at(one), at(one));
        // With no index in the action, the finger at index 0 (id 0) lifts; pad 1 stays pressed
        // because id 1 still holds it.
        touch(MotionEvent.ACTION_POINTER_UP, at(one), at(one));
        assertNotSame(normal, one.getBackground());
        float[] second = at(one);
        // The third value keeps the remaining finger's id at 1, not the default 0, so the pad sees
        // that same finger lift and is released.
        touch(MotionEvent.ACTION_UP, new float[] {second[0], second[1], 1});
        assertSame(normal, one.getBackground());
    }

    @Test
    public void checkKeyHitsMissesAndEnds() {
        chooseMusic("Chord-Walk");
        // checkKey gives 1 for a hit, 0 for a miss and -1 once the music has ended; a miss does
        // not advance, so "4" hits next.
        assertEquals(1, noteLine.checkKey("1"));
        assertEquals(0, noteLine.checkKey("1"));
        for (String key : new String[] {"4", "5", "1", "5.", ".5"}) {
            assertEquals(1, noteLine.checkKey(key));
        }
        // All six Chord-Walk notes have been hit, so any key now returns -1.
        assertEquals(-1, noteLine.checkKey("1"));
        FrameLayout sprites = (FrameLayout) activity.findViewById(R.id.spriteContainer);
        int count = sprites.getChildCount();
        press(pad("1"));
        // Once the music has ended, a press adds no sprite.
        assertEquals(count, sprites.getChildCount());
    }

    @Test
    public void scorePercentAndTexts() {
        // Reads the note line's private completeListener so the score dialog can be shown for
        // chosen counts without playing a round.
        PositionListener complete = ReflectionHelpers.getField(noteLine, "completeListener");
        // Each pair is {smiles, sads}; the score is smiles * 100 / (smiles + sads), and 0 when
        // there are none: 17/20 gives 85 and "Good job", 84/100 gives 84.
        int[][] counts = {{17, 3}, {84, 16}, {5, 0}, {0, 0}};
        String[][] shown = {{"85", "Good job"}, {"84", "It also needs to continue"}, {"100", "Perfect"}, {"0", "It also needs to continue"}};
        for (int i = 0; i < counts.length; i++) {
            complete.onPositionChanged(counts[i][0], counts[i][1]);
            Dialog score = ShadowDialog.getLatestDialog();
            assertEquals(shown[i][0], text(score, R.id.txtTotalScore));
            assertEquals(shown[i][1], text(score, R.id.txtScoreText));
            assertEquals(String.valueOf(counts[i][1]), text(score, R.id.txtSad));
        }
    }

    @Test
    public void soundPlayerLoadsRestartsAndStops() {
        SoundPlayer player = SoundPlayer.getInstance();
        // An asset that does not exist gives -1 instead of a sound id.
        assertEquals(-1, player.loadSound("sounds/missing.wav"));
        int c4 = player.loadSound("sounds/c4.wav");
        int e4 = player.loadSound("sounds/e4.wav");
        int first = player.play(c4, 1f);
        // Playing c4 again stops its earlier stream first, so stream 1 is the first one recorded
        // as stopped.
        int second = player.play(c4, 0.5f);
        int e4Stream = player.play(e4, 1f);
        assertEquals(Arrays.asList(first), sounds().stoppedStreams);
        player.stop(e4);
        assertEquals(Arrays.asList(first, e4Stream), sounds().stoppedStreams);
        player.stopAll();
        player.stop(c4);
        // stopAll stops the streams still held, in any order, and forgets them.
        assertEquals(4, sounds().stoppedStreams.size());
        assertTrue(sounds().stoppedStreams.subList(2, 4).containsAll(Arrays.asList(second, e4Stream)));
    }

    private void chooseMusic(String name) {
        activity.findViewById(R.id.btnMusicBook).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.musiclist);
        // The list is searched by title, so the test does not depend on the order of the music
        // book.
        list.performItemClick(null, items(list).indexOf(name), 0);
        // Lets the main looper apply the choice before the caller reads the note line.
        idle();
    }

    private void press(NotePad pad) {
        touch(MotionEvent.ACTION_DOWN, at(pad));
        touch(MotionEvent.ACTION_UP, at(pad));
    }

    /**
     * Searches by key; a missing pad fails the test with AssertionError instead of returning null.
     */
    private NotePad pad(String key) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((NotePad) grid.getChildAt(i)).getKey().equals(key)) {
                return (NotePad) grid.getChildAt(i);
            }
        }
        throw new AssertionError("no pad " + key);
    }

    /**
     * The pad's centre, in the grid's coordinates, which is what touch sends to the grid.
     */
    private static float[] at(View pad) {
        return new float[] {(pad.getLeft() + pad.getRight()) / 2f, (pad.getTop() + pad.getBottom()) / 2f};
    }

    /** Sends a touch to the grid, pointer i at points[i] = {x, y}, with the id i or points[i][2]. */
    private void touch(int action, float[]... points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = points[i].length > 2 ? (int) points[i][2] : i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // The arguments after the coords are meta state 0, button state 0, precision 1 and 1, then
        // device, edge flags, source and flags all 0; the event goes straight to the grid, so the
        // coordinates are grid-local.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((String) list.getAdapter().getItem(i));
        }
        return items;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int drawable(ImageView view) {
        // The resource id the shown drawable was created from, as Robolectric's shadow recorded
        // it.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private RecordingSoundPool sounds() {
        // Reads SoundPlayer's private soundPool and gets the RecordingSoundPool shadow that holds
        // the records.
        return Shadow.extract(ReflectionHelpers.getField(SoundPlayer.getInstance(), "soundPool"));
    }

    /** Each play as "file@volume", found by where the loaded file starts in the package. */
    private List<String> played() throws IOException {
        List<String> played = new ArrayList<>();
        for (float[] play : sounds().plays) {
            // The volume shown is the left volume passed to play.
            played.add(file((int) play[0]) + "@" + play[1]);
        }
        return played;
    }

    private List<String> stopped() throws IOException {
        List<String> stopped = new ArrayList<>();
        for (int stream : sounds().stoppedStreams) {
            // A stream id is its play's position plus 1, so stream 3 reads plays.get(2), and then
            // that play's sound id.
            stopped.add(file((int) sounds().plays.get(stream - 1)[0]));
        }
        return stopped;
    }

    private String file(int soundId) throws IOException {
        // A sound id is its load's position plus 1; the name is found by matching that start
        // offset against every file in "sounds".
        long start = sounds().loaded.get(soundId - 1);
        for (String name : activity.getAssets().list("sounds")) {
            try (AssetFileDescriptor fd = activity.getAssets().openFd("sounds/" + name)) {
                if (fd.getStartOffset() == start) {
                    return name;
                }
            }
        }
        // Null when no file starts at that offset.
        return null;
    }

    private void idle() {
        // Advances the main looper by 20 ms of its own clock, running whatever comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Drives the drawer's animation: it moves on when the window is drawn, as on a device's frames. */
    private void frames() {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 50 rounds of 20 ms give the drawer about one second of looper time and one drawn frame
        // each.
        for (int i = 0; i < 50; i++) {
            idle();
            decor.draw(canvas);
        }
    }

    /** Lets worker threads and timers, which run in real time, post their work, then runs it. */
    private void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 real sleeps of 10 ms, about 10 s; the final check fails the test if the
        // condition never became true.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        idle();
        assertTrue(condition.getAsBoolean());
    }
}
