/*
 * Lets the user load an audio track, play and seek it, and keep a list of timestamped notes plus a
 * done list for that track. Both lists live in memory and are mirrored to a SQLite table named
 * after the track's display name, with a done column of 0 or 1. Every edit rewrites the whole
 * table through refreshSQLFromArrays, and sqltoLists reloads it. The track name is kept in shared
 * preferences under trackname, so a recreated view can find its table again. A timer thread polls
 * the player and pushes the mm:ss text to the UI thread, and the play controls stay disabled until
 * a track is picked.
 */
package app.lorvera.lorvera.ui.notation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.lorvera.lorvera.DoneRecycleAdapter;
import app.lorvera.lorvera.R;
import app.lorvera.lorvera.RecycleAdapter;
import app.lorvera.lorvera.UIActionClass;
import app.lorvera.lorvera.ui.interval.IntervalFragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for every button and as the item listener for the task list
 * adapter.
 */
public class NotationFragment extends Fragment implements View.OnClickListener, RecycleAdapter.OnItemListener{

    public static final String ID = "NotationFragment";
    private NotationViewModel notationViewModel;
    RecyclerView notesRecyclerView, doneRecyclerView;
    RecycleAdapter adapter;
    DoneRecycleAdapter dAdapter;
    EditText editInput, input;
    Button sendIntervalButton, playButton, pauseButton, backButton, addNoteButton, loadButton, btnFWD, btnBACK;
    TextView timerTextView, titleTextView;
    SeekBar tuneSeekBar;
    /**
     * filename holds the track's display name. The text no track loaded doubles as the marker for
     * having no track, and it is checked before any table access.
     */
    String tempTime, output, filename = "no track loaded";
    Intent intent;
    /**
     * trackDuration stays 0 until the first play after a load reads it from the player; both the
     * timer and the play button test for that 0. playTime, minutes and seconds are written by the
     * timer thread.
     */
    int seconds, minutes, playTime, trackDuration,editPosition;
    Uri audio;
    AlertDialog alert, editAlert;
    AlertDialog.Builder builder, editBuilder;
    SQLiteDatabase database;
    Cursor c;
    /**
     * tableName is always the quoted form of filename. m_Text and e_Text hold the text from the
     * add and edit dialogs.
     */
    String tableName, m_Text = "", e_Text = "";
    SharedPreferences preferences;
    /**
     * taskList mirrors rows with done = 0 and doneList mirrors rows with done = 1, each in list
     * order; both are handed to their adapters when the view is built.
     */
    ArrayList<String> taskList = new ArrayList<String>();
    ArrayList<String> doneList = new ArrayList<String>();
    /**
     * There is one player per fragment instance. It outlives view recreation and is released in
     * onDestroy.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * hasLoaded keeps its value across view recreation, which is how onCreateView tells a fresh
     * fragment from one returning from the back stack. isPlaying records whether playback should
     * run, so a seek drag can restore it afterwards.
     */
    boolean isPlaying, hasLoaded = false;
    /**
     * Polls the player's position while this view exists.
     */
    Timer timer;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        notationViewModel =
                ViewModelProviders.of(this).get(NotationViewModel.class);
        final View view = inflater.inflate(R.layout.fragment_notation, container, false);
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        getActivity().setTitle("Track Notation");
        tuneSeekBar = view.findViewById(R.id.tuneSeekBar);
        sendIntervalButton = view.findViewById(R.id.sendTimerlButton);
        sendIntervalButton.setOnClickListener(this);
        playButton = view.findViewById(R.id.playButton);
        playButton.setOnClickListener(this);
        pauseButton = view.findViewById(R.id.pauseButton);
        pauseButton.setOnClickListener(this);
        addNoteButton = view.findViewById(R.id.addNoteButton);
        addNoteButton.setOnClickListener(this);
        backButton = view.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        loadButton = view.findViewById(R.id.loadButton);
        loadButton.setOnClickListener(this);
        btnFWD = view.findViewById(R.id.btnFWD);
        btnFWD.setOnClickListener(this);
        btnBACK = view.findViewById(R.id.btnBACK);
        btnBACK.setOnClickListener(this);
        notesRecyclerView = view.findViewById(R.id.notesRecyclerView);
        doneRecyclerView = view.findViewById(R.id.doneRecyclerView);
        timerTextView = view.findViewById(R.id.timerTextView);
        titleTextView = view.findViewById(R.id.titleTextView2);
        // At the track's end, the button icon and the screen flag go back to their stopped state
        // and isPlaying is cleared.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.pause();
                isPlaying = false;
                playButton.setBackgroundResource(android.R.drawable.ic_media_play);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        database = getActivity().openOrCreateDatabase("Tasks", Context.MODE_PRIVATE, null);
        // A fresh fragment instance has hasLoaded false, so any track name left in preferences is
        // cleared and the view opens with no track. Only a recreated view of an instance that
        // loaded or played a track keeps its name.
        if (hasLoaded == false) {
            preferences.edit().putString("trackname", "no track loaded").apply();
        }
        filename = preferences.getString("trackname", "no track loaded");
        titleTextView.setText(filename);
        adapter = new RecycleAdapter(getActivity(), taskList, this);
        notesRecyclerView.setAdapter(adapter);
        enableSwipeToDeleteAndUndo();
        dAdapter = new DoneRecycleAdapter(getActivity(), doneList);
        doneRecyclerView.setAdapter(dAdapter);
        enabledoneSwipeToDeleteAndUndo();
        // With no track, the lists show built-in help lines instead of stored notes.
        // refreshSQLFromArrays skips the sentinel name, so these lines are never written to the
        // database.
        if (filename.equals("no track loaded")) {
            preferences.edit().putString("trackname", "no track loaded").apply();
            trackDuration = 0;
            taskList.clear();
            doneList.clear();
            taskList.add("Start by loading a track");
            taskList.add("Use (+) to add tasks/notes");
            taskList.add("Tap on a task to edit/move it");
            taskList.add("Swipe right to delete a task");
            taskList.add("Go to Task Timer to work through the tasks");
            taskList.add("Leaving Song Notation unloads track");
            taskList.add("Task Lists are saved automatically");
            doneList.add("Swipe right to delete");
            adapter.notifyDataSetChanged();
            dAdapter.notifyDataSetChanged();
            // The controls stay disabled until onActivityResult receives a picked file.
            disablePlayControls();

        } else {
            // A recreated view reads the track's table again, as Task Timer may have changed or
            // deleted it in the meantime.
            tableName = quoteIdentifier(filename);
            // The table has two columns: the task text and done as 0 or 1. IF NOT EXISTS makes
            // this a no-op for a track seen before.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (task VARCHAR, done INT(1))");
            sqltoLists();
        }

        // Polls every 500 ms on a timer thread until the view is destroyed. Text changes go through
        // UpdateTime, which posts to the UI thread.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    // The position is read only after play has set trackDuration, so the seek
                    // bar's max and the player's position use the same millisecond range.
                    if (trackDuration != 0) {
                        playTime = mediaPlayer.getCurrentPosition();
                        tuneSeekBar.setProgress(playTime);
                        // Example: playTime 125400 ms gives minutes 2 and seconds 125 - 120 = 5,
                        // shown as 02:05; the 00 pattern pads each part to two digits.
                        minutes = playTime / 60000;
                        seconds = ((playTime) / 1000) - (minutes * 60);
                        DecimalFormat df = new DecimalFormat("00");
                        final String minutesStr = df.format(minutes);
                        final String secondsStr = df.format(seconds);
                        output = minutesStr + ":" + secondsStr;
                        UpdateTime();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, 500);
        tuneSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player; the timer's own setProgress calls also reach
                // this listener, with fromUser false.
                if (fromUser)
                    mediaPlayer.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback is held while the user drags and resumed on release only if it was
                // playing before, since isPlaying is left unchanged here.
                mediaPlayer.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isPlaying)
                    mediaPlayer.start();
            }
        });
        notationViewModel.getText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one the load button uses to start the file picker.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            audio = data.getData();
            // The display name from the content provider becomes both the shown title and the
            // table name, so two files with the same name share one note table.
            Cursor returnCursor = getContext().getContentResolver().query(audio, null, null, null, null);
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            returnCursor.moveToFirst();
            filename = returnCursor.getString(nameIndex);
            returnCursor.close();
            // A file whose name equals the sentinel text is ignored, since that text means no
            // track everywhere else.
            if (!filename.equals("no track loaded")) {
                hasLoaded = true;
                enablePlayControls();
                titleTextView.setText(filename);
                preferences.edit().putString("trackname", filename).apply();
                tableName = quoteIdentifier(filename);
                // The new track's stored lists replace whatever was shown, including the help
                // lines.
                database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (task VARCHAR, done INT(1))");
                sqltoLists();
                enablePlayControls();
                if (audio != null) {
                    try {
                        // The load button has already reset the player, so it can take a new
                        // source. prepareAsync returns at once, and the duration is read later, on
                        // the first play.
                        mediaPlayer.setDataSource(getContext(), audio);
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A file that can't be opened leaves nothing to play.
                        disablePlayControls();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendTimerlButton:
                // IntervalFragment takes over this container. The lists are saved on each edit and
                // again in onDestroyView when this view goes away.
                replaceFragment(new IntervalFragment());
                break;
            case R.id.addNoteButton:
                // Notes need a table to go into, so they are refused while no track is loaded.
                if (!filename.equals("no track loaded")) {
                    // The time is taken when the dialog opens, not when Add is pressed, so
                    // playback running in the meantime doesn't shift the note's stamp.
                    tempTime = timerTextView.getText().toString();
                    builder = new AlertDialog.Builder(getActivity());
                    input = new EditText(getActivity());
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    builder.setView(input);
                    builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            m_Text = input.getText().toString();
                            if (m_Text.equals("")) {
                                Toast.makeText(getActivity(), "No text entered", Toast.LENGTH_SHORT).show();
                            } else {
                                // Example: with 01:07 shown and the text chorus starts, the entry
                                // becomes 01:07 - chorus starts.
                                taskList.add(tempTime + " - " + m_Text);
                                adapter.notifyDataSetChanged();
                                refreshSQLFromArrays();
                                input.setText("");
                            }
                        }

                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.setTitle("Add note at " + tempTime);
                    alert = builder.create();
                    alert.show();

                } else {
                    Toast.makeText(getContext(), "No track loaded", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.playButton:
                if (!isPlaying) {
                    // The first play after a load reads the duration, which also starts the
                    // timer's position updates and sizes the seek bar in milliseconds.
                    if (trackDuration == 0) {
                        trackDuration = mediaPlayer.getDuration();
                        hasLoaded = true;
                        tuneSeekBar.setMax(trackDuration);
                        tuneSeekBar.setEnabled(true);
                    }
                    isPlaying = true;
                    mediaPlayer.start();
                    playButton.setBackgroundResource(android.R.drawable.ic_media_pause);
                    // The screen is kept on while playing. Pause, rewind, load and the track's end
                    // clear the flag.
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    mediaPlayer.pause();
                    isPlaying = false;
                    playButton.setBackgroundResource(android.R.drawable.ic_media_play);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;
            case R.id.pauseButton:
                // Pauses as the play toggle does; it does nothing while stopped.
                if (isPlaying)
                    onClick(playButton);
                break;
            case R.id.backButton:
                // This checks the player itself rather than isPlaying, and it rewinds to 0 either
                // way.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    isPlaying = false;
                    playButton.setBackgroundResource(android.R.drawable.ic_media_play);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                mediaPlayer.seekTo(0);
                tuneSeekBar.setProgress(0);
                // The label is set at once, since the timer may not be updating it yet.
                output = "00:00";
                UpdateTime();
                break;
            case R.id.btnFWD:
                // Skips 10000 ms, that is ten seconds, ahead of the current position; the BACK
                // button subtracts the same amount.
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 10000);
                break;
            case R.id.btnBACK:
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 10000);
                break;
            case R.id.loadButton:
                // reset returns the player to its idle state so onActivityResult can set a new
                // source. Setting trackDuration to 0 makes the next play read the new track's
                // length.
                isPlaying = false;
                mediaPlayer.reset();
                playButton.setBackgroundResource(android.R.drawable.ic_media_play);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mediaPlayer.seekTo(0);
                tuneSeekBar.setProgress(0);
                trackDuration = 0;
                intent = new Intent();
                intent.setType("audio/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 1);
                break;
        }
    }

    /**
     * Swipe on the task list removes a row and saves at once. UNDO puts the row back at its old
     * index and saves again.
     */
    private void enableSwipeToDeleteAndUndo() {
        UIActionClass swipeToDeleteCallback = new UIActionClass(getActivity()) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

                // The item and its position are captured before removal, so UNDO can put the same
                // text back at the same index.
                final int position = viewHolder.getAdapterPosition();
                final String item = adapter.getData().get(position);
                adapter.removeItem(position);
                // taskList is pointed at the adapter's data, so later saves and dialogs see the
                // list the adapter changed.
                taskList = adapter.getData();
                refreshSQLFromArrays();
                Snackbar snackbar = Snackbar
                        .make(getView(), "Task was removed from the list.", Snackbar.LENGTH_LONG);
                snackbar.setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        adapter.restoreItem(item, position);
                        notesRecyclerView.scrollToPosition(position);
                        taskList = adapter.getData();
                        refreshSQLFromArrays();
                    }
                });

                snackbar.setActionTextColor(Color.WHITE);
                snackbar.show();

            }
        };
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchhelper.attachToRecyclerView(notesRecyclerView);
    }

    /**
     * Same swipe and undo behaviour for the done list.
     */
    private void enabledoneSwipeToDeleteAndUndo() {
        UIActionClass swipeToDeleteCallback = new UIActionClass(getActivity()) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

                final int position = viewHolder.getAdapterPosition();
                final String item = dAdapter.getData().get(position);
                dAdapter.removeItem(position);
                // As with the task list, doneList follows the adapter's data before the table is
                // rewritten.
                doneList = dAdapter.getData();
                refreshSQLFromArrays();
                Snackbar snackbar = Snackbar
                        .make(getView(), "Task was removed from the list.", Snackbar.LENGTH_LONG);
                snackbar.setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dAdapter.restoreItem(item, position);
                        doneRecyclerView.scrollToPosition(position);
                        doneList = dAdapter.getData();
                        refreshSQLFromArrays();
                    }
                });

                snackbar.setActionTextColor(Color.WHITE);
                snackbar.show();

            }
        };
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchhelper.attachToRecyclerView(doneRecyclerView);
    }

    /**
     * Clears both lists and refills them from the track's table in cursor order. Rows with done 0
     * go to taskList and rows with done 1 go to doneList; rows with any other done value are
     * dropped. It is only called when filename names a real track.
     */
    public void sqltoLists() {
        taskList.clear();
        doneList.clear();
        tableName = quoteIdentifier(filename);
        c = database.rawQuery("SELECT * FROM " + tableName, null);
        int tasknameIndex = c.getColumnIndex("task");
        int taskdoneIndex = c.getColumnIndex("done");
        try {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String temp = c.getString(tasknameIndex);
                if (c.getInt(taskdoneIndex) == 0) {
                    taskList.add(temp);
                    Log.i("Task read from SQL: ", temp);
                } else if (c.getInt(taskdoneIndex) == 1) {
                    doneList.add(temp);
                    Log.i("Task Done read from SQL", temp);
                }
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        adapter.notifyDataSetChanged();
        // Both adapters are told to redraw, as either list may have changed.
        dAdapter.notifyDataSetChanged();
    }

    /**
     * Puts the given fragment in this fragment's container and records the change on the back
     * stack, so Back brings this fragment's view back through onCreateView.
     */
    public void replaceFragment(Fragment someFragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(this.getId(), someFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Sets the controls to full opacity, 255, and enables them; the seek bar is left for the first
     * play to enable.
     */
    public void enablePlayControls() {
        playButton.setBackgroundResource(android.R.drawable.ic_media_play);
        playButton.setEnabled(true);
        playButton.getBackground().setAlpha(255);
        pauseButton.setEnabled(true);
        pauseButton.getBackground().setAlpha(255);
        backButton.setEnabled(true);
        backButton.getBackground().setAlpha(255);
        addNoteButton.setEnabled(true);
        addNoteButton.getBackground().setAlpha(255);
        btnFWD.setEnabled(true);
        btnBACK.getBackground().setAlpha(255);
        btnBACK.setEnabled(true);
        btnFWD.getBackground().setAlpha(255);
    }

    /**
     * Dims the controls to half opacity, 128, and disables them, the seek bar included.
     */
    public void disablePlayControls() {
        playButton.setBackgroundResource(android.R.drawable.ic_media_play);
        playButton.setEnabled(false);
        playButton.getBackground().setAlpha(128);
        pauseButton.setEnabled(false);
        pauseButton.getBackground().setAlpha(128);
        backButton.setEnabled(false);
        backButton.getBackground().setAlpha(128);
        addNoteButton.setEnabled(false);
        addNoteButton.getBackground().setAlpha(128);
        btnBACK.setEnabled(false);
        btnBACK.getBackground().setAlpha(128);
        btnFWD.setEnabled(false);
        btnFWD.getBackground().setAlpha(128);
        tuneSeekBar.setEnabled(false);
    }

    /**
     * Called from the timer thread and from onClick. It posts the text in output to the UI thread
     * and does nothing once the fragment has no activity.
     */
    public void UpdateTime() {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (output != "") {
                        timerTextView.setText(output);
                    }
                }
            });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops playback and saves the track name, plus the source URI once one
        // has been picked.
        mediaPlayer.pause();
        isPlaying = false;
        playButton.setBackgroundResource(android.R.drawable.ic_media_play);
        preferences.edit().putString("trackname", filename).apply();
        try {
            // audio is null until a track is picked; the catch keeps that case from ending onPause
            // early.
            preferences.edit().putString("audio", audio.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onItemClick(View view, final int position) {
        // Opens an edit dialog for the tapped task; OK replaces the text at that index and saves
        // the table.
        e_Text = taskList.get(position);
        editPosition = position;
        editBuilder = new AlertDialog.Builder(getActivity());
        editInput = new EditText(getActivity());
        editInput.setInputType(InputType.TYPE_CLASS_TEXT);
        editInput.setText(e_Text);
        editBuilder.setView(editInput);
        editBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                e_Text = editInput.getText().toString();
                taskList.set(editPosition, e_Text);
                adapter.notifyDataSetChanged();
                refreshSQLFromArrays();
            }

        });
        editBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // The first row gets no Move Up button.
        if (position != 0)
            editBuilder.setNeutralButton("Move Up", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (position > 0) {
                        // move this task one place up, the one above takes its place
                        String temp = taskList.get(position - 1);
                        taskList.set(position, temp);
                        taskList.set(position - 1, e_Text);
                        adapter.notifyDataSetChanged();
                        refreshSQLFromArrays();
                    }
                }
            });
        editBuilder.setTitle("Edit task: ");
        editAlert = editBuilder.create();
        editAlert.show();

    }



    /**
     * Rewrites the whole table: it deletes every row, then inserts the taskList entries with done
     * 0 and the doneList entries with done 1, keeping each list's order. Task text goes in as a
     * bound argument, and only the quoted table name is concatenated. With no track, it writes
     * nothing.
     */
    public void refreshSQLFromArrays() {
        if (!filename.equals("no track loaded")) {
            tableName = quoteIdentifier(filename);
            database.execSQL("DELETE FROM " + tableName);
            Iterator<String> notes = taskList.iterator();
            while (notes.hasNext()) {
                String nextNote = notes.next();
                database.execSQL("INSERT INTO " + tableName + " (task, done) VALUES (?, 0)", new Object[]{nextNote});
            }
            Iterator<String> dones = doneList.iterator();
            while (dones.hasNext()) {
                String nextDone = dones.next();
                database.execSQL("INSERT INTO " + tableName + " (task, done) VALUES (?, 1)", new Object[]{nextDone});
            }
        }
    }
    /**
     * Wraps a name in double quotes and doubles any quote inside, so a track name can serve as an
     * SQLite table name; for example, a"b becomes "a""b".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The lists are saved and polling stops together with the view, since the timer touches
        // the seek bar and the text view.
        refreshSQLFromArrays();
        timer.cancel();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player lives as long as the fragment, so it is released with it.
        mediaPlayer.release();
    }


}
