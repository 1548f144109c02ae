/*
 * Runs a set-top box remote screen: each button tap goes through onClick, which maps the view id
 * to a fixed key and hands it to sendCommand. sendCommand either sends a three-integer key event
 * to the box through StbClient or transmits an IR pattern through TvConnection, depending on
 * useWifi. A joystick image is decoded by reading the colour of a hidden overlay under the finger,
 * and a text dialog streams typed characters as key events. onCreateView must run first to build
 * the views, prefs and tvConnection, and onResume then loads the settings that onClick and
 * sendCommand read (tvVendor, tvCommands, volumeOnTv, stbClient, useWifi).
 */
package org.melnotra.mag322remote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

public class RemoteFragment extends Fragment implements View.OnClickListener
{
    /**
     * Filled by bindViews from the fragment_stb layout; every one of these buttons is given this
     * fragment as its click listener, so all taps arrive in onClick.
     */
    private ImageButton bluePowerButton, redPowerButton, chPlusButton, chMinusButton, volPlusButton, volMinusButton,
    		            muteButton, inputButton, audioButton, setupButton, pageUpButton, pageDownButton,
    		            epgButton, keyboardButton, resizeButton, reloadButton, rewButton, ffwdButton,
    		            playButton, stopButton, menuButton, backButton, exitButton;
    
    private Button infoButton, appButton, tvButton, button1, button2, button3, button4, button5, button6, button7,
    			   button8, button9, button0, redButton, greenButton, yellowButton, blueButton;
    
    /**
     * joystick receives the touches, while joystickOverlay is only sampled for its pixel colour to
     * decide which key a touch meant.
     */
    ImageView joystick, joystickOverlay;
    
    /**
     * Default shared preferences, read in onCreateView; onClick and onResume both depend on it
     * being set.
     */
    SharedPreferences prefs;
    /**
     * Created once per view in onCreateView; used both for the IR path of sendCommand and for the
     * TV-only buttons.
     */
    TvConnection tvConnection;
    /**
     * Rebuilt in onResume for the current tvVendor; supplies the power, input, mute and volume
     * codes sent straight to the TV.
     */
    TvRemoteCodes tvCommands;
    View rootView;
    /**
     * Read from preferences in onResume; an empty tvVendor makes the TV-only buttons open
     * SettingsActivity instead of transmitting.
     */
    String tvVendor, activeIp, activeStb, activePort;
    /**
     * Boxed flag that onClick unboxes for mute and volume, so it has to be loaded by onResume
     * before the first tap.
     */
    Boolean volumeOnTv;
    StbClient stbClient;
    /**
     * Kept as a field so the dialog's own button listener can cancel it before opening the
     * settings screen.
     */
    AlertDialog noDeviceDialog;
    /**
     * Starts as true but onResume overwrites it from the "usewifi" preference, whose default there
     * is false.
     */
    private Boolean useWifi = true;
   
    /**
     * Needs rootView to be inflated already; setButtonListeners and onClick rely on every button
     * found here.
     */
    private void bindViews()
    {
	    bluePowerButton = (ImageButton) rootView.findViewById(R.id.btnBluePower);
	    redPowerButton = (ImageButton) rootView.findViewById(R.id.btnRedPower);
	    muteButton = (ImageButton) rootView.findViewById(R.id.btnMute);
	    inputButton = (ImageButton) rootView.findViewById(R.id.btnInput);
	    audioButton = (ImageButton) rootView.findViewById(R.id.btnAudio);
	    setupButton = (ImageButton) rootView.findViewById(R.id.btnSetup);
	    redButton = (Button) rootView.findViewById(R.id.btnRed);
	    greenButton = (Button) rootView.findViewById(R.id.btnGreen);
	    yellowButton = (Button) rootView.findViewById(R.id.btnYellow);
	    blueButton = (Button) rootView.findViewById(R.id.btnBlue);
	    menuButton = (ImageButton) rootView.findViewById(R.id.btnMenu);
	    backButton = (ImageButton) rootView.findViewById(R.id.btnBack);
	    exitButton = (ImageButton) rootView.findViewById(R.id.btnExit);
	    infoButton = (Button) rootView.findViewById(R.id.btnInfo);
	    chPlusButton = (ImageButton) rootView.findViewById(R.id.btnChplus);
	    pageUpButton = (ImageButton) rootView.findViewById(R.id.btnPageup);
	    volPlusButton = (ImageButton) rootView.findViewById(R.id.btnVolplus);
	    chMinusButton = (ImageButton) rootView.findViewById(R.id.btnChminus);
	    pageDownButton = (ImageButton) rootView.findViewById(R.id.btnPagedown);
	    volMinusButton = (ImageButton) rootView.findViewById(R.id.btnVolminus);
	    keyboardButton = (ImageButton) rootView.findViewById(R.id.btnKeyboard);
	    resizeButton = (ImageButton) rootView.findViewById(R.id.btnResize);
	    reloadButton = (ImageButton) rootView.findViewById(R.id.btnReload);
	    rewButton = (ImageButton) rootView.findViewById(R.id.btnRew);
	    ffwdButton = (ImageButton) rootView.findViewById(R.id.btnFfwd);
	    playButton = (ImageButton) rootView.findViewById(R.id.btnPlay);
	    stopButton = (ImageButton) rootView.findViewById(R.id.btnStop);
	    epgButton = (ImageButton) rootView.findViewById(R.id.btnEpg);
	    appButton = (Button) rootView.findViewById(R.id.btnApp);
	    tvButton = (Button) rootView.findViewById(R.id.btnTv);
	    button1 = (Button) rootView.findViewById(R.id.btn1);
	    button2 = (Button) rootView.findViewById(R.id.btn2);
	    button3 = (Button) rootView.findViewById(R.id.btn3);
	    button4 = (Button) rootView.findViewById(R.id.btn4);
	    button5 = (Button) rootView.findViewById(R.id.btn5);
	    button6 = (Button) rootView.findViewById(R.id.btn6);
	    button7 = (Button) rootView.findViewById(R.id.btn7);
	    button8 = (Button) rootView.findViewById(R.id.btn8);
	    button9 = (Button) rootView.findViewById(R.id.btn9);
	    button0 = (Button) rootView.findViewById(R.id.btn0);
    }
    
    // Over Wi-Fi the keycode "key,modifiers,code" goes to the STB, otherwise the IR code is transmitted
    private void sendCommand(String pronto, String keycode)
    {
    	// Wi-Fi path: the pronto argument is ignored, which is why the keyboard dialog can pass an
    	// empty string for it.
    	if (useWifi)
		{
    		// keycode must hold at least three comma-separated integers; "49,0,49" becomes
    		// sendKey(49, 0, 49), and a shorter or non-numeric string throws.
    		String[] keyparts = keycode.split(",");
			stbClient.sendKey(Integer.parseInt(keyparts[0]),Integer.parseInt(keyparts[1]),Integer.parseInt(keyparts[2]));
		}
    	else
			tvConnection.transmit(pronto);

    }
    
    /**
     * Must run after bindViews; a missing view id in the layout would surface here as a
     * NullPointerException.
     */
    private void setButtonListeners()
    {
    	bluePowerButton.setOnClickListener(this);
    	redPowerButton.setOnClickListener(this);
    	muteButton.setOnClickListener(this);
    	inputButton.setOnClickListener(this);
    	audioButton.setOnClickListener(this);
    	setupButton.setOnClickListener(this);
    	redButton.setOnClickListener(this);
    	greenButton.setOnClickListener(this);
    	yellowButton.setOnClickListener(this);
    	blueButton.setOnClickListener(this);
    	menuButton.setOnClickListener(this);
    	backButton.setOnClickListener(this);
    	exitButton.setOnClickListener(this);
    	infoButton.setOnClickListener(this);
    	chPlusButton.setOnClickListener(this);
    	pageUpButton.setOnClickListener(this);
    	volPlusButton.setOnClickListener(this);
    	chMinusButton.setOnClickListener(this);
    	pageDownButton.setOnClickListener(this);
    	volMinusButton.setOnClickListener(this);
    	keyboardButton.setOnClickListener(this);
    	resizeButton.setOnClickListener(this);
    	reloadButton.setOnClickListener(this);
    	rewButton.setOnClickListener(this);
    	ffwdButton.setOnClickListener(this);
    	playButton.setOnClickListener(this);
    	stopButton.setOnClickListener(this);
    	epgButton.setOnClickListener(this);
    	appButton.setOnClickListener(this);
    	tvButton.setOnClickListener(this);
    	button1.setOnClickListener(this);
    	button2.setOnClickListener(this);
    	button3.setOnClickListener(this);
    	button4.setOnClickListener(this);
    	button5.setOnClickListener(this);
    	button6.setOnClickListener(this);
    	button7.setOnClickListener(this);
    	button8.setOnClickListener(this);
    	button9.setOnClickListener(this);
    	button0.setOnClickListener(this);
    }
    
    /**
     * Needs rootView already inflated; called from onCreateView after the buttons are set up.
     */
    private void setupJoystick()
    {
    	joystick = (ImageView) rootView.findViewById(R.id.joystiq);
        joystickOverlay =(ImageView)rootView.findViewById(R.id.joystiq_overlay);
        
        // The touch coordinates are relative to the joystick view but are sampled from the
        // overlay's image, so both views need the same size and position for the colours to line
        // up.
        joystick.setOnTouchListener(new View.OnTouchListener()
        {
			public boolean onTouch(View v, MotionEvent event)
			{                
                int action=event.getAction();
                int x=(int)event.getX();
                int y=(int)event.getY();

                if(joystick == null)
                    return false;

                // Returning true for the down and move events keeps this view receiving the
                // gesture, so the matching ACTION_UP arrives; a key is sent only once, on release.
                if(action != MotionEvent.ACTION_UP)
                {
                	return true;
                }
                
                // the overlay's color under the touch point selects the key to send
                int pixel = getPixelColor(R.id.joystiq_overlay, x, y);
                
                // Colours are tried in order with a tolerance of 25, so the first close match wins
                // and a pixel matching none of them sends nothing.
                ColorMatcher colorMatcher = new ColorMatcher();
                if(colorMatcher.isCloseMatch(Color.RED, pixel, 25))
                {
                	sendCommand("0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0044 0043 0022 0021 0044 0021 0022 0d74", "16777220,0,13");
                }
                else if(colorMatcher.isCloseMatch(Color.BLUE, pixel, 25))
                {
                	sendCommand("0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0044 0043 0044 0043 0022 0021 0022 0d53", "16777236,0,39");
                }
                else if(colorMatcher.isCloseMatch(Color.YELLOW, pixel, 25))
                {
                	sendCommand("0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0022 0021 0022 0021 0044 0d74", "16777237,0,40");
                }
                else if(colorMatcher.isCloseMatch(Color.WHITE, pixel, 25))
                {
                	sendCommand("0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0022 0021 0022 0021 0022 0021 0022 0d53", "16777234,0,37");
                }
                else if(colorMatcher.isCloseMatch(Color.GREEN, pixel, 25))
                {
                	sendCommand("0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0022 0021 0044 0043 0022 0d53", "16777235,0,38");
                }
                
                return true;
			}
        });
    }
    
    /**
     * Keys go out live while the user types: each edit in the box is turned into backspaces and
     * character codes through sendCommand, with no send step at the end.
     */
    private void showKeyboardDialog()
    {
    	View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_keyboard, null);
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setView(dialogView);
    	final EditText edittext = (EditText)dialogView.findViewById(R.id.editText);
    	edittext.addTextChangedListener(new TextWatcher()
		{
			// Holds the text that beforeTextChanged saw about to be replaced, so onTextChanged can
			// compare old and new.
			String replaced = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{ 
				// The characters that the replaced text and the new one start with in common stay.
				// Typing "a" after "hi" gives start 2, before 0, count 1, so "0,0,97" is sent; the
				// rest of the replaced text is backspaced and each new character after it is sent.
				int same = 0;
				// Example: autocorrect turning "cat" into "car" calls with start 0, before 3,
				// count 3; the loop stops at same 2, so one backspace and then "0,0,114" for 'r'
				// are sent.
				while(same < before && same < count && replaced.charAt(same) == s.charAt(start + same))
					same++;
				for(int i = same; i < before; i++)
					sendCommand("", "16777219,0,8"); //backspace
				// Each character is sent as its UTF-16 value in the third field, with zero in the
				// first two.
				for(int i = start + same; i < start + count; i++)
				{
					int x = s.charAt(i);
					sendCommand("", "0,0," + Integer.toString(x));
				}
			}
				
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// Called before onTextChanged for the same edit, which is what keeps replaced in
				// step with before.
				replaced = s.subSequence(start, start + count).toString();
			}
				
			@Override
			public void afterTextChanged(Editable s) {}
		});
    	
    	builder.setTitle(getResources().getString(R.string.text));
    	// The listener is empty because an AlertDialog button dismisses the dialog on its own;
    	// text already typed has already been sent.
    	builder.setPositiveButton(getResources().getString(R.string.hide), new DialogInterface.OnClickListener()
        {
        	@Override
			public void onClick(DialogInterface dialog, int which)
			{}
		});
    	final Dialog dialog = builder.create();
    	// Set before show() so the soft keyboard opens together with the dialog.
    	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
    }
    
    /**
     * Offers a single way out: a button that closes this dialog and opens SettingsActivity.
     */
    private void showNoDeviceDialog()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.noir_title));
        builder.setMessage(getResources().getString(R.string.noir_message));
        builder.setPositiveButton(getResources().getString(R.string.goto_discovery), new DialogInterface.OnClickListener()
        {
        	@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Closes the dialog first so it is not left on screen behind the settings screen.
				noDeviceDialog.cancel();
        		Intent settingsIntent = new Intent(getActivity().getBaseContext(), SettingsActivity.class);
				startActivity(settingsIntent);
			}
		});
        
        noDeviceDialog = builder.create();
        noDeviceDialog.show();
    }
    
	/**
	 * Arguments are an empty Bundle; no state is passed in, as everything is read from preferences
	 * in onResume.
	 */
	public static RemoteFragment newInstance()
	{
		final RemoteFragment frag = new RemoteFragment();
		final Bundle args = new Bundle();

		frag.setArguments(args);
		return frag;
	}
	
	/**
	 * Returns the ARGB colour at (x, y) in the view's drawn image, or 0 when anything goes wrong,
	 * such as a missing view or a point outside the bitmap, which getPixel rejects.
	 */
	public int getPixelColor(int viewId, int x, int y)
	{
		try
		{
			ImageView imageView = (ImageView) rootView.findViewById(viewId);
			imageView.setDrawingCacheEnabled(true);
			// The Bitmap is built from the drawing cache before the cache is turned off again, so
			// getPixel reads the bitmap made here.
			Bitmap bitmap = Bitmap.createBitmap(imageView.getDrawingCache());
			imageView.setDrawingCacheEnabled(false);
			return bitmap.getPixel(x, y);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// 0 is handed to the colour matching like any other pixel value, so a failed read just
			// falls through the joystick's checks.
			return 0;
		}
	}

	/**
	 * Order matters: the layout is inflated first because bindViews, setButtonListeners and
	 * setupJoystick all look views up in rootView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_stb, container, false);
		bindViews();
		setButtonListeners();
		setupJoystick();
		
		// prefs and tvConnection are created here rather than in onResume, so they exist before
		// onResume and onClick use them.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		tvConnection = new TvConnection(getActivity());
		return rootView;
	}
	
	/**
	 * Every button shares this handler and is told apart by view id; each case sends one fixed
	 * key, except the TV-only and keyboard buttons.
	 */
	public void onClick(View v)
	{
		// Reads the "usewifi" preference directly instead of the useWifi field; the dialog appears
		// when there is neither an IR emitter nor Wi-Fi mode set.
		if(!tvConnection.hasIrEmitter() && !prefs.getBoolean("usewifi", false))
		{
			showNoDeviceDialog();
		}
		
		Intent intent;
		switch(v.getId())
		{
			case R.id.btnBlue:
				sendCommand("0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0044 0043 0044 0d74", "16777267,67108864,115");
				break;
			case R.id.btn1:
				sendCommand("0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0021 0022 0021 0022 0043 0022 0d53", "49,0,49");
				break;
			case R.id.btn2:
				sendCommand("0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0021 0022 0043 0044 0d74", "50,0,50");
				break;
			case R.id.btn3:
				sendCommand("0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0021 0022 0043 0022 0021 0022 0d53", "51,0,51");
				break;
			case R.id.btn4:
				sendCommand("0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0043 0044 0021 0022 0d74", "52,0,52");
				break;
			case R.id.btn5:
				sendCommand("0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0043 0044 0043 0022 0d53", "53,0,53");
				break;
			case R.id.btn6:
				sendCommand("0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0043 0022 0021 0044 0d74", "54,0,54");
				break;
			case R.id.btn7:
				sendCommand("0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0043 0022 0021 0022 0021 0022 0d53", "55,0,55");
				break;
			case R.id.btn8:
				sendCommand("0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0044 0021 0022 0021 0022 0d74", "56,0,56");
				break;
			case R.id.btn9:
				sendCommand("0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0044 0021 0022 0043 0022 0d53", "57,0,57");
				break;
			case R.id.btn0:
				sendCommand("0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0021 0022 0021 0022 0021 0022 0d74", "48,0,48");
				break;
			case R.id.btnApp:
				sendCommand("0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0d74", "16777275,67108864,123");
				break;
			case R.id.btnTv:
				sendCommand("0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0043 0044 0043 0022 0d53", "16777273,67108864,121");
				break;
			case R.id.btnMute:
				// With volumeOnTv set, mute and volume go to the TV through tvConnection using
				// the vendor's codes, bypassing the Wi-Fi/IR choice in sendCommand.
				if(volumeOnTv)
				{
					// An empty vendor means no TV codes are known, so the user is sent to
					// SettingsActivity with a hint toast instead.
					if(tvVendor.equalsIgnoreCase(""))
					{
						Toast.makeText(getActivity(), getResources().getString(R.string.toast_tv), Toast.LENGTH_LONG).show();
						intent = new Intent(getActivity(), SettingsActivity.class);
						startActivity(intent);
					}
					else
						tvConnection.transmit(tvCommands.getMuteCode());
				}
				else
					sendCommand("0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0021 0022 0021 0022 0021 0022 0d74", "96,134217728,96");
				break;
			case R.id.btnBluePower:
				// The TV power and input buttons use tvConnection directly and do nothing at all
				// on a device without an IR emitter.
				if(tvConnection.hasIrEmitter())
				{
					if(tvVendor.equalsIgnoreCase(""))
					{
						Toast.makeText(getActivity(), getResources().getString(R.string.toast_tv), Toast.LENGTH_LONG).show();
						intent = new Intent(getActivity(), SettingsActivity.class);
						startActivity(intent);
					}
					else
						tvConnection.transmit(tvCommands.getPowerCode());
				}
				break;
			case R.id.btnRedPower: //STB POWER BUTTON
				sendCommand("0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0022 0021 0044 0021 0022 0d74", "85,134217728,117");
				break;	
			case R.id.btnInput:
				if(tvConnection.hasIrEmitter())
				{
					if(tvVendor.equalsIgnoreCase(""))
					{
						Toast.makeText(getActivity(), getResources().getString(R.string.toast_tv), Toast.LENGTH_LONG).show();
						intent = new Intent(getActivity(), SettingsActivity.class);
						startActivity(intent);
					}
					else
						tvConnection.transmit(tvCommands.getInputCode());
				}
				break;
			case R.id.btnAudio:
				sendCommand("0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0044 0021 0022 0021 0022 0043 0022 0021 0022 0d53", "71,134217728,0");
				break;
			case R.id.btnSetup:
				sendCommand("0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0021 0022 0043 0022 0021 0022 0d53", "16777272,67108864,120");
				break;
			case R.id.btnRed:
				sendCommand("0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0021 0022 0043 0044 0d74", "16777264,67108864,112");
				break;
			case R.id.btnGreen:
				sendCommand("0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0021 0022 0021 0022 0043 0022 0d53", "16777265,67108864,113");
				break;
			case R.id.btnYellow:
				sendCommand("0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0044 0021 0022 0043 0022 0d53", "16777266,67108864,114");
				break;
			case R.id.btnExit:
				sendCommand("0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0022 0021 0044 0043 0022 0d53", "16777216,0,27");
				break;
			case R.id.btnMenu:
				sendCommand("0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0044 0043 0044 0d74", "16777274,67108864,122");
				break;
			case R.id.btnBack:
				sendCommand("0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0022 0021 0022 0021 0022 0021 0022 0d53", "16777219,0,8");
				break;
			case R.id.btnVolminus:
				if(volumeOnTv)
				{
					if(tvVendor.equalsIgnoreCase(""))
					{
						Toast.makeText(getActivity(), getResources().getString(R.string.toast_tv), Toast.LENGTH_LONG).show();
						intent = new Intent(getActivity(), SettingsActivity.class);
						startActivity(intent);
					}
					else
						tvConnection.transmit(tvCommands.getVolumeDownCode());
				}
				else
					sendCommand("0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0021 0022 0043 0022 0021 0022 0d53", "45,0,45");
				break;
			case R.id.btnVolplus:
				if(volumeOnTv)
				{
					if(tvVendor.equalsIgnoreCase(""))
					{
						Toast.makeText(getActivity(), getResources().getString(R.string.toast_tv), Toast.LENGTH_LONG).show();
						intent = new Intent(getActivity(), SettingsActivity.class);
						startActivity(intent);
					}
					else
						tvConnection.transmit(tvCommands.getVolumeUpCode());
				}
				else
					sendCommand("0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0021 0022 0043 0044 0d74", "43,0,43");
				break;
			case R.id.btnPageup:
				sendCommand("0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0043 0044 0021 0022 0d74", "16777238,67108864,33");
				break;
			case R.id.btnPagedown:
				sendCommand("0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0043 0044 0043 0022 0d53", "16777239,67108864,34");
				break;
			case R.id.btnChplus:
				sendCommand("0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0022 0021 0044 0021 0022 0d74", "16777217,0,9");
				break;
			case R.id.btnChminus:
				sendCommand("0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0021 0022 0021 0022 0043 0022 0d53", "16777217,33554432,9");
				break;
			case R.id.btnKeyboard:
				// In Wi-Fi mode the button opens the typing dialog; over IR it transmits a single
				// fixed pattern instead.
				if(useWifi)
				{
					showKeyboardDialog();
				}
				else
					tvConnection.transmit("0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0022 0021 0044 0021 0022 0021 0022 0d74");
				break;
			case R.id.btnReload:
				sendCommand("0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0044 0043 0022 0021 0022 0021 0044 0d74", "16777268,0,116");
				break;
			case R.id.btnResize:
				sendCommand("0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0043 0022 0021 0022 0021 0022 0d53", "16777269,67108864,117");
				break;
			case R.id.btnInfo:
				sendCommand("0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0d53", "89,134217728,121");
				break;
			case R.id.btnRew:
				sendCommand("0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0043 0022 0021 0044 0d74", "66,134217728,98");
				break;
			case R.id.btnFfwd:
				sendCommand("0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0021 0022 0021 0022 0021 0022 0d74", "70,134217728,102");
				break;
			case R.id.btnPlay:
				sendCommand("0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0044 0043 0022 0021 0022 0d53", "82,134217728,114");
				break;
			case R.id.btnStop:
				sendCommand("0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0022 0021 0044 0021 0022 0043 0022 0d53", "83,134217728,115");
				break;
			case R.id.btnEpg:
				sendCommand("0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0043 0022 0021 0044 0d74", "16777271,67108864,119");
				break;
		}
	}
	
	/**
	 * Reloads all settings on every resume, so returning from SettingsActivity picks up the new
	 * choices before the next tap.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		tvVendor = prefs.getString("tvvendors", "");
		tvCommands = new TvRemoteCodes(getActivity(), tvVendor);
		// The preference key comes from a string resource rather than a literal, unlike the other
		// keys read here.
		volumeOnTv = prefs.getBoolean(getResources().getString(R.string.key_bluetv), false);
		activeIp = prefs.getString("active_ip", "");
		activePort = prefs.getString("active_port", "");
		// Two lookups: the value stored under "active_stb" names another preference key, and that
		// key's value becomes activeStb; for example, if "active_stb" holds "box1", the string
		// stored under "box1" is used.
		activeStb = prefs.getString(prefs.getString("active_stb", ""), "");
		// A fresh StbClient and TvRemoteCodes are built on every call, so changes to address,
		// port, box or TV vendor take effect the next time onResume() runs.
		stbClient = new StbClient(activeIp, activeStb, activePort);
		// Default false, so until "usewifi" is set the remote uses the IR path in sendCommand.
		useWifi = prefs.getBoolean("usewifi", false);
	}
}
