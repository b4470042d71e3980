/*
 * Counts sujud and rakats of a prayer from proximity-sensor readings and shows the totals on a
 * full-screen view. onCreate binds the views and wires the prayer-length radio group, the
 * collapsible panel, the help dialog and the reset button. onResume and onPause attach and detach
 * the activity as the sensor listener. onSensorChanged drives the sujudState machine: a covered
 * reading counts one sujud, and a later uncovered reading starts a delay after which the next
 * cover can count. Every radio choice and the reset button go through reset(), which clears counts
 * and state.
 */
package uz.eskishahar.app.rakathisoblagich;

import android.app.Dialog;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import net.cachapa.expandablelayout.ExpandableLayout;

public class MainActivity extends AppCompatActivity
        implements SensorEventListener {

    /**
     * sujudState is where the counting stands. At 0 it waits for the sensor to be covered. At 1 a
     * sujud was just counted, and the hand must lift. At 3 it has lifted and the delay must expire;
     * further lift readings post no second delay. At 2 the chosen prayer is done and nothing is
     * counted until reset(). sujudLimit is the last sujud counted normally.
     */
    int countRakat = 0, countSujud = 0, sujudLimit = 7, sujudState=0;
    /**
     * Limits for 2- and 3-rakat prayers, each equal to twice the rakats minus one, so the next
     * sujud ends the prayer. The 4- and 20-rakat choices follow the same rule with the literals 7
     * and 39 in onCreate.
     */
    static final int RAKAT2 = 3, RAKAT3 = 5;

    private SensorManager mgr;
    private TextView rakat, sujud, message;
    ImageView helpButton, resetButton, rakatlarImage;
    private Sensor proximity;
    RelativeLayout relativeLayout;
    TextView rakatlarTextView;
    /**
     * Collapsible panel toggled from both rakatlarImage and rakatlarTextView; the image's arrow
     * icon records whether it is open.
     */
    private ExpandableLayout expandableLayout0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        expandableLayout0 = findViewById(R.id.expandable_layout_0);

        rakatlarImage = findViewById(R.id.rakatlar_image);
        rakatlarTextView = findViewById(R.id.rakatlar_view);

        // The listener only logs the state and has no effect on counting.
        expandableLayout0.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
            @Override
            public void onExpansionUpdate(float expansionFraction, int state) {
                Log.d("ExpandableLayout0", "State: " + state);
            }
        });

        // This listener and the one on rakatlarTextView toggle the same panel and flip the same
        // arrow, so a change to one should be mirrored in the other.
        rakatlarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (expandableLayout0.isExpanded()) {
                    expandableLayout0.collapse();
                    rakatlarImage.setImageResource(R.drawable.drop_down_24);
                } else {
                    expandableLayout0.expand();
                    rakatlarImage.setImageResource(R.drawable.drop_up_24);
                }
            }
        });

        rakatlarTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (expandableLayout0.isExpanded()) {
                    expandableLayout0.collapse();
                    rakatlarImage.setImageResource(R.drawable.drop_down_24);
                } else {
                    expandableLayout0.expand();
                    rakatlarImage.setImageResource(R.drawable.drop_up_24);
                }
            }
        });

        getSupportActionBar().hide();

        RadioGroup radioGroup = findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice clears counts and any finished state through reset() before setting
                // the new limit. Until a choice arrives, the field value 7 (4 rakat) applies.
                switch (checkedId) {
                    case R.id.radio2:
                        reset();
                        sujudLimit = RAKAT2;
                        break;
                    case R.id.radio3:
                        reset();
                        sujudLimit = RAKAT3;
                        break;
                    case R.id.radio4:
                        reset();
                        sujudLimit = 7;
                        break;
                    case R.id.radio20:
                        reset();
                        // Allows 39 normally counted sujud, so the 40th ends a 20-rakat prayer.
                        sujudLimit = 39;
                        break;
                    default:
                        break;
                }

            }
        });

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Null when the device has no proximity sensor; that case is handled once the views below
        // are bound.
        proximity = mgr.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        rakat = findViewById(R.id.rakat);
        sujud = findViewById(R.id.sujud);
        message = findViewById(R.id.message);
        resetButton = findViewById(R.id.reset_button);
        helpButton = findViewById(R.id.help_button);

        relativeLayout = findViewById(R.id.main_linear);

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap. Its title feature is requested before its
                // content is set, as the window requires.
                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(getLayoutInflater().inflate(R.layout.dialog_main, null));
                dialog.show();
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                Button closeButton = dialog.findViewById(R.id.close_button);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

        if (proximity == null) {
            message.setText("Телефонингизда яқинлик сенсори топилмади");
            message.setVisibility(View.VISIBLE);
            // The activity finishes once the message has shown for a while; until then
            // registerListener only returns false for the null sensor.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 3000);
        }

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reset();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Readings arrive only between onResume and onPause. Counts and sujudState are fields, so
        // they survive a pause and counting continues from where it stopped.
        mgr.registerListener(this,
                proximity, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();

        mgr.unregisterListener(this);
    }

    public void onSensorChanged(SensorEvent e) {

        // A reading of 0 means the sensor is covered. Counting also needs sujudState to be 0, so
        // a hold, the lift delay or a finished prayer all block it.
        if (sujudState==0 && (e.sensor.getType() == Sensor.TYPE_PROXIMITY &
                e.values[0] == 0)) {
            countSujud++;
            sujud.setTextColor(getResources().getColor(R.color.blue));
            sujudState = 1;
            // Sujud up to the limit are counted normally; the first one past it takes the else
            // branch and ends the prayer.
            if (countSujud <= sujudLimit) {
                // The chain sets countRakat to countSujud / 2 for sujud 2 through 39, i.e.
                // completed pairs: sujud 5 gives 5 / 2 = 2. At sujud 1 no branch matches, so
                // countRakat keeps the 0 set by reset(). No branch covers quotients above 19, so
                // countRakat would then keep its last value.
                if (countSujud / 2 == 1) {
                    countRakat = 1;
                }

                if (countSujud / 2 == 2) {
                    countRakat = 2;
                }

                if (countSujud / 2 == 3) {
                    countRakat = 3;
                }

                if (countSujud / 2 == 4) {
                    countRakat = 4;
                }

                if (countSujud / 2 == 5) {
                    countRakat = 5;
                }

                if (countSujud / 2 == 6) {
                    countRakat = 6;
                }

                if (countSujud / 2 == 7) {
                    countRakat = 7;
                }

                if (countSujud / 2 == 8) {
                    countRakat = 8;
                }

                if (countSujud / 2 == 9) {
                    countRakat = 9;
                }

                if (countSujud / 2 == 10) {
                    countRakat = 10;
                }

                if (countSujud / 2 == 11) {
                    countRakat = 11;
                }

                if (countSujud / 2 == 12) {
                    countRakat = 12;
                }

                if (countSujud / 2 == 13) {
                    countRakat = 13;
                }

                if (countSujud / 2 == 14) {
                    countRakat = 14;
                }

                if (countSujud / 2 == 15) {
                    countRakat = 15;
                }

                if (countSujud / 2 == 16) {
                    countRakat = 16;
                }

                if (countSujud / 2 == 17) {
                    countRakat = 17;
                }

                if (countSujud / 2 == 18) {
                    countRakat = 18;
                }

                if (countSujud / 2 == 19) {
                    countRakat = 19;
                }

                //sujud & rakat raqamini chiqarish
                sujud.setText("" + countSujud);
                rakat.setText("" + countRakat);
            } else {
                // With sujudLimit = 7 this shows 8 sujuds and 4 rakat.
                countRakat = (sujudLimit + 1) / 2;
                countSujud = sujudLimit + 1; // don't count more than the chosen number
                sujud.setText("" + countSujud);
                rakat.setText("" + countRakat);
                // Marks the finished prayer with a dark background and a message. In state 2
                // neither the cover check nor the lift check acts, so the blue sujud colour stays
                // until reset().
                relativeLayout.setBackgroundColor(Color.parseColor("#631F2C"));
                message.setText(((sujudLimit + 1) / 2) + " ракат\nўқилди");
                message.setVisibility(View.VISIBLE);
                sujudState=2;
            }
        }

        //ko'tarilganda
        if ((e.sensor.getType() == Sensor.TYPE_PROXIMITY) & (e.values[0] > 0) & (sujudState==1)) {
            sujudState = 3;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    sujud.setTextColor(getResources().getColor(R.color.white));
                    // Reopens counting. Sensor callbacks and this Handler both run on the thread
                    // that created it, so the view changes here are made on the UI thread.
                    sujudState=0;
                }
            }, 1113);
            sujud.setTextColor(getResources().getColor(R.color.red));
        }
    }


    /**
     * Accuracy changes do not affect counting.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor,
                                  int accuracy) {
    }

    /**
     * This is also called when the limit changes, and it leaves sujudLimit as it is.
     */
    public void reset() {
        // A lift delay already posted still runs after this and again sets state 0 and white text,
        // which matches what reset() leaves.
        countRakat = 0;
        countSujud =0;
        sujudState = 0;
        // Restores the drawable that the finished-prayer colour replaced.
        relativeLayout.setBackgroundResource(R.drawable.background);
        sujud.setTextColor(getResources().getColor(R.color.white));
        message.setVisibility(View.GONE);
        sujud.setText("" + countSujud);
        rakat.setText("" + countRakat);
    }
}
