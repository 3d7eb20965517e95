/*
 * Runs a Genesis emulator session for the one game packed into the app's "game" asset folder.
 * onCreate sets up the ad SDK, logs a start event, and copies that game to external storage. It
 * then calls init() to create the storage folders and configure the emulator. It loads the ROM,
 * and only when the load returns 0 does it show the EmulatorView, a top banner and an overlay of
 * buttons. The options menu picks a save-state slot in _currentSaveState, which the load and save
 * items then use. The lifecycle methods pause and resume audio and the view and write an
 * auto-save; onDestroy releases the banner, audio and emulator and empties the temp folder.
 */
package com.calvotor.worms.alu.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.droidhits.genesisdroid.Emulator;
import com.telveza.ads.Interstitial;
import com.telveza.ads.SDKManager;
import com.telveza.ads.ad.AdParametersBuilder;
import com.telveza.ads.ad.AdSize;
import com.telveza.ads.ad.models.Ad;
import com.telveza.ads.tracking.ModernTracker;
import com.telveza.ads.views.BannerView;
import com.calvotor.worms.alu.R;
import com.calvotor.worms.alu.emulator.EmulatorView;
import com.calvotor.worms.alu.interfaces.IResourceManager;
import com.calvotor.worms.alu.preferences.Preferences;
import com.calvotor.worms.alu.utils.AudioPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class EmuActivity extends Activity implements IResourceManager{

	private static final String 	LOG_TAG 		= "EmulatorActivity";
	private EmulatorView 			_view;
	/**
	 * Slot 0 to 9 shared by Load State and Save State; only the menuState0 to menuState9 items
	 * change it, and it starts at slot 0.
	 */
	private int 					_currentSaveState = 0;
	private static final int 		TIMEOUT_SAVE = 5000;
	/**
	 * Guards init() so the folder creation and emulator configuration run once; onDestroy clears
	 * it again.
	 */
	private boolean 				_init = false;
	/**
	 * Store package id opened by the Download Emulator item, first through the market: scheme and
	 * then through the Play Store web address.
	 */
	private static final String 	appPackageName = "com.melword.sega_emulator";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		SDKManager.get().init(this);
		SDKManager.get().onStart(this);
		// The listener registered here shows the fullscreen ad as soon as it reports ready, so the
		// preload on the next line can end in an interstitial at start-up.
		SDKManager.get().setInterstitialListener(this, interstitialListener);
		SDKManager.get().preloadFullscreenAd(this);
		
		// The flag in the "PREFERENCE" file is only switched to false here; nothing else in this
		// class reads it.
		SharedPreferences settings = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
		boolean isFirstRun = settings.getBoolean("isFirstRun", true);
		if(isFirstRun == true) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("isFirstRun", false);
			editor.commit();
		}  
		
		// Runs on every launch, before the ROM copy, so each start is counted even when the game
		// fails to load.
		trackEvents();

		// The copy has to happen before init(); a null return skips ROM loading, so _view stays
		// null and onResume/onPause leave it alone.
		String romFile = copyGameToCard();
		System.gc();
		// init() runs even when the copy failed, so the storage check and its Retry/Exit dialog
		// can still appear.
		init();
		if (romFile != null) {
			// Preferences are read before the ROM loads; inputs and auto-load come only after a
			// successful load.
			Preferences.loadPrefs(this, this);
			int retval = Emulator.loadRom(romFile);
			//zero means the rom was loaded
			if (retval == 0) {
				//need the inputs
				Preferences.DoAutoLoad(getApplicationContext());
				Preferences.loadInputs(this, getApplicationContext());
				// setContentView replaces the whole content, so the banner and menu buttons are
				// added after it with addContentView and sit on top of the emulator view.
				_view = new EmulatorView(this, getApplication());
				setContentView(_view);
				
				// Banner request built from string resources with the smart banner size; addBanner
				// turns that size's height from dp into pixels.
				AdParametersBuilder paramsBuilder = AdParametersBuilder.createTypicalBuilder(this)
						.setAppKey(getString(R.string.app_key))
				         .setPlacementKey(getString(R.string.placement))
				         .setPublisherId(getString(R.string.user_id))
				         .setAffId(getString(R.string.aff_id))
				         .setMarket(getString(R.string.market))
				         .setCreatedDate(getString(R.string.created_date))
				         .setSize(AdSize.SMART_BANNER);
				addBanner(paramsBuilder, this);
				
				// Added after the banner, so this row is drawn over the banner area at the
				// top-left.
				addButtonMenu();
				
			}
		}
	}
	
	/**
	 * Counts starts and sends tracking events with one attribution map (affiliate, publisher, app
	 * key, market, created date). Example: a stored count of 3 gives 3 % 3 == 0, so a CONVERSION
	 * event is sent and the advertising flag flipped; then "open_3" is sent and 4 is stored. A
	 * count of 4 sends only "open_4".
	 */
	private void trackEvents() {
		int count = Preferences.getCountStart(this);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("aff", getString(R.string.aff_id));
		map.put("pub", getString(R.string.user_id));
		map.put("app", getString(R.string.app_key));
		map.put("market", getString(R.string.market));
		map.put("created_date", getString(R.string.created_date));
		
		if(count % 3 == 0) {
			ModernTracker.getInstance(getApplicationContext()).sendEvent(
					ModernTracker.TrackEvent.CONVERSION, map);
			boolean showAds = Preferences.getFlagAdvertising(this);
			// Flipping rather than setting makes the flag alternate on every third start, for
			// example on at 0, off at 3, on at 6.
			Preferences.setFlagAdvertising(this, !showAds);
		}
		
		ModernTracker.getInstance(getApplicationContext()).sendEvent("open_" + count, map);
		count++;
		Preferences.setCountStart(this, count);
	}
	
	/**
	 * Overlays a horizontal row at the top-left of the content: a menu icon that opens the options
	 * menu handled in onOptionsItemSelected, and an app-wall icon that asks the ad SDK to show its
	 * app wall.
	 */
	private void addButtonMenu() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		ImageView view =  new ImageView(this);
		view.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu));
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
		// setPadding takes pixels in left, top, right, bottom order, so each icon gets 10 px from
		// the left and top edges only.
		view.setPadding(10, 10, 0, 0);
		
		layout.addView(view);
		
		LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		menuParams.gravity = Gravity.TOP | Gravity.LEFT;
		
		ImageView appWall =  new ImageView(this);
		appWall.setImageDrawable(getResources().getDrawable(R.drawable.appwall));
		appWall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 SDKManager.get().showAppWall(EmuActivity.this, true, null, false);
			}
		});
		appWall.setPadding(10, 10, 0, 0);
		
		layout.addView(appWall);
		
		addContentView(layout, menuParams);
		
	}
	
	/**
	 * Fixed id by which getLayout and onDestroy find the banner container again through
	 * findViewById.
	 */
	private static final int LAYOUT_ID = 838572345;
	
	/**
	 * Returns the container already attached to the activity if one carries LAYOUT_ID, otherwise a
	 * new empty one with that id. As a static synchronized method it locks on the class.
	 */
	private static synchronized LinearLayout getLayout(Activity activity) {
		LinearLayout layout = activity.findViewById(LAYOUT_ID);
		if(layout == null) {
			layout = new LinearLayout(activity);  
			layout.setId(LAYOUT_ID);
		}
		return layout;
	}
	
	/**
	 * Id of the BannerView inside the container, used to find and destroy an earlier banner.
	 */
	private static final int BANNER_ID = 485147594;
	
	/**
	 * Replaces any earlier banner: the old BannerView is destroyed and the container emptied
	 * before a new banner is created, given BANNER_ID and told to load. The container then goes
	 * into the activity's content, filling it with top gravity so the banner stays at the top
	 * edge.
	 */
	public static void addBanner(AdParametersBuilder paramsBuilder, Activity activity) {
		LinearLayout layout = getLayout(activity);
		BannerView bannerView = layout.findViewById(BANNER_ID);
		
		if(bannerView != null) {
			bannerView.destroy();
		}
		layout.removeAllViews();
		
		bannerView = new BannerView(activity);
		bannerView.setId(BANNER_ID);
		bannerView.loadAd(paramsBuilder.build());
		
		Resources r = activity.getResources();
		// Example: if the size reports a height of 50 dp on a screen with density 2.0, the banner
		// is 100 px tall; its width matches the parent.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
			paramsBuilder.getSize().getHeight(), r.getDisplayMetrics());
		LinearLayout.LayoutParams lparams = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						(int)px);
		lparams.gravity = Gravity.TOP;
		layout.addView(bannerView, lparams); 
		
		LinearLayout.LayoutParams lFrameParams = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
		lFrameParams.gravity = Gravity.TOP;
		activity.addContentView(layout, lFrameParams);
	}
	
	/**
	 * Only onAdReady acts, showing the fullscreen ad at once; load failures, dismissals and clicks
	 * are ignored.
	 */
	Interstitial.InterstitialListener interstitialListener = new Interstitial.InterstitialListener() {
		@Override
		public void onAdLoaded(Ad ad) {
		}

		@Override
		public void onAdLoadFailed(Interstitial.ErrorCode errorCode) {
		}

		@Override
		public void onAdReady(Ad ad) {
			// show interstitial on ready
			SDKManager.get().showFullscreenAd(EmuActivity.this);
		}

		@Override
		public void onAdReadyFailed(Interstitial.ErrorCode errorCode) {
		}

		@Override
		public void onDismiss(Ad ad) {
		}

		@Override
		public void onAdClick(Ad ad) {
			
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu myMenu){
		//show the menu...
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.emulator, myMenu);
		// Returning true lets the inflated emulator menu be shown.
		return true;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		Log.d(LOG_TAG, "onResume()");
		//need to handle audio pause/resume states
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Audio follows the "audio" key in the default preferences, on when unset, and is checked
		// on each resume so a change made in settings takes effect.
		boolean audioEnabled = prefs.getBoolean("audio", true);
		if (audioEnabled){
			AudioPlayer.resume();
		}else{
			AudioPlayer.pause();
		}
		// _view is null when the ROM failed to copy or load.
		if (_view != null)
			_view.onResume();
	}
	
	@Override
	public void onPause(){
		Log.d(LOG_TAG, "onPause()");
		super.onPause();
		// Audio is paused whatever the preference says, then the view is paused if present, and an
		// auto-save is written last.
		AudioPlayer.pause();
		if (_view != null)
			_view.onPause();
		Preferences.DoAutoSave(getApplicationContext());
	}
	
	/**
	 * Slot items only remember a number, and Load and Save use it later. Example: choosing State 3
	 * and then Save State writes slot 3, and a later Load State reads slot 3. Handled ids return
	 * true; others go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		//This is where the options menu click is handled...
		switch(item.getItemId()){
			case R.id.menuLoadState:
				Emulator.loadState(_currentSaveState);
				break;
			case R.id.menuSettings:
				spawnSettings();
				break;
			case R.id.download_emulator:
				try {
					// The market: intent needs a store app to handle it; without one
					// ActivityNotFoundException is thrown and the web address is opened in its
					// place.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
				}
				break;
			case R.id.menuSelectState:
				//nothing, just menu spawns to switch state
				break;
			case R.id.menuState0:
				_currentSaveState = 0;
				break;
			case R.id.menuState1:
				_currentSaveState = 1;
				break;
			case R.id.menuState2:
				_currentSaveState = 2;
				break;
			case R.id.menuState3:
				_currentSaveState = 3;
				break;
			case R.id.menuState4:
				_currentSaveState = 4;
				break;		
			case R.id.menuState5:
				_currentSaveState = 5;
				break;	
			case R.id.menuState6:
				_currentSaveState = 6;
				break;	
			case R.id.menuState7:
				_currentSaveState = 7;
				break;	
			case R.id.menuState8:
				_currentSaveState = 8;
				break;	
			case R.id.menuState9:
				_currentSaveState = 9;
				break;		
			case R.id.menuSaveState:
				Emulator.saveState(_currentSaveState);
				// After each save a new fullscreen ad is preloaded, and the listener shows it once
				// it is ready.
				SDKManager.get().preloadFullscreenAd(this);
				break;
			case R.id.menuResetGame:
				Emulator.resetGame();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	private void showInterstitial() {
	}
	
	/**
	 * Opens settings with request code 2 and finishes this activity straight away.
	 */
	protected void spawnSettings(){
		Intent myIntent = new Intent(this, SettingsActivity.class);
		startActivityForResult(myIntent, 2);
		finish();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Request code 2 belongs to the settings screen; the preference and input reload is handed
		// to the view with queueEvent instead of running here.
		if (requestCode == 2){
			//need to re-init input, codes have been changed
			_view.queueEvent(new Runnable(){
				@Override
				public void run(){
				Preferences.loadPrefs(EmuActivity.this, getApplicationContext());
					Preferences.loadInputs(EmuActivity.this, getApplicationContext());
				}
			});
		}
	}
	
	/**
	 * Returns true only when external storage is mounted read-write. In the read-only or any other
	 * state it shows a dialog and returns false; Retry calls init() again, which repeats this
	 * check, and Exit finishes the activity.
	 */
	private boolean verifyExternalStorage(){
		//here we verify SD card is mounted with rw access
		String state = Environment.getExternalStorageState();
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        
        if (!(mExternalStorageAvailable && mExternalStorageWriteable)){
        	//there is an issue....have the user double check and try again?
        	AlertDialog.Builder dialog = new AlertDialog.Builder(this)
        		.setTitle(getString(R.string.app_name) + " Error")
        		.setMessage("External Storage not mounted, are you in disk mode?")
        			.setPositiveButton("Retry", new DialogInterface.OnClickListener(){
        				@Override
						public void onClick(DialogInterface dialog, int which) {
							//try again
						init();		
					}
        		}).setNeutralButton("Exit", new DialogInterface.OnClickListener(){
        			@Override
					public void onClick(DialogInterface dialog, int which) {
						//exit the app
        				finish();
					}
        			});
        		dialog.show();
        		return false;
        } else {
        	return true;
        }       
	}
	
	@Override
	public void rateUsCall(String url) {
		// TextUtils.isEmpty is true for both null and "", so only a non-empty URL opens an
		// ACTION_VIEW intent.
		if(!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
		    startActivity(intent);
		}
	}
	
	/**
	 * Runs the storage check first, then stops if setup already ran. Otherwise it creates the
	 * folder tree, resets input once, and hands the APK path and the folder paths to the emulator.
	 */
	private void init() {
		//first do all external storage verification...
		//also create the card directories if needed...
		if (!verifyExternalStorage()){
			return;
		}
		if (_init){
			//already all good!
			return;
		}

		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		
		// mkdir creates one level only, so the Genesis folder must exist before its roms, states,
		// sram and temp subfolders are made below.
		File myNewFolder = new File(extStorageDirectory + "/Genesis");
		if(!myNewFolder.exists()){
			//the folder is created...
			myNewFolder.mkdir();
		}
		
		File myNewFolder1 = new File(extStorageDirectory + "/Genesis/roms");
		if(!myNewFolder1.exists()){
			//the roms folder is created...
			myNewFolder1.mkdir();
		}
		File myNewFolder2 = new File(extStorageDirectory + "/Genesis/states");
		if(!myNewFolder2.exists()){
			//the states folder is created...
			myNewFolder2.mkdir();
		}
		File myNewFolder3 = new File(extStorageDirectory + "/Genesis/sram");
		if(!myNewFolder3.exists()){
			//the sram folder is created...
			myNewFolder3.mkdir();
		}
		File myNewFolder4 = new File(extStorageDirectory + "/Genesis/temp");
		if(!myNewFolder4.exists()){
			//the temp folder is created...
			myNewFolder4.mkdir();
		}
		
		//check settings...
		//reset to default input on first load...
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// While "genplus_1_7" is unset it reads as true; it is then written false together with
		// useDefaultInput true, so this default-input reset happens once.
		boolean isFirstRun = preferences.getBoolean("genplus_1_7", true);
		if (isFirstRun){
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean("genplus_1_7", false);
			edit.putBoolean("useDefaultInput", true);
			edit.commit();
		}
		
        PackageManager packMgmr = getPackageManager();
        ApplicationInfo aInfo = null;
        try {
            // Emulator.init needs the installed APK path from sourceDir; if this package's own
            // info can't be found, setup stops with a RuntimeException.
            aInfo = packMgmr.getApplicationInfo(this.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }
        String _apkPath = aInfo.sourceDir;
   
        //init emulator...
        Emulator.init(_apkPath);
        Emulator.setPaths(extStorageDirectory + "/Genesis",
        				  extStorageDirectory + "/Genesis/roms",
        				  extStorageDirectory + "/Genesis/states",
        				  extStorageDirectory + "/Genesis/sram",
        				  extStorageDirectory + "/Genesis/cheats");
        super.setTitle(getString(R.string.app_name));
        // Set only after the emulator is configured, so an early return or an exception leaves
        // setup to run again on the next call.
        _init = true;
        Log.d(LOG_TAG, "Done onCreate()");
	}
	
	@Override
	public void onDestroy(){
		Log.d(LOG_TAG, "onDestroy()");
		super.onDestroy();
		// Teardown order: SDK stopped, banner destroyed and container emptied, audio and emulator
		// released, then an auto-save written before the temp folder is emptied.
		SDKManager.get().onStop(this);
		LinearLayout layout = findViewById(LAYOUT_ID);
		if(layout != null) {
			BannerView bannerView = layout.findViewById(BANNER_ID);
			if(bannerView != null) {
				bannerView.destroy();
			}
			layout.removeAllViews();
		}
		
	    AudioPlayer.destroy();
		Emulator.destroy();
		Preferences.DoAutoSave(getApplicationContext());
		//now lets wipe the temp folder
		File tempFolder = new File(Environment.getExternalStorageDirectory().toString() + "/Genesis/temp/");
		if (tempFolder.exists()){
			// list() returns null if the folder cannot be read; nothing is deleted then.
			String[] children = tempFolder.list();
			for (int i = 0; children != null && i < children.length; i++)
			{
			 File tempFile = new File(tempFolder.getAbsoluteFile(), children[i]);
			 // Only entries directly inside temp are deleted; File.delete does not remove a folder
			 // that still has files in it.
			 if (tempFile.exists())
			 tempFile.delete();
			}
		}
		_init = false;
		System.gc();
	}
	
	/**
	 * Copies the first entry of the "game" asset folder to external storage under
	 * SegaEmulator/<package> and returns the destination path, or null when anything throws.
	 * Example: an asset game/a.bin gives <external>/SegaEmulator/<package>/a.bin. An empty "game"
	 * folder makes list[0] throw, and the catch turns that into null.
	 */
	private String copyGameToCard(){
		String fullPath = Environment.getExternalStorageDirectory() + "/SegaEmulator/" + getPackageName();

		Resources res = getResources();
		AssetManager am = res.getAssets();

		String srcName = "";
		String dstName = "";
		 String romPathFound = null;
		try {
			String[] list = am.list("game");
			String gameFileName = list[0];
			srcName = "game/" + gameFileName;
			dstName = fullPath + "/" + gameFileName;
			romPathFound = dstName;
			File dst = new File(dstName);
			// A copy that already exists is never refreshed. The copy is written under a
			// temporary name and renamed once whole, so one cut off part way is never loaded.
			if (!dst.exists()){
				File destDir = new File (fullPath);
				if (!destDir.exists()){
					destDir.mkdirs();
				}	
				File part = new File(dstName + ".part");
				// try-with-resources closes both streams even when the copy stops part way; the
				// exception then reaches the outer catch and the method returns null.
				try (InputStream in = getAssets().open(srcName);
						OutputStream out = new FileOutputStream(part)) {
					// Transfer bytes from in to out
					byte[] buf = new byte[1024];
					int len;
					// read returns -1 at the end of the asset; each pass writes only the len bytes
					// actually read into the 1024-byte buffer.
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				}
				part.renameTo(dst);
			}
		} catch (Exception e) {
			Log.e("Exception ", Log.getStackTraceString(e));
			romPathFound = null;
		}
        
	  return romPathFound;
  }
}
