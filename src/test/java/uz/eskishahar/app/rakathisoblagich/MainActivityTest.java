/*
 * Robolectric tests that drive MainActivity through its proximity sensor, its views and its
 * lifecycle, then check the counters, colours, messages and window state it shows. Each test
 * starts from a fresh activity that is already resumed, with a fake proximity sensor registered
 * before creation. Sensor readings are pushed straight to the registered listeners, and the paused
 * main looper clock is advanced by hand, so the post-lift delay and the delayed finish run at
 * exact moments. Views are checked by resource id and by their text, colour, visibility or source
 * drawable.
 */
package uz.eskishahar.app.rakathisoblagich;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final ShadowSensorManager sensors = shadowOf(
            RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
    private final Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void addSensorAndStart() {
        // Must run before setup(), because the activity checks for a proximity sensor while it is
        // created; without one it takes the path tested in withoutSensorItSaysSoAndFinishes.
        sensors.addSensor(proximity);
        // setup() carries the activity through create, start and resume, so its sensor listener is
        // already registered.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void send(float distance) {
        // Delivers one reading to every registered listener; these tests use 0 for a covered
        // sensor and 5 for a lifted one.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(proximity).setValues(new float[] {distance}).build());
    }

    private void idleFor(int millis) {
        // Advances the paused main looper's clock and runs every delayed post that falls due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** One whole sujud: cover, lift, and the delay after which the next cover counts. */
    private void sujud() {
        // The 1113 ms wait is the shortest wait after a lift that lets the next cover count, as
        // coverCountsOnceUntilLiftedAndTheDelayIsOver shows at 1112 and 1113 ms.
        send(0);
        send(5);
        idleFor(1113);
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    private String shown(int id) {
        return text(id).getText().toString();
    }

    private int drawableId(int imageViewId) {
        ImageView image = activity.findViewById(imageViewId);
        // Returns the drawable resource the image was inflated from, so an arrow's direction can
        // be compared by id.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startsFullScreenWithZeroCountsAndFourRakats() {
        Window window = activity.getWindow();
        int flags = window.getAttributes().flags;
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals("0", shown(R.id.sujud));
        assertEquals("0", shown(R.id.rakat));
        assertTrue(((RadioButton) activity.findViewById(R.id.radio4)).isChecked());
        // The default four-rakat choice allows 7 sujuds before the eighth ends the prayer.
        assertEquals(7, activity.sujudLimit);
    }

    @Test
    public void coverCountsOnceUntilLiftedAndTheDelayIsOver() {
        send(0);
        assertEquals("1", shown(R.id.sujud));
        assertEquals("0", shown(R.id.rakat));
        assertEquals(activity.getColor(R.color.blue), text(R.id.sujud).getCurrentTextColor());
        send(5);
        assertEquals(activity.getColor(R.color.red), text(R.id.sujud).getCurrentTextColor());
        // At 1112 ms after the lift the delay has not run yet, so the next cover is ignored; one
        // more millisecond turns the text white and lets a cover count.
        idleFor(1112);
        send(0);
        assertEquals("1", shown(R.id.sujud));
        idleFor(1);
        assertEquals(activity.getColor(R.color.white), text(R.id.sujud).getCurrentTextColor());
        send(0);
        assertEquals("2", shown(R.id.sujud));
        assertEquals("1", shown(R.id.rakat));
        // A flickering lift must not leave a stale delay that ends the next sujud's delay early.
        send(5);
        // The first lift starts the delay. A second lift 500 ms later must not start another one,
        // or that one would run 500 ms after the next lift and let a cover count early. The final
        // cover at 500 ms checks exactly that.
        idleFor(500);
        send(5);
        idleFor(613);
        send(0);
        assertEquals("3", shown(R.id.sujud));
        send(5);
        idleFor(500);
        send(0);
        assertEquals("3", shown(R.id.sujud));
    }

    @Test
    public void eachChoiceResetsAndEndsThePrayerAfterItsLimit() {
        // Opens the choice list so the radio buttons can be clicked.
        activity.findViewById(R.id.rakatlar_view).performClick();
        int[][] choices = {{R.id.radio2, 3}, {R.id.radio3, 5}, {R.id.radio20, 39}, {R.id.radio4, 7}};
        for (int[] choice : choices) {
            activity.findViewById(choice[0]).performClick();
            assertEquals(choice[1], activity.sujudLimit);
            assertEquals("0", shown(R.id.sujud));
            assertEquals(View.GONE, text(R.id.message).getVisibility());
            // For radio2 with limit 3, the sujud counts read 1, 2, 3 and the rakat counts read 0,
            // 1, 1, since n / 2 is integer division.
            for (int n = 1; n <= choice[1]; n++) {
                sujud();
                assertEquals("" + n, shown(R.id.sujud));
                assertEquals("" + n / 2, shown(R.id.rakat));
            }
            assertEquals(View.GONE, text(R.id.message).getVisibility());
            // The sujud after the limit still counts, so 4 for radio2, and also shows the done
            // message. Clicking the next choice must reset both.
            sujud();
            assertEquals("" + (choice[1] + 1), shown(R.id.sujud));
            assertEquals(View.VISIBLE, text(R.id.message).getVisibility());
        }
    }

    @Test
    public void prayerDoneShowsMessageAndFurtherCoversChangeNothing() {
        // With limit 7, the eighth sujud shows 8 and 4 and ends the prayer, and the ninth must
        // leave every view unchanged.
        for (int n = 0; n < 9; n++) {
            sujud();
        }
        assertEquals("8", shown(R.id.sujud));
        assertEquals("4", shown(R.id.rakat));
        assertEquals("4 ракат\nўқилди", shown(R.id.message));
        assertEquals(View.VISIBLE, text(R.id.message).getVisibility());
        ColorDrawable background = (ColorDrawable) activity.findViewById(R.id.main_linear).getBackground();
        assertEquals(Color.parseColor("#631F2C"), background.getColor());
    }

    @Test
    public void resetClearsTheScreenAndKeepsTheChosenLimit() {
        activity.findViewById(R.id.radio2).performClick();
        for (int n = 0; n < 4; n++) {
            sujud();
        }
        // Covers the sensor while the prayer is done, so reset is tested with the sensor still
        // covered.
        send(0);
        activity.findViewById(R.id.reset_button).performClick();
        assertEquals("0", shown(R.id.sujud));
        assertEquals("0", shown(R.id.rakat));
        assertEquals(activity.getColor(R.color.white), text(R.id.sujud).getCurrentTextColor());
        assertEquals(View.GONE, text(R.id.message).getVisibility());
        assertEquals(R.drawable.background,
                shadowOf(activity.findViewById(R.id.main_linear).getBackground()).getCreatedFromResId());
        assertEquals(3, activity.sujudLimit);
        // This cover counts straight away, without a lift first, so reset also clears the covered
        // state.
        send(0);
        assertEquals("1", shown(R.id.sujud));
    }

    @Test
    public void helpOpensTheDialogWithoutTitleAndCloseDismissesIt() {
        activity.findViewById(R.id.help_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        dialog.findViewById(R.id.close_button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void arrowAndTitleFoldTheChoices() {
        View choices = activity.findViewById(R.id.expandable_layout_0);
        // The arrow and the title each toggle the same choice list. The arrow opens it here and
        // the title closes it again.
        activity.findViewById(R.id.rakatlar_image).performClick();
        assertTrue(choices.isShown());
        assertEquals(R.drawable.drop_up_24, drawableId(R.id.rakatlar_image));
        activity.findViewById(R.id.rakatlar_view).performClick();
        assertFalse(choices.isShown());
        assertEquals(R.drawable.drop_down_24, drawableId(R.id.rakatlar_image));
    }

    @Test
    public void withoutSensorItSaysSoAndFinishes() {
        // Destroys the first activity so its sensor listener cannot affect the second one.
        controller.pause().stop().destroy();
        sensors.removeSensor(proximity);
        MainActivity withoutSensor = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView message = withoutSensor.findViewById(R.id.message);
        assertEquals("Телефонингизда яқинлик сенсори топилмади", message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
        // Finishing is delayed: the activity is still running when created, and it is finishing
        // once 3000 ms of looper time has passed.
        assertFalse(withoutSensor.isFinishing());
        idleFor(3000);
        assertTrue(withoutSensor.isFinishing());
    }

    @Test
    public void sensorListensOnlyWhileResumed() {
        // The activity itself is the sensor listener. It is registered while resumed and removed
        // on pause.
        assertTrue(sensors.hasListener(activity));
        controller.pause();
        assertFalse(sensors.hasListener(activity));
        controller.resume();
        assertTrue(sensors.hasListener(activity));
    }
}
