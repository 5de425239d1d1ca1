/*
 * Runs the pad keyboard screen: it parses a keyboard layout from an XML asset, builds one NotePad
 * per item off the UI thread, and maps multi-touch pointers to pads so each finger presses and
 * releases its own pad. A music asset of key:duration lines feeds two things: the tone list for
 * automatic playback, and the NoteLineLayout, which scrolls the notes and checks each pad played
 * through onPlay. Playback threads and timers change views only by posting to the handler, which
 * runs on the UI thread. showMusicList relies on buildKeyboardList having created the music
 * dialog, and loadKeyboard needs the views found in onCreate.
 */
package com.lannebex.musicpad;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener, OnPlayListener {
    private int columnCount;
    private NodeList itemNodes;
    private GridLayout keyboardGrid;
    private ListView keyboardList;
    /**
     * Half the XML space value, converted to px; it is passed to every pad as its spacing and also
     * set as the grid's outer margin.
     */
    private int keyMargin;
    /**
     * Pads by their key attribute. Each finished build replaces the whole map, and the handler
     * looks tones up in it.
     */
    private HashMap<String, NotePad> keyMap = new HashMap<>();
    /**
     * Pads in XML order, which is the order they are added to the grid.
     */
    private ArrayList<NotePad> keyViews = new ArrayList<>();
    private NavigationView navigationView;
    private AdView adView;
    private Dialog musicDialog;
    private ImageButton musicBookButton;
    private ImageButton optionsButton;
    private TextView selectMusicText;
    private NoteLineLayout noteLine;
    /**
     * Milliseconds each tone is held during automatic playback; every tone gets the same time
     * whatever its duration.
     */
    private int delay = 500;
    /**
     * Tones of the last loaded music; null until loadMusic runs, which the play click checks.
     */
    private List<Tone> notes;
    private int rowCount;

    /**
     * Created during activity construction on the UI thread, so work posted here may touch views.
     * Code 0 shows the pause icon, 1 presses the pad named by the Tone and shows its pointer, 2
     * hides the pointer and releases the pad, and 3 shows the play icon again; a tone whose key
     * has no pad is ignored.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 0) {
                MainActivity.this.musicBookButton.setImageResource(R.drawable.ic_pause_white_24dp);
            } else if (message.what == 1) {
                NotePad view = MainActivity.this.keyMap.get(((Tone) message.obj).getName());
                if (view != null) {
                    view.triggerPress();
                    view.showPointer();
                }
            } else if (message.what == 2) {
                NotePad view2 = MainActivity.this.keyMap.get(((Tone) message.obj).getName());
                if (view2 != null) {
                    view2.hidePointer();
                    view2.release();
                }
            } else if (message.what == 3) {
                MainActivity.this.musicBookButton.setImageResource(R.drawable.ic_play_white_24dp);
            }
            super.handleMessage(message);
        }
    };
    private FrameLayout spriteContainer;
    private DrawerLayout drawerLayout;
    /**
     * Pointer id to the pad that pointer holds; two pointers may hold the same pad.
     */
    private Map<Integer, View> touchedViews = new HashMap<>();
    private Timer spriteTimer;
    /**
     * Counts keyboard builds so that a build finishing after a newer one started drops its result.
     */
    private int buildCount;

    /**
     * Handles a move of pointerId to (x, y). It returns null while the pointer stays inside the
     * pad it holds. Otherwise it unbinds that pad and returns it so the caller can release it. If
     * the point lies over a pad, that pad is bound and pressed, so sliding across pads plays each
     * one.
     */
    private View findKeyAt(int pointerId, float x, float y) {
        int childCount = this.keyboardGrid.getChildCount();
        View view = this.touchedViews.get(pointerId);
        View view2 = null;
        // Staying on the same pad neither re-presses nor releases it; a null view never passes the
        // test.
        if (isPointInView(view, x, y)) {
            return null;
        }
        if (view != null) {
            this.touchedViews.remove(pointerId);
            view2 = view;
        }
        // Only the first pad containing the point is pressed; a point exactly on a pad edge lies
        // in none, since the test is strict.
        for (int i2 = 0; i2 < childCount; i2++) {
            View childAt = this.keyboardGrid.getChildAt(i2);
            if (isPointInView(childAt, x, y)) {
                this.touchedViews.put(pointerId, childAt);
                ((NotePad) childAt).press();
                return view2;
            }
        }
        return view2;
    }

    /**
     * Shows the rounded percentage of correct keys with a message: below 85 "It also needs to
     * continue", exactly 100 "Perfect", otherwise "Good job". For example, 17 correct and 3 wrong
     * gives 17/20*100 = 85, so "Good job".
     */
    private void showScoreDialog(int correct, int wrong) {
        Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(this).inflate(R.layout.play_complete_dialog, null);
        TextView textView = (TextView) inflate.findViewById(R.id.txtTotalScore);
        TextView textView2 = (TextView) inflate.findViewById(R.id.txtSmile);
        TextView textView3 = (TextView) inflate.findViewById(R.id.txtSad);
        TextView textView4 = (TextView) inflate.findViewById(R.id.txtScoreText);
        // When both counts are zero, 0f/0 is NaN and Math.round returns 0.
        int round = Math.round((float) correct / (correct + wrong) * 100.0f);
        textView4.setText(round < 85 ? "It also needs to continue" : round == 100 ? "Perfect" : "Good job");
        textView.setText(String.format("%s", round));
        textView2.setText(String.format("%s", correct));
        textView3.setText(String.format("%s", wrong));
        dialog.setContentView(inflate);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Replaces the grid with one pad per item element, using margin as each pad's spacing in px,
     * rows and columns. Old pads are removed and all sounds stopped before the rebuild.
     */
    private void buildKeyboard(final NodeList nodeList, final int margin, final int rows, final int columns) {
        // The build number is taken on the UI thread before the worker starts, so the posted
        // runnable can compare it with buildCount.
        final int build = ++this.buildCount;
        this.keyboardGrid.removeAllViews();
        SoundPlayer.getInstance().stopAll();
        final View progress = findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
        // Pads are created off the UI thread and added to the grid afterwards.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each build fills its own collections; the posted runnable hands them to keyMap
                // and keyViews on the UI thread, unless a later build has started meanwhile.
                final HashMap<String, NotePad> builtKeyMap = new HashMap<>();
                final ArrayList<NotePad> builtKeyViews = new ArrayList<>();
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Element element = (Element) nodeList.item(i);
                    // row and col are required integers; Integer.parseInt throws
                    // NumberFormatException for an empty or non-numeric value.
                    int parseInt = Integer.parseInt(element.getAttribute("row"));
                    int parseInt2 = Integer.parseInt(element.getAttribute("col"));
                    String attribute = element.getAttribute("vol");
                    // A missing DOM attribute reads as an empty string, so volume defaults to 1.0.
                    if (attribute.isEmpty()) {
                        attribute = "1.0";
                    }
                    float parseFloat = Float.parseFloat(attribute);
                    String attribute2 = element.getAttribute("stoponup");
                    String attribute3 = element.getAttribute("sound");
                    String attribute4 = element.getAttribute("title");
                    String attribute5 = element.getAttribute("key");
                    String attribute6 = element.getAttribute("color");
                    // An empty title falls back to the key, so the pad shows its key.
                    if (attribute4.isEmpty()) {
                        attribute4 = attribute5;
                    }
                    NotePad notePad = new NotePad(MainActivity.this, attribute3, attribute5, attribute4, 1, margin, parseInt, parseInt2, parseFloat, attribute6);
                    // Only stoponup="1" turns this on; any other value, or none, leaves it off.
                    notePad.setStopOnTouchUp(attribute2.equals("1"));
                    builtKeyViews.add(notePad);
                    // With duplicate keys, every pad stays in keyViews but only the last one stays
                    // in keyMap, so the handler lights only that one.
                    builtKeyMap.put(attribute5, notePad);
                    // Pads are not clickable themselves; presses come from the grid's onTouch
                    // calling press().
                    notePad.setClickable(false);
                    // Each pad reports to onPlay, which checks its key against the note line.
                    notePad.setOnPlayListener(MainActivity.this);
                }
                MainActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (build != MainActivity.this.buildCount) {
                            return;
                        }
                        MainActivity.this.keyMap = builtKeyMap;
                        MainActivity.this.keyViews = builtKeyViews;
                        MainActivity.this.keyboardGrid.setRowCount(rows);
                        MainActivity.this.keyboardGrid.setColumnCount(columns);
                        ((RelativeLayout.LayoutParams) MainActivity.this.keyboardGrid.getLayoutParams()).setMargins(MainActivity.this.keyMargin, MainActivity.this.keyMargin, MainActivity.this.keyMargin, MainActivity.this.keyMargin);
                        for (NotePad addView : MainActivity.this.keyViews) {
                            MainActivity.this.keyboardGrid.addView(addView);
                        }
                        // The spinner hides only when the latest build lands, because a stale
                        // build returns before this point.
                        progress.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }).start();
    }

    /**
     * getLeft, getTop, getRight and getBottom are in the parent's coordinates, so x and y must be
     * relative to the grid. Edges are excluded, and null is never inside.
     */
    private boolean isPointInView(View view, float x, float y) {
        return view != null && x > view.getLeft() && x < view.getRight() && y > view.getTop() && y < view.getBottom();
    }

    /**
     * Fills the drawer list with the names of the keyboard assets and loads the one tapped. On the
     * first call it also creates the music dialog, which showMusicList needs.
     */
    private void buildKeyboardList() {
        if (this.musicDialog == null) {
            buildMusicList();
        }
        ArrayList arrayList = new ArrayList();
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.music_list_item_layout, arrayList);
        try {
            for (String substring : getAssets().list("keyboards")) {
                // Drops the last four characters, the extension: "Piano-12.xml" becomes
                // "Piano-12", and the click handler appends ".xml" again.
                arrayList.add(substring.substring(0, substring.length() - 4));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.keyboardList = (ListView) findViewById(R.id.keyboardlist);
        this.keyboardList.setAdapter(arrayAdapter);
        this.keyboardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int item, long j) {
                String str = (String) adapterView.getItemAtPosition(item);
                MainActivity.this.drawerLayout.closeDrawers();
                MainActivity.this.loadKeyboard("keyboards/" + str + ".xml");
            }
        });
    }

    /**
     * Builds the music dialog from the names of the musics assets. Picking an entry loads that
     * music, shows its name on the play label and reveals the note line.
     */
    private void buildMusicList() {
        ArrayList arrayList = new ArrayList();
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.music_list_item_layout, arrayList);
        try {
            String[] list = getAssets().list("musics");
            int length = list.length;
            int i = 0;
            while (i < length) {
                String substring = list[i];
                Log.d("musiclist", substring);
                // ".txt" is four characters, so "x.txt" becomes "x"; the click handler appends
                // ".txt" again.
                arrayList.add(substring.substring(0, substring.length() - 4));
                i++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.musicDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(this).inflate(R.layout.select_music_dialog, null);
        this.musicDialog.setContentView(inflate);
        this.musicDialog.getWindow().setGravity(Gravity.CENTER);
        ListView listView = (ListView) inflate.findViewById(R.id.musiclist);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                String str = (String) adapterView.getItemAtPosition(i);
                MainActivity.this.selectMusicText.setText(str);
                StringBuilder sb = new StringBuilder();
                sb.append("musics/");
                sb.append(str);
                sb.append(".txt");
                MainActivity.this.loadMusic(sb.toString());
                MainActivity.this.musicDialog.dismiss();
                MainActivity.this.noteLine.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Adds a sprite over the played pad: a smiling face for the expected key, a sad face for a
     * wrong key, and nothing once checkKey returns below 0 because all notes are done. The sprite
     * timer in onCreate later moves the sprite up and removes it.
     */
    @Override
    public void onPlay(NotePad notePad) {
        int checkKey = this.noteLine.checkKey(notePad.getKey());
        if (checkKey < 0) {
            return;
        }
        ImageView imageView = new ImageView(this);
        if (checkKey == 0) {
            imageView.setImageResource(R.drawable.ic_sadface);
        } else {
            imageView.setImageResource(R.drawable.ic_smileface);
        }
        imageView.setAlpha(0.5f);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(64, 64);
        // The left margin adds the left of the grid's parent to the pad's left within the grid,
        // then centres the 64 px image. For example, a 200 px pad at left 100, in a parent at left
        // 10, gives 10 + 100 + (200-64)/2 = 178.
        layoutParams.setMargins(((View) this.keyboardGrid.getParent()).getLeft() + notePad.getLeft() + ((notePad.getWidth() - 64) / 2), ((View) this.keyboardGrid.getParent()).getTop() + notePad.getTop(), 0, 0);
        imageView.setLayoutParams(layoutParams);
        this.spriteContainer.addView(imageView);
    }

    /**
     * Reads layout attributes from the root element of the asset, then either rebuilds the grid
     * right away or first requests a new orientation.
     */
    public void loadKeyboard(String path) {
        try {
            Element documentElement = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(getAssets().open(path)).getDocumentElement();
            // colcount and rowcount are required; parseInt throws NumberFormatException, which
            // none of the catches below handles.
            this.columnCount = Integer.parseInt(documentElement.getAttribute("colcount"));
            this.rowCount = Integer.parseInt(documentElement.getAttribute("rowcount"));
            String attribute = documentElement.getAttribute("orientation");
            if (0 == attribute.length()) {
                attribute = "portrait";
            }
            String attribute2 = documentElement.getAttribute("space");
            if (0 == attribute2.length()) {
                attribute2 = "6";
            }
            // The value is halved before the dp to px conversion, so the default 6 gives 3 dp.
            this.keyMargin = DensityUtil.dpToPx(this, Float.parseFloat(attribute2) / 2.0f);
            int requestedOrientation = getRequestedOrientation();
            int b = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            // Any value other than "portrait" selects landscape.
            if (!attribute.equals("portrait")) {
                b = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
            // Kept in a field so onConfigurationChanged can rebuild from the same items.
            this.itemNodes = documentElement.getElementsByTagName("item");
            // A change of orientation rebuilds the keyboard in onConfigurationChanged.
            if (requestedOrientation != b) {
                setRequestedOrientation(b);
            } else {
                buildKeyboard(this.itemNodes, this.keyMargin, this.rowCount, this.columnCount);
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Parses key:duration lines into two places: notes for playback and the note line for scoring.
     * It then shows the line, hides the ad and starts scrolling.
     */
    public void loadMusic(String path) {
        this.notes = new ArrayList<>();
        this.noteLine.clearNotes();
        try {
            InputStream inputStream = getAssets().open(path);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    bufferedReader.close();
                    break;
                }
                // Each line reads "key:duration".
                String[] split = readLine.split(":");
                // Lines without exactly one colon are skipped; a non-numeric duration throws
                // NumberFormatException from Double.valueOf.
                if (split.length == 2) {
                    Double duration = Double.valueOf(split[1]);
                    String key = split[0];
                    this.notes.add(new Tone(key, duration));
                    this.noteLine.addNote(key, key, duration);
                    Log.d("LoadMusic", key);
                }
            }
            // reset sums the new notes' widths and puts the row at startX; start depends on both.
            this.noteLine.reset();
            this.noteLine.setVisibility(View.VISIBLE);
            this.adView.setVisibility(View.GONE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // start runs even after a read failure, using whatever notes were added before it.
        this.noteLine.start();
    }

    public void showMusicList() {
        // musicDialog is created by buildKeyboardList during onCreate.
        this.musicDialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        Log.d("onConfigurationChanged", configuration.toString());
        // Rebuilds the grid from the stored items after each configuration change, including the
        // orientation change that loadKeyboard requests.
        buildKeyboard(this.itemNodes, this.keyMargin, this.rowCount, this.columnCount);
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        this.keyboardGrid = (GridLayout) findViewById(R.id.keyboard);
        // Must come before loadKeyboard below, whose buildKeyboard calls
        // SoundPlayer.getInstance().
        SoundPlayer.initialize(this);
        this.musicBookButton = (ImageButton) findViewById(R.id.btnMusicBook);
        this.selectMusicText = (TextView) findViewById(R.id.btnSelectMusic);
        this.optionsButton = (ImageButton) findViewById(R.id.btnOptions);
        this.navigationView = (NavigationView) findViewById(R.id.navigation_view);
        this.spriteContainer = (FrameLayout) findViewById(R.id.spriteContainer);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // The drawer stays locked closed except while it is open.
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        this.drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int i) {
            }

            @Override
            public void onDrawerSlide(View view, float f) {
            }

            @Override
            public void onDrawerOpened(View view) {
                MainActivity.this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View view) {
                MainActivity.this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        });
        this.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.drawerLayout.openDrawer(Gravity.LEFT, true);
            }
        });
        this.musicBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.showMusicList();
            }
        });
        // Plays the loaded music on the pads through the handler's codes 0 to 3.
        this.selectMusicText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list reference is taken once, so a loadMusic during playback does not change
                // what this thread iterates.
                final List<Tone> tones = MainActivity.this.notes;
                if (tones == null) {
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.handler.sendEmptyMessage(0);
                        try {
                            // Each tone is pressed, held for delay ms and then released in turn.
                            // An interrupt ends the loop early, but code 3 still restores the play
                            // icon.
                            for (Tone tone : tones) {
                                MainActivity.this.handler.obtainMessage(1, tone).sendToTarget();
                                Thread.sleep(MainActivity.this.delay);
                                MainActivity.this.handler.obtainMessage(2, tone).sendToTarget();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        MainActivity.this.handler.sendEmptyMessage(3);
                    }
                }).start();
            }
        });
        // The grid receives all touches, and onTouch maps them to pads.
        this.keyboardGrid.setClickable(true);
        this.keyboardGrid.setOnTouchListener(this);
        this.noteLine = (NoteLineLayout) findViewById(R.id.notelinecontainer);
        // Stays hidden until a music is chosen.
        this.noteLine.setVisibility(View.GONE);
        // Called once the row has scrolled past its last note, with the counts of right and wrong
        // keys.
        this.noteLine.setOnComplete(new PositionListener() {
            @Override
            public void onPositionChanged(int correct, int wrong) {
                MainActivity.this.showScoreDialog(correct, wrong);
            }
        });
        buildKeyboardList();
        loadKeyboard("keyboards/Piano-12.xml");
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        this.adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
        this.adView.loadAd(adRequest);
        ((ImageButton) findViewById(R.id.btnCloseNoteLine)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops and clears the line and brings back the ad that loadMusic hid. The notes
                // list is kept, so the play label still plays the last music.
                MainActivity.this.noteLine.stop();
                MainActivity.this.noteLine.clearNotes();
                MainActivity.this.noteLine.reset();
                MainActivity.this.noteLine.setVisibility(View.GONE);
                MainActivity.this.adView.setVisibility(View.VISIBLE);
            }
        });
        // Moves the score sprites upwards and removes those that passed the top.
        this.spriteTimer = new Timer();
        // The timer thread posts to the handler because only the UI thread may change views. Every
        // 20 ms each sprite's top margin drops by 5 px, so a sprite starting at 500 px goes
        // negative on tick 101 and is removed on tick 102, after about 2 s.
        this.spriteTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                MainActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Iterating backwards keeps a removal from shifting the children not yet
                        // visited.
                        for (int i = MainActivity.this.spriteContainer.getChildCount() - 1; i >= 0; i--) {
                            View childAt = MainActivity.this.spriteContainer.getChildAt(i);
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) childAt.getLayoutParams();
                            int topMargin = layoutParams.topMargin;
                            int leftMargin = layoutParams.leftMargin;
                            if (topMargin < 0) {
                                MainActivity.this.spriteContainer.removeViewAt(i);
                            } else {
                                topMargin -= 5;
                                layoutParams.setMargins(leftMargin, topMargin, 0, 0);
                                childAt.setLayoutParams(layoutParams);
                            }
                        }
                    }
                });
            }
        }, 0L, 20L);
    }

    @Override
    protected void onDestroy() {
        // Cancelling both timers stops their tasks from posting work to the views of a destroyed
        // activity.
        this.spriteTimer.cancel();
        this.noteLine.stop();
        super.onDestroy();
        Log.d("MainActivity", "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("MainActivity", "onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("MainActivity", "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MainActivity", "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("MainActivity", "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("MainActivity", "onStop");
    }

    /**
     * Tracks each pointer separately in touchedViews. A down presses the pad under it, a move lets
     * findKeyAt slide between pads, an up releases that pointer's pad, and a cancel releases all
     * of them. Returning false lets the clickable grid consume the down itself, so later moves and
     * ups still reach this listener.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getActionMasked();
        int actionIndex = motionEvent.getActionIndex();
        int pointerId = motionEvent.getPointerId(actionIndex);
        // For down and up events, the action index names the pointer that changed; moves ignore
        // these values and read every pointer below.
        float x = motionEvent.getX(actionIndex);
        float y = motionEvent.getY(actionIndex);
        int childCount = this.keyboardGrid.getChildCount();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            for (int i = 0; i < childCount; i++) {
                View childAt = this.keyboardGrid.getChildAt(i);
                if (isPointInView(childAt, x, y)) {
                    // A pointer that lands between pads holds nothing until a move carries it onto
                    // one.
                    this.touchedViews.put(Integer.valueOf(pointerId), childAt);
                    ((NotePad) childAt).press();
                    return false;
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_MOVE) {
            ArrayList arrayList = new ArrayList();
            if (action == MotionEvent.ACTION_MOVE) {
                // One move event carries the positions of all pointers, so each one is checked.
                for (int i2 = 0; i2 < motionEvent.getPointerCount(); i2++) {
                    View findKeyAt = findKeyAt(motionEvent.getPointerId(i2), motionEvent.getX(i2), motionEvent.getY(i2));
                    if (findKeyAt != null) {
                        arrayList.add(findKeyAt);
                    }
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture releases every pad that any pointer holds.
                arrayList.addAll(this.touchedViews.values());
                this.touchedViews.clear();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                View view3 = this.touchedViews.get(Integer.valueOf(pointerId));
                if (view3 != null) {
                    arrayList.add(view3);
                    this.touchedViews.remove(Integer.valueOf(pointerId));
                }
            }
            // Releases a pad only when no remaining pointer still holds it.
            for (int i3 = 0; i3 < arrayList.size(); i3++) {
                NotePad notePad = (NotePad) arrayList.get(i3);
                int i4 = 0;
                boolean z = true;
                while (true) {
                    if (i4 >= motionEvent.getPointerCount()) {
                        break;
                    }
                    // During a pointer-up, the count still includes the lifting pointer, but its
                    // entry is already removed, so it never blocks the release. For example, if
                    // two fingers hold one pad and one lifts, the other's entry keeps the pad
                    // pressed.
                    int pointerId2 = motionEvent.getPointerId(i4);
                    View view4 = this.touchedViews.get(Integer.valueOf(pointerId2));
                    if (view4 != null && view4 == notePad) {
                        z = false;
                        break;
                    }
                    i4++;
                }
                if (z) {
                    notePad.release();
                }
            }
            arrayList.clear();
        }
        return false;
    }
}
