/*
 * Robolectric tests that launch MainActivity with chosen preferences, press its views and check
 * where each key went. Lines read from a loopback ServerSocket show what StbClient sent, and the
 * shadow IR manager's fields show what TvConnection transmitted. Preferences must be written
 * before launch(), or be followed by pause().resume(). Network sends finish later on StbClient's
 * thread, so reads block in accept(). IR transmits are already recorded when click() returns.
 */
package org.melnotra.mag322remote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import ir.ShadowConsumerIrManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowConsumerIrManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteFragmentTest
{
    /**
     * Tests write these before launch() so the fragment starts with those settings.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ServerSocket box;

    private void launch()
    {
        // setup() runs through resume and makes the activity visible, so the views are laid out
        // and have sizes.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void click(int id)
    {
        activity.findViewById(id).performClick();
    }

    private ShadowConsumerIrManager ir()
    {
        // The shadow registered in @Config; its public fields hold the last transmit.
        return Shadow.extract(activity.getSystemService(Context.CONSUMER_IR_SERVICE));
    }

    private void openBox() throws Exception
    {
        // Port 0 takes any free port. The timeout makes accept() fail after five seconds instead
        // of hanging when no key arrives.
        box = new ServerSocket(0);
        box.setSoTimeout(5000);
    }

    // The stand-in box for a test: usewifi on, pointed at a socket on loopback
    private void useBox() throws Exception
    {
        openBox();
        prefs.edit().putBoolean("usewifi", true).putString("active_ip", "127.0.0.1")
             .putString("active_port", String.valueOf(box.getLocalPort()))
             .putString("active_stb", "stb1").putString("stb1", "box1").commit();
    }

    private String nextKey() throws Exception
    {
        // StbClient opens one connection per key, so each accept() yields exactly one key line.
        try (Socket client = box.accept())
        {
            return new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8")).readLine();
        }
    }

    // Bits of a NEC-style pattern: after the header, a long space is a 1
    private static long bits(int[] pattern)
    {
        long value = 0;
        for (int n = 0; n < 32; n++)
            value = value << 1 | (pattern[3 + 2 * n] > 1000 ? 1 : 0);
        return value;
    }

    private void touch(View view, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @After
    public void closeBox() throws Exception
    {
        if (box != null)
            box.close();
    }

    @Test
    public void startShowsTheRemote()
    {
        launch();
        for (int id : new int[] {R.id.btnBluePower, R.id.btnRedPower, R.id.btn0, R.id.btnKeyboard, R.id.btnEpg, R.id.btnRed})
            assertTrue(activity.findViewById(id).isShown());
        View joystick = activity.findViewById(R.id.joystiq), overlay = activity.findViewById(R.id.joystiq_overlay);
        assertTrue(joystick.isShown());
        // The overlay is hidden, yet it is laid out over the joystick with the same width and top.
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertEquals(joystick.getWidth(), overlay.getWidth());
        assertEquals(joystick.getTop(), overlay.getTop());
    }

    @Test
    public void settingsReachTheBoxOnResume() throws Exception
    {
        launch();
        openBox();
        // SettingsActivity writes the same default preferences, and pause().resume() makes the
        // fragment pick them up.
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        ((CheckBoxPreference) settings.findPreference("usewifi")).setChecked(true);
        ((EditTextPreference) settings.findPreference("active_ip")).setText("127.0.0.1");
        ((EditTextPreference) settings.findPreference("active_port")).setText(String.valueOf(box.getLocalPort()));
        ((ListPreference) settings.findPreference("active_stb")).setValue("stb2");
        ((EditTextPreference) settings.findPreference("stb2")).setText("box2");
        controller.pause().resume();

        click(R.id.btnRedPower);
        assertEquals("box2 85,134217728,117", nextKey());
        assertNull(ir().pattern);
    }

    @Test
    public void failedSendIsLogged() throws Exception
    {
        // No active_port is stored, and the test relies on this send failing.
        prefs.edit().putBoolean("usewifi", true).putString("active_ip", "127.0.0.1").commit();
        launch();
        click(R.id.btn1);
        // The failure is logged on the sender thread, so the loop polls up to 50 × 100 ms.
        for (int n = 0; n < 50 && ShadowLog.getLogsForTag("StbClient").isEmpty(); n++)
            Thread.sleep(100);
        // The log text carries the trimmed line, whose key part for button 1 is 49,0,49.
        assertTrue(ShadowLog.getLogsForTag("StbClient").get(0).msg.contains("49,0,49"));
    }

    @Test
    public void keyboardSendsCharactersAndBackspace() throws Exception
    {
        useBox();
        launch();
        click(R.id.btnKeyboard);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText text = dialog.findViewById(R.id.editText);
        // Each edit is sent at once: appending a and b gives two lines, and deleting the b gives
        // one backspace line.
        text.append("a");
        text.append("b");
        text.getText().delete(1, 2);
        assertEquals("box1 0,0,97", nextKey());
        assertEquals("box1 0,0,98", nextKey());
        assertEquals("box1 16777219,0,8", nextKey());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dismissal is posted to the main looper, so the looper has to run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void keysGoOutByIrWithoutWifi()
    {
        launch();
        // Without usewifi the digit goes out by IR, as a 38029 Hz carrier with 24 durations.
        click(R.id.btn1);
        assertEquals(38029, ir().frequency);
        assertEquals(24, ir().pattern.length);
        assertEquals(894, ir().pattern[0]);
        assertEquals(89695, ir().pattern[23]);

        // Without wifi the keyboard button sends an IR code and opens no dialog.
        click(R.id.btnKeyboard);
        assertEquals(22, ir().pattern.length);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noEmitterAndNoWifiPromptsForSettings()
    {
        launch();
        // The emitter is turned off after launch. TvConnection asks the manager on every call, so
        // the change takes effect at once.
        ir().setHasIrEmitter(false);
        click(R.id.btn1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.noir_title), shadowOf(dialog).getTitle());
        assertNull(ir().pattern);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tvKeysSendTheVendorsCodes()
    {
        // Vendor "LG" selects array "lg", and the bluetv setting sends mute to the TV.
        prefs.edit().putString("tvvendors", "LG").putBoolean(RuntimeEnvironment.getApplication().getString(R.string.key_bluetv), true).commit();
        launch();
        click(R.id.btnBluePower);
        // A TV code starts with a header mark of about 9000 µs, give or take 30.
        assertEquals(9000, ir().pattern[0], 30);
        assertEquals(0x20DF10EFL, bits(ir().pattern));
        click(R.id.btnMute);
        assertEquals(0x20DF906FL, bits(ir().pattern));

        // with the TV-volume setting off, mute goes to the box
        prefs.edit().putBoolean(activity.getString(R.string.key_bluetv), false).commit();
        // After pause().resume() the setting is read again, so mute gives the box's 22-entry code.
        controller.pause().resume();
        click(R.id.btnMute);
        assertEquals(22, ir().pattern.length);
    }

    @Test
    public void noVendorOpensSettings()
    {
        launch();
        click(R.id.btnBluePower);
        assertEquals(activity.getString(R.string.toast_tv), ShadowToast.getTextOfLatestToast());
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(ir().pattern);
    }

    @Test
    public void joystickSendsTheKeyUnderTheTouch() throws Exception
    {
        useBox();
        launch();
        View joystick = activity.findViewById(R.id.joystiq);
        int w = joystick.getWidth(), h = joystick.getHeight();
        // The corner tap sends nothing, because the first line read comes from the center tap.
        touch(joystick, 2, 2);
        touch(joystick, w / 2f, h / 2f);
        touch(joystick, w * 0.8f, h / 2f);
        assertEquals("box1 16777220,0,13", nextKey());
        assertEquals("box1 16777236,0,39", nextKey());
    }

    @Test
    public void colorMatchAtTheToleranceEdge()
    {
        ColorMatcher matcher = new ColorMatcher();
        // Color.RED is (255, 0, 0). A difference of 25 in each channel still matches; 26 in any
        // one channel fails.
        assertTrue(matcher.isCloseMatch(Color.RED, Color.rgb(230, 25, 25), 25));
        assertFalse(matcher.isCloseMatch(Color.RED, Color.rgb(229, 0, 0), 25));
        assertFalse(matcher.isCloseMatch(Color.RED, Color.rgb(255, 26, 0), 25));
        assertFalse(matcher.isCloseMatch(Color.RED, Color.rgb(255, 0, 26), 25));
    }
}
