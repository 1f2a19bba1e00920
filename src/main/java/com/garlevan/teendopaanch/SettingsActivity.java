/*
 * Lets the player choose sound, difficulty, animation speed, round count, card back and
 * background, saving each choice to preferences as soon as it is made. Each button group is
 * highlighted by resetting all its buttons to the plain drawable and then marking the one that
 * matches the saved or clicked value. The speed and the two image choices are also passed to the
 * shared game holder when they are picked.
 */
package com.garlevan.teendopaanch;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlevan.teendopaanch.gameplay.GameView;

public class  SettingsActivity extends Activity {

    /**
     * Preference keys. Sound is stored as the string "true" or "false", speed as the clicked
     * button's localized label, and rounds as an int.
     */
    public  static String SOUND_KEY =  "soundEnable";
    public  static String ANIMATION_SPEED_KEY = "animationspeed";
    public  static String ROUNDS_KEY = "rounds";
    private Button silentButton;
    private Button fullSoundButton;
    private Button easyButton;
    private Button hardButton;
    private Button slowButton;
    private Button mediumButton;
    private Button fastButton;
    private SeekBar roundsSeekBar;
    private TextView roundsText;
    /**
     * Kept so that a background picked in the grid can be applied to this screen at once.
     */
    private ScrollView parentScroll = null;

    /**
     * The seek bar runs from 0 to maxRounds - minRounds, and the stored round count is progress
     * plus minRounds. With 6 and 12, progress 3 means 9 rounds, the default.
     */
    int minRounds = 6 , maxRounds = 12;

    /**
     * Level 0 marks the hard button and any other value marks easy; onlevelButtonClicked only ever
     * passes 0 or 1.
     */
    private void highlightLevel(int level)
    {
        hardButton.setBackgroundResource(R.drawable.settings);
        easyButton.setBackgroundResource(R.drawable.settings);

        if(level == 0)
            hardButton.setBackgroundResource(R.drawable.settings_selected);
        else
            easyButton.setBackgroundResource(R.drawable.settings_selected);
    }
    /**
     * Compares against the localized speed labels. A stored value equal to none of them, for
     * example after the device language changes, leaves all three buttons unmarked.
     */
    private void highlightSpeed(String speed)
    {
        slowButton.setBackgroundResource(R.drawable.settings);
        mediumButton.setBackgroundResource(R.drawable.settings);
        fastButton.setBackgroundResource(R.drawable.settings);

        if(speed.equals(getString(R.string.slow)))
            slowButton.setBackgroundResource(R.drawable.settings_selected);
        else if(speed.equals(getString(R.string.medium)))
            mediumButton.setBackgroundResource(R.drawable.settings_selected);
        else if(speed.equals(getString(R.string.fast)))
            fastButton.setBackgroundResource(R.drawable.settings_selected);
    }
    /**
     * Only the exact string "true" marks the full-sound button; any other value marks silent.
     */
    private void highlightSound(String soundOn){

        silentButton.setBackgroundResource(R.drawable.settings);
        fullSoundButton.setBackgroundResource(R.drawable.settings);

        if(soundOn.equals("true"))
            fullSoundButton.setBackgroundResource(R.drawable.settings_selected);
        else
            silentButton.setBackgroundResource(R.drawable.settings_selected);
    }


    /**
     * Uses the clicked button's label as the speed value, so the stored string and the strings
     * highlightSpeed compares against must match exactly.
     */
    public void onAnimationSpeedClicked(View view){

        Button b=(Button)view ;
        String msg = b.getText().toString();

        highlightSpeed(msg);
        PrefsUtil.setString(this,ANIMATION_SPEED_KEY,msg);
        // Applies the new speed to the shared holder's layout straight away, in addition to saving
        // it.
        GameView.getGameHolder().layout.setSpeed(msg);


    }

    /**
     * Any label other than the Easy string maps to level 0; the result is saved under GAME_LEVEL.
     */
    public void onlevelButtonClicked(View view) {
        Button b = (Button) view;
        String msg = b.getText().toString();
        int level = 0;
        if (msg.equals(getString(R.string.Easy))) {
            level = 1;
        }
        highlightLevel(level);
        PrefsUtil.setInt(this, "GAME_LEVEL", level);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        String backgroundName=  PrefsUtil.getString(this, "background", "background");
        parentScroll = (ScrollView)findViewById(R.id.scrollParentView);
        int resId = getResources().getIdentifier(backgroundName, "drawable", getPackageName());
        parentScroll.setBackgroundResource (resId);
        roundsText = (TextView) findViewById(R.id.roundsTextView);
        roundsSeekBar = (SeekBar)findViewById(R.id.seekBar);
        silentButton = (Button)findViewById(R.id.silentButton);
        fullSoundButton = (Button)findViewById(R.id.fullSoundButton);
        easyButton = (Button)findViewById(R.id.easyButton);
        hardButton = (Button)findViewById(R.id.hardButton);
        slowButton = (Button)findViewById(R.id.slowButton);
        mediumButton = (Button)findViewById(R.id.mediumButton);
        fastButton = (Button)findViewById(R.id.fastButton);

        // With nothing saved, the defaults are medium speed, sound on, 9 rounds and level 0, which
        // highlights hard.
        String animSpeed  = PrefsUtil.getString(this, ANIMATION_SPEED_KEY,getString(R.string.medium));
        highlightSpeed(animSpeed);
        String soundOn = PrefsUtil.getString(this,SOUND_KEY, "true");
       highlightSound(soundOn);
        int rounds = PrefsUtil.getInt(this,ROUNDS_KEY,9);
        int level = PrefsUtil.getInt(this,"GAME_LEVEL",0);

        highlightLevel(level);

        // Progress is offset by minRounds; a saved count outside 6 to 12 is clamped by the seek
        // bar's range.
        roundsSeekBar.setMax(maxRounds - minRounds);
        roundsSeekBar.setProgress(rounds-minRounds);
        roundsText.setText(getString(R.string.rounds)+":"+rounds);
        roundsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Starts from the bar's initial progress, so releasing the thumb without moving it
            // re-saves the current count. It is updated on every change.
            int progress= roundsSeekBar.getProgress();
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {

                roundsText.setText(getString(R.string.rounds) + ":" + (minRounds+progressValue));
                progress = progressValue;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when a drag ends, so intermediate positions update the label but not
                // the preference.
                PrefsUtil.setInt(SettingsActivity.this,ROUNDS_KEY,progress+minRounds);
            }

        });
        GridView gridView = (GridView)findViewById(R.id.cardback_gridview);
        final String selectedCardBackName = PrefsUtil.getString(this, "card_back", "card_back");
        gridView.setAdapter(new ImageListAdapter(this, GameView.getGameHolder().getCardBacks(), selectedCardBackName));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // The grid position indexes the holder's card-back list directly, the same list
                // the adapter was built from. The clicked cell then turns white and every other
                // child view present turns transparent.
                GameView.getGameHolder().setCardBack(GameView.getGameHolder().getCardBacks().get(position));
                int count = parent.getChildCount();

                for(int i=0;i<count;i++)
                    if(parent.getChildAt(i)==v) {
                        ((ImageView) parent.getChildAt(i)).setBackgroundColor(Color.WHITE);

                    }
                    else ((ImageView) parent.getChildAt(i)).setBackgroundColor(Color.TRANSPARENT);

            }

        });
        final String selectedBackgroundName = PrefsUtil.getString(this, "background", "background");
        gridView = (GridView)findViewById(R.id.background_gridview);
        gridView.setAdapter(new ImageListAdapter(this, GameView.getGameHolder().getBackgrounds(), selectedBackgroundName));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {



                // Follows the same pattern for backgrounds, and the chosen drawable is also
                // applied to this screen's scroll view right away through a lookup by name.
                GameView.getGameHolder().setBackground(GameView.getGameHolder().getBackgrounds().get(position));
                int resId = getResources().getIdentifier(GameView.getGameHolder().getBackgrounds().get(position), "drawable", getPackageName());
                parentScroll.setBackgroundResource (resId);
                int count = parent.getChildCount();

                for(int i=0;i<count;i++)
                    if(parent.getChildAt(i)==v) {
                        ((ImageView) parent.getChildAt(i)).setBackgroundColor(Color.WHITE);

                    }
                    else ((ImageView) parent.getChildAt(i)).setBackgroundColor(Color.TRANSPARENT);

            }

        });


    }
    /**
     * Only the button labeled with the Silent string turns sound off. The value is stored as a
     * string, the same form highlightSound and onCreate read.
     */
    public void onSoundButtonClicked(View view) {
        Button b = (Button) view;
        String msg = b.getText().toString();
        String enable = "true";
        if(msg.equals(getString(R.string.Silent))) {
            enable = "false";
        }
        highlightSound(enable);
        PrefsUtil.setString(this, SOUND_KEY, enable);
    }

}
