/*
 * Keeps named task lists in a private SQLite database called "Tasks" and times each task with a
 * countdown. The screen has three layouts: the list view, the running timer and a picker of stored
 * tables. The current list name lives in filename and is used, quoted, as the table name; the
 * string "no track loaded" marks that no list is open, and while it is set nothing is written
 * back. taskList and doneList are the working copy: sqltoLists fills them from the table, and
 * refreshSQLFromArrays rewrites the whole table from them after every change. The interval length
 * (1 to 120 minutes) and rest length (1 to 30) persist in default shared preferences.
 */
package app.lorvera.lorvera.ui.interval;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lorvera.lorvera.DoneRecycleAdapter;
import app.lorvera.lorvera.R;
import app.lorvera.lorvera.RecycleAdapter;
import app.lorvera.lorvera.UIActionClass;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Serves as the click listener for every button in the layout and as the row-tap listener of the
 * task adapter, so one onClick switch and onItemClick hold all user actions.
 */
public class IntervalFragment extends Fragment implements View.OnClickListener, RecycleAdapter.OnItemListener{

    /**
     * Public tag constant; nothing in the code shown here reads it.
     */
    public static final String ID = "IntervalFragment";

    /**
     * Only one of the list, timer and load layouts is meant to be visible at a time; each action
     * hides one and shows another.
     */
    ConstraintLayout timerLayout;
    ConstraintLayout listLayout;
    ConstraintLayout loadLayout;

    Button startButton;
    Button pauseButton;
    Button exitButton;
    Button addButton;
    Button upButton;
    Button downButton;
    Button upButton2;
    Button downButton2;
    Button doneButton;
    Button loadButton;
    Button deleteListButton;
    Button createButton;
    Button cancelButton;

    ListView tableListView;

    TextView titleTextView;
    TextView taskTextView;
    TextView timerTitleTextView;
    TextView timeTextView;
    TextView minsTextView;
    TextView minsTextView2;

    RecyclerView tasksRecyclerView;
    RecyclerView doneRecyclerView;
    RecycleAdapter adapter;
    DoneRecycleAdapter dAdapter;

    /**
     * The lists shown by the two recycler views; rows with done = 0 go into taskList and rows with
     * done = 1 into doneList. taskList index 0 is the task that Start and Done act on.
     */
    ArrayList<String> taskList = new ArrayList<>();
    ArrayList<String> doneList = new ArrayList<>();
    /**
     * Names shown on the load screen, backed by arrayAdapter, so it must be changed in place and
     * then notified.
     */
    ArrayList<String> tableList = new ArrayList<>();
    ArrayAdapter<String> arrayAdapter;

    CountDownTimer countDownTimer;

    AlertDialog.Builder builder;
    EditText input;
    AlertDialog alert;

    AlertDialog.Builder editBuilder;
    EditText editInput;
    AlertDialog editAlert;

    AlertDialog.Builder confirmBuilder;
    AlertDialog confirmDeleteAlert;

    AlertDialog.Builder createBuilder;
    EditText cInput;
    AlertDialog createAlert;

    SharedPreferences preferences;
    MediaPlayer mediaPlayer;
    /**
     * Name of the open list, or the sentinel "no track loaded"; every SQL statement quotes it with
     * quoteIdentifier before using it as a table name.
     */
    String filename;
    SQLiteDatabase database;
    /**
     * Shared cursor field, reassigned by each query and closed in that query's finally block.
     */
    Cursor c;
    String tableName;

    /**
     * Minutes per task, kept between 1 and 120 by the step buttons and the text watcher.
     */
    int intervalTime;
    /**
     * Rest minutes, kept between 1 and 30 in the same two ways.
     */
    int restTime;
    int timeleft;
    int mins;
    int secs;
    int calcmins;
    int calcsecs;
    int editPosition;
    /**
     * Countdown length in whole seconds, computed as minutes * 60 + seconds from the "mm:ss" text
     * before each start or resume.
     */
    int secondsLeft;

    long millisLeft;

    String m_Text = "";
    String c_Text = "";
    String e_Text = "";

    private IntervalViewModel intervalViewModel;

    /**
     * Builds the whole screen in one pass. Preferences and the database are opened first, then
     * both adapters are created over the existing list objects so later in-place changes only need
     * a notify, then the open list or the help text is loaded. After that come the buttons, the
     * load picker, the add, delete and create dialogs, and the watchers on the two minute fields.
     * The dialogs are built once here and reused each time they are shown.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        intervalViewModel = ViewModelProviders.of(this).get(IntervalViewModel.class);
        View root = inflater.inflate(R.layout.fragment_interval, container, false);

        // Starts the ads SDK with an empty completion callback, then requests a banner for the
        // adView in this layout.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView mAdView = root.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Track Notation stores its track's name here, so the track's notes open as the list. The
        // sentinel is the default when nothing is stored.
        filename = preferences.getString("trackname","no track loaded");

        // Opens or creates the private "Tasks" database; each task list is a table inside it with
        // columns task and done.
        database = Objects.requireNonNull(getActivity()).openOrCreateDatabase("Tasks", Context.MODE_PRIVATE, null);

        // Defaults of 30 and 5 minutes apply only when nothing has been stored yet.
        intervalTime = preferences.getInt("intervalTime", 30);
        restTime = preferences.getInt("restTime", 5);
        minsTextView = root.findViewById(R.id.minsTextView);
        minsTextView.setText(Integer.toString(intervalTime));

        minsTextView2 = root.findViewById(R.id.minsTextView2);
        minsTextView2.setText(Integer.toString(restTime));

        // Loads the beep that onFinish plays; onDestroyView releases it.
        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.beep);

        // Set up fragment layout and buttons
        tasksRecyclerView = root.findViewById(R.id.tasksRecyclerView);
        timerLayout = root.findViewById(R.id.timerLayout);
        listLayout = root.findViewById(R.id.listLayout);
        loadLayout = root.findViewById(R.id.loadLayout);

        // The list layout is the starting screen, so the timer and load layouts start hidden.
        timerLayout.setVisibility(View.GONE);
        loadLayout.setVisibility(View.GONE);
        tableListView = root.findViewById(R.id.loadList);

        tasksRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RecycleAdapter(getActivity(), taskList, this);
        tasksRecyclerView.setAdapter(adapter);
        // Both swipe helpers need their adapter to exist already, which is why each call follows
        // the setAdapter above it.
        enableSwipeToDeleteAndUndo();

        doneRecyclerView = root.findViewById(R.id.doneRecyclerView);
        dAdapter = new DoneRecycleAdapter(getActivity(), doneList);
        doneRecyclerView.setAdapter(dAdapter);
        enabledoneSwipeToDeleteAndUndo();

        // With no open list the help lines are shown. Because refreshSQLFromArrays skips the
        // sentinel name, those lines are never saved to a table.
        if (filename.equals("no track loaded")) {
            initialiseNoTasksLoaded();
        }
        else {
            tableName = quoteIdentifier(filename);
            // A name stored by another screen may not have a table yet, so one is created empty
            // before reading it; a table that already exists is kept as it is.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (task VARCHAR, done INT(1))");
            sqltoLists();
            adapter.notifyDataSetChanged();
            dAdapter.notifyDataSetChanged();
        }

        taskTextView = root.findViewById(R.id.taskTextView);
        timeTextView = root.findViewById(R.id.timeTextView);
        titleTextView = root.findViewById(R.id.titleTextView2);
        timerTitleTextView = root.findViewById(R.id.timerTitleTextView);
        titleTextView.setText(filename);
        timerTitleTextView.setText(filename);

        exitButton = root.findViewById(R.id.exitButton);
        exitButton.setOnClickListener(this);
        addButton = root.findViewById(R.id.addButton);
        addButton.setOnClickListener(this);
        startButton = root.findViewById(R.id.startButton);
        startButton.setOnClickListener(this);
        upButton = root.findViewById(R.id.upButton2);
        upButton.setOnClickListener(this);
        downButton = root.findViewById(R.id.downButton2);
        downButton.setOnClickListener(this);
        upButton2 = root.findViewById(R.id.upButton4);
        upButton2.setOnClickListener(this);
        downButton2 = root.findViewById(R.id.downButton4);
        downButton2.setOnClickListener(this);
        pauseButton = root.findViewById(R.id.pauseButton);
        pauseButton.setOnClickListener(this);
        doneButton = root.findViewById(R.id.doneButton);
        doneButton.setOnClickListener(this);
        loadButton = root.findViewById(R.id.taskLoadButton);
        loadButton.setOnClickListener(this);
        cancelButton = root.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
        deleteListButton = root.findViewById(R.id.deleteListButton);
        deleteListButton.setOnClickListener(this);
        createButton = root.findViewById(R.id.createButton);
        createButton.setOnClickListener(this);

        // Placeholder row until the load button fills the list with table names.
        tableList.add("empty");
        arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, tableList);
        tableListView.setAdapter(arrayAdapter);
        // Opening a stored list only switches filename; sqltoLists then reads that table into both
        // lists and the list layout comes back.
        tableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                filename = tableList.get(i);
                listLayout.setVisibility(View.VISIBLE);
                loadLayout.setVisibility(View.GONE);
                titleTextView.setText(filename);
                timerTitleTextView.setText(filename);
                sqltoLists();
                adapter.notifyDataSetChanged();
                dAdapter.notifyDataSetChanged();
            }
        });

        // Set up Add task button (+)
        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add description of task");
        input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);
        // The add dialog appends the typed text to the end of taskList and saves at once. Empty
        // text only shows a toast and saves nothing.
        builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_Text = input.getText().toString();
                if (m_Text.equals("")) {
                    Toast.makeText(getActivity(), "No text entered", Toast.LENGTH_SHORT).show();
                } else {
                    // Inserting at index size() is the same as an append, so the new task runs
                    // after all the current ones.
                    taskList.add(taskList.size(), m_Text);
                    adapter.notifyDataSetChanged();
                    refreshSQLFromArrays();
                    // The same EditText belongs to the reused dialog, so it is cleared for the
                    // next add.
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

        alert = builder.create();

        // Set up delete list confirm alert
        confirmBuilder = new AlertDialog.Builder(getActivity());
        confirmBuilder.setTitle("Are you sure, this cannot be undone");

        // Drops the open table and falls back to the sentinel name and the help text, so later
        // saves do nothing until another list is opened or created.
        confirmBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tableName = quoteIdentifier(filename);
                database.execSQL("DROP TABLE IF EXISTS " + tableName);
                filename = "no track loaded";
                titleTextView.setText(filename);
                timerTitleTextView.setText(filename);
                initialiseNoTasksLoaded();
                adapter.notifyDataSetChanged();
                dAdapter.notifyDataSetChanged();
            }
        });

        confirmBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        confirmDeleteAlert = confirmBuilder.create();

        // Set up create list alert
        createBuilder = new AlertDialog.Builder(getActivity());
        createBuilder.setTitle("Enter a name for the Task List");
        cInput = new EditText(getActivity());
        cInput.setInputType(InputType.TYPE_CLASS_TEXT);
        createBuilder.setView(cInput);
        // Creates a table named after the typed text and makes it the open list. When a table of
        // that name already exists its rows are deleted, so the list opens empty either way.
        createBuilder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                c_Text = cInput.getText().toString();
                if (c_Text.equals("")) {
                    Toast.makeText(getActivity(), "No text entered", Toast.LENGTH_SHORT).show();
                } else {
                    // Quoting lets names with spaces or SQL keywords work as table names, e.g. Gym
                    // day becomes "Gym day".
                    tableName = quoteIdentifier(c_Text);
                    database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName +
                            " (task VARCHAR, done INT(1))");
                    database.execSQL("INSERT INTO " + tableName + " (task, done) VALUES ('one', 0)");
                    database.execSQL("DELETE FROM " + tableName);
                    // filename is set only after the table exists, because sqltoLists and every
                    // later save read the table that filename names.
                    filename = c_Text;
                    sqltoLists();
                    adapter.notifyDataSetChanged();
                    dAdapter.notifyDataSetChanged();
                    titleTextView.setText(filename);
                    timerTitleTextView.setText(filename);
                    listLayout.setVisibility(View.VISIBLE);
                    loadLayout.setVisibility(View.GONE);
                    cInput.setText("");
                }
            }
        });
        createBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        createAlert = createBuilder.create();

        // Register interval time textChangedListener
        minsTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty text is skipped because parseInt would throw on it. A value out of range
                // is replaced by the nearest limit. Writing the limit back fires this watcher
                // again, but by then the value is in range, so the cycle stops after one round.
                if (charSequence.length() > 0) {
                    int minutes = Integer.parseInt(charSequence.toString());
                    if (minutes < 1) {
                        intervalTime = 1;
                        minsTextView.setText(Integer.toString(intervalTime));
                    }
                    else if (minutes > 120) {
                        intervalTime = 120;
                        minsTextView.setText(Integer.toString(intervalTime));
                    }
                    else {
                        intervalTime = minutes;
                    }
                    // The clamped value is stored, so the next visit starts with it; e.g. typing
                    // 150 stores 120.
                    preferences.edit().putInt("intervalTime", intervalTime).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Register rest time textChangedListener
        minsTextView2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same clamping as the interval watcher, with an upper limit of 30 minutes.
                if (charSequence.length() > 0) {
                    int minutes = Integer.parseInt(charSequence.toString());
                    if (minutes < 1) {
                        restTime = 1;
                        minsTextView2.setText(Integer.toString(restTime));
                    }
                    else if (minutes > 30) {
                        restTime = 30;
                        minsTextView2.setText(Integer.toString(restTime));
                    }
                    else {
                        restTime = minutes;
                    }
                    preferences.edit().putInt("restTime", restTime).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Observes the view model's text with an empty callback; nothing on screen depends on it.
        intervalViewModel.getText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
            }
        });
        return root;
    }

    /**
     * Dispatches by view id. The timer buttons work on taskList index 0 and on the shared
     * countDownTimer, and each branch that stops or starts a countdown also clears or sets the
     * window flag that keeps the screen on.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addButton:
                // Adding is allowed only while a real list is open, because the new task could not
                // be saved under the sentinel name.
                if (!filename.equals("no track loaded")) {
                    alert.show();
                } //don't let them add a task to a list that doesn't exist
                break;
            case R.id.doneButton:
                // Done ends the countdown early and does the same move as onFinish: the head task
                // goes to the end of doneList, is removed from taskList, and the table is
                // rewritten.
                countDownTimer.cancel();
                Objects.requireNonNull(getActivity()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                pauseButton.setText("Pause");
                listLayout.setVisibility(View.VISIBLE);
                timerLayout.setVisibility(View.GONE);
                doneList.add(taskList.get(0));
                dAdapter.notifyDataSetChanged();
                taskList.remove(0);
                adapter.notifyItemRemoved(0);
                refreshSQLFromArrays();
                break;
            case R.id.startButton:
                // A countdown needs a task to show and an open list to save the result into.
                if (!taskList.isEmpty() && !filename.equals("no track loaded")) {
                    listLayout.setVisibility(View.GONE);
                    timerLayout.setVisibility(View.VISIBLE);
                    Objects.requireNonNull(getActivity()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // The start time is built as text from the last minutes given and then parsed
                    // like a resumed time. Example: interval 30 gives "30:00", so 30*60+0 = 1800 s
                    // = 1,800,000 ms.
                    timeTextView.setText(intervalTime + ":00");
                    taskTextView.setText(taskList.get(0));
                    // Reading the text back gives the same "mm:ss" parse used on resume, so both
                    // paths get their milliseconds the same way.
                    String time = timeTextView.getText().toString();
                    String[] parts = time.split(":");
                    calcmins = Integer.parseInt(parts[0]);
                    calcsecs = Integer.parseInt(parts[1]);

                    secondsLeft = calcmins * 60 + calcsecs;
                    // The 1000L literal makes the product a long.
                    millisLeft = secondsLeft * 1000L;
                    timer(millisLeft);
                }
                break;
            case R.id.pauseButton:
                // The button label is the pause state. "Pause" means a countdown is running and
                // "Continue" means it is paused.
                String buttonLabel = pauseButton.getText().toString();
                if (buttonLabel.equals("Pause")) {
                    countDownTimer.cancel();
                    pauseButton.setText("Continue");
                    Objects.requireNonNull(getActivity()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else if (buttonLabel.equals("Continue")) {
                    pauseButton.setText("Pause");
                    // Resumes from what is on screen. Example: "12:05" gives 12 * 60 + 5 = 725 s,
                    // so the new timer runs 725,000 ms.
                    String timeLeft = timeTextView.getText().toString();
                    String[] leftovers = timeLeft.split(":");
                    calcmins = Integer.parseInt(leftovers[0]);
                    calcsecs = Integer.parseInt(leftovers[1]);
                    secondsLeft = calcmins * 60 + calcsecs;

                    millisLeft = secondsLeft * 1000L;
                    timer(millisLeft);
                    countDownTimer.start();
                    Objects.requireNonNull(getActivity()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;
            case R.id.upButton2:
                // The step buttons keep the same limits as the text watchers and save each change
                // right away.
                if (intervalTime < 120) {
                    intervalTime += 1;
                    minsTextView.setText(Integer.toString(intervalTime));
                    preferences.edit().putInt("intervalTime", intervalTime).apply();
                }
                break;
            case R.id.downButton2:
                if (intervalTime > 1) {
                    intervalTime -= 1;
                    minsTextView.setText(Integer.toString(intervalTime));
                    preferences.edit().putInt("intervalTime", intervalTime).apply();
                }
                break;
            case R.id.upButton4:
                if (restTime < 30) {
                    restTime += 1;
                    minsTextView2.setText(Integer.toString(restTime));
                    preferences.edit().putInt("restTime", restTime).apply();
                }
                break;
            case R.id.downButton4:
                if (restTime > 1) {
                    restTime -= 1;
                    minsTextView2.setText(Integer.toString(restTime));
                    preferences.edit().putInt("restTime", restTime).apply();
                }
                break;
            case R.id.exitButton:
                timerLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                countDownTimer.cancel();
                Objects.requireNonNull(getActivity()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                pauseButton.setText("Pause");
                break;
            // Fills the load picker from sqlite_master rows whose type is table. Each name is read
            // by its "name" column, and the cursor is closed in finally even if a read throws.
            case R.id.taskLoadButton:
                listLayout.setVisibility(View.GONE);
                loadLayout.setVisibility(View.VISIBLE);
                if (tableList != null) {
                    tableList.clear();
                }
                c = database.rawQuery("SELECT * FROM sqlite_master WHERE type='table'", null);
                int nameIndex;
                try {
                    c.moveToFirst();
                    while (c.moveToNext()) {
                        nameIndex = c.getColumnIndex("name");
                        tableList.add(c.getString(nameIndex));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    c.close();
                }
                // tableList is changed in place, so a notify on the adapter is enough to redraw
                // the picker.
                arrayAdapter.notifyDataSetChanged();
                refreshSQLFromArrays();
                break;
            case R.id.cancelButton:
                loadLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.createButton:
                createAlert.show();
                break;
            case R.id.deleteListButton:
                confirmDeleteAlert.show();
                break;
        }
    }

    /**
     * Counts down millisLeft milliseconds, ticking once per second.
     */
    public void timer(long millisLeft) {
        // Each call makes a new one-second-tick timer, starts it and keeps it in countDownTimer,
        // so cancel calls elsewhere reach the most recent one.
        countDownTimer = new CountDownTimer(millisLeft, 1000) {

            public void onTick(long millisUntilFinished) {
                // The cast binds before the division. That is fine here, since 120 minutes is
                // 7,200,000 ms, well inside int range.
                timeleft = (int) millisUntilFinished / 1000;

                // Splits the seconds into minutes and seconds. Example: 1,799,400 ms gives 1799 s,
                // which is 29 min and 1799 - 29 * 60 = 59 s.
                mins = timeleft / 60;
                secs = timeleft - (mins * 60);
                // The "00" pattern pads to two digits, so 5 seconds prints as "05", giving "29:59"
                // or "00:05". The resume parse depends on that "mm:ss" shape.
                DecimalFormat decimalFormat = new DecimalFormat("00");
                String seconds = decimalFormat.format(secs);
                String minutes = decimalFormat.format(mins);

                String timerformatted = minutes + ":" + seconds;
                timeTextView.setText(timerformatted);
            }

            public void onFinish() {
                // On natural expiry the beep plays, the timer view closes, and the head task moves
                // to doneList and is saved, the same steps the Done button takes.
                mediaPlayer.start();
                countDownTimer.cancel();
                Objects.requireNonNull(getActivity()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                listLayout.setVisibility(View.VISIBLE);
                timerLayout.setVisibility(View.GONE);
                doneList.add(taskList.get(0));
                dAdapter.notifyDataSetChanged();
                taskList.remove(0);
                adapter.notifyItemRemoved(0);
                refreshSQLFromArrays();
            }
        }.start();
    }

    /**
     * Swiping a pending task removes it through the adapter and saves at once. The snackbar undo
     * puts the same text back at the same index and saves again.
     */
    private void enableSwipeToDeleteAndUndo() {
        UIActionClass swipeToDeleteCallback = new UIActionClass(getActivity()) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // The position and text are captured before removal, because the undo closure
                // needs both once the row is gone.
                final int position = viewHolder.getAdapterPosition();
                final String item = adapter.getData().get(position);

                adapter.removeItem(position);
                // taskList is pointed at the adapter's data so that the save that follows writes
                // the list the adapter just changed.
                taskList = adapter.getData();
                refreshSQLFromArrays();

                Snackbar snackbar = Snackbar
                        .make(Objects.requireNonNull(getView()), "Item was removed from the list.", Snackbar.LENGTH_LONG);
                snackbar.setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapter.restoreItem(item, position);
                        tasksRecyclerView.scrollToPosition(position);
                        refreshSQLFromArrays();
                    }
                });

                snackbar.setActionTextColor(Color.WHITE);
                snackbar.show();
            }
        };

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchhelper.attachToRecyclerView(tasksRecyclerView);
    }

    /**
     * The same swipe-and-undo flow as for pending tasks, applied to doneList through the done
     * adapter.
     */
    private void enabledoneSwipeToDeleteAndUndo() {
        UIActionClass swipeToDeleteCallback = new UIActionClass(getActivity()) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                final int position = viewHolder.getAdapterPosition();
                final String item = dAdapter.getData().get(position);

                dAdapter.removeItem(position);
                // The list is reassigned again after restore, so the save writes what the adapter
                // holds after the undo.
                doneList = dAdapter.getData();
                refreshSQLFromArrays();

                Snackbar snackbar = Snackbar
                        .make(Objects.requireNonNull(getView()), "Task was removed from the list.", Snackbar.LENGTH_LONG);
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
     * A tap opens an edit dialog on the tapped task. Ok replaces the text at editPosition, and
     * rows other than the first also get Move Up, which swaps the row with the one above. Each
     * choice saves the table again.
     */
    @Override
    public void onItemClick(View view, final int position) {
        // Edit and Move Up alert
        e_Text = taskList.get(position);
        // The index is stored in a field because the Ok handler runs later, after the dialog
        // closes.
        editPosition = position;
        editBuilder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));

        editInput = new EditText(getActivity());
        editInput.setInputType(InputType.TYPE_CLASS_TEXT);
        editInput.setText(e_Text);
        editBuilder.setView(editInput);
        editBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                e_Text = editInput.getText().toString();
                // set keeps the position, so an edited task stays in its place in the run order.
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
        // Row 0 has nothing above it, so Move Up is added only for later rows.
        if (position != 0) {
            editBuilder.setNeutralButton("Move Up", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Example: tapping index 2 in [A, B, C] stores B, puts B at 2 and C (e_Text)
                    // at 1, giving [A, C, B].
                    String swap = taskList.get(position - 1);
                    taskList.set(position, swap);
                    taskList.set(position - 1, e_Text);
                    adapter.notifyDataSetChanged();
                    refreshSQLFromArrays();
                }
            });
        }
        editBuilder.setTitle("Edit task: ");
        editAlert = editBuilder.create();
        editAlert.show();

        // show does not block, so this save runs when the dialog opens, before the user picks any
        // button.
        refreshSQLFromArrays();
    }

    /**
     * Fills both lists with usage hints in place. The adapters keep their references, so callers
     * only need to notify them afterwards.
     */
    public void initialiseNoTasksLoaded(){
        taskList.clear();
        doneList.clear();
        taskList.add("Load a track or Task List");
        taskList.add("Or create a new Task List from the Load screen");
        taskList.add("Use (+) to add tasks/notes");
        taskList.add("Tap on a task to edit/move it");
        taskList.add("Swipe right to delete a task");
        taskList.add("Set an interval time for tasks");
        taskList.add("Click 'Start' to start a countdown for each task");
        taskList.add("When timer ends or you click 'Done', the task moves to the done list");
        doneList.add("Swipe right to delete");
    }

    /**
     * Loads the open table into both lists in place. Rows are split by the done column: 0 goes to
     * taskList, 1 to doneList, and any other value is skipped.
     */
    public void sqltoLists() {
        taskList.clear();
        doneList.clear();
        tableName = quoteIdentifier(filename);
        // The table name cannot be a bound parameter in SQL, so it is concatenated after quoting.
        c = database.rawQuery("SELECT * FROM " + tableName, null);
        String taskname;
        int numIndex = c.getColumnIndex("task");
        int doneIndex = c.getColumnIndex("done");
        try {
            c.moveToFirst();
            // On an empty table moveToFirst finds no row and the cursor is already past the end,
            // so the loop does not run and both lists stay empty.
            while (!c.isAfterLast()) {
                taskname = c.getString(numIndex);
                if (c.getInt(doneIndex) == 0) {
                    taskList.add(taskname);
                } else if (c.getInt(doneIndex) == 1) {
                    doneList.add(taskname);
                }
                c.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            c.close();
        }
        adapter.notifyDataSetChanged();
        dAdapter.notifyDataSetChanged();
    }

    /**
     * Saves by replacing the table contents. All rows are deleted, then every pending task is
     * inserted with done = 0 and every finished task with done = 1, in list order. Under the
     * sentinel name it writes nothing.
     */
    public void refreshSQLFromArrays() {
        if (!filename.equals("no track loaded")) {
            tableName = quoteIdentifier(filename);
            database.execSQL("DELETE FROM " + tableName);
            for (String item : taskList) {
                // The task text is a bound argument, so quotes or other symbols in it are stored
                // as typed.
                database.execSQL("INSERT INTO " + tableName + " (task, done) VALUES (?, 0)", new Object[]{item});
            }
            for (String item : doneList) {
                database.execSQL("INSERT INTO " + tableName + " (task, done) VALUES (?, 1)", new Object[]{item});
            }
        }
    }

    /**
     * Saves the lists before the view goes away, so edits made since the last change are kept.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        refreshSQLFromArrays();
        // A running count ends with the view that shows it, and the beep is released with it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            Objects.requireNonNull(getActivity()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        mediaPlayer.release();
    }

    /**
     * Makes a SQLite identifier by wrapping the name in double quotes and doubling any quote
     * inside it, e.g. my"list becomes "my""list". The name is then read as one table name and
     * cannot end the identifier early.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
