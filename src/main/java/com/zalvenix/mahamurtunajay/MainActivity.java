/*
 * Plays one bundled audio track through a static MediaPlayer that outlives the screen. The screen
 * offers play/pause, a repeat toggle stored in preferences, a seek bar refreshed every 100 ms and
 * a toggle for a lyrics text view. onCreate wires the views, creates or reuses the player in
 * checkMediaPlayer and registers listeners; mUpdateTimeTask and the seek bar callbacks share
 * mHandler, so a drag stops and then restarts the refresh loop. Taps on the bell, shankh and
 * flower images play sounds, run animations or add a snowfall view. A call-state listener pauses
 * playback on ringing and resumes it on idle, and while the track plays a notification with id
 * 9999 is posted in onPause and cancelled on resume or destroy.
 */
package com.zalvenix.mahamurtunajay;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zalvenix.extraforall.GetWebserviceData;
import com.zalvenix.extraforall.MoreApps;
import com.zalvenix.extraforall.MyAdvertisement;
import com.zalvenix.extraforall.MyOptionMenu;
import com.zalvenix.extraforall.UpdateApplicationDialog;

public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener{
	
	/**
	 * Static, so the track keeps playing across activity instances; onDestroy releases it only
	 * when it is stopped, and checkMediaPlayer either creates a fresh one or adopts the surviving
	 * one.
	 */
	private static MediaPlayer mp = null;
	TelephonyManager TelephonyMgr;
	private ImageButton btnPlay;
	private ImageButton btnRepeat;
	private ImageButton btnSave;
	ImageView ivBell1;
	ImageView ivBell2;
	ImageView ivShankh;
	ImageView ivFlower;
	MediaPlayer mBellPlayer;
	MediaPlayer mShankhPlayer;
	private SeekBar songProgressBar;
	private TextView songCurrentDurationLabel;
	private TextView songTotalDurationLabel;
	private Utilities utils;
	private Handler mHandler = new Handler();
	/**
	 * Set only by phoneStateListener when a ring pauses playback, and cleared when idle resumes
	 * it.
	 */
	boolean pausedByCall=false;
	/**
	 * Mirrors the "activated" preference, which defaults to true, so looping is on until the user
	 * turns it off.
	 */
	boolean activated;
	boolean ad=false;
	MyAdvertisement mad ;
	NotificationManager mNotificationManager;
	MyOptionMenu mom = new MyOptionMenu(this);
	Animation animation;
	Animation animationIn;
	Animation animationOut;
	SnowFallView snowFallView;
	FrameLayout fl;
	SharedPreferences myPrefs;
	TextView tvLyrics;
	/**
	 * Tracks whether tvLyrics is shown; btnSave flips it, starting from hidden.
	 */
	boolean lyrics = false;
	InterstitialAd mInterstitial;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.om);
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		btnRepeat = (ImageButton) findViewById(R.id.btnRepeat);
		btnSave = (ImageButton) findViewById(R.id.btnSave);
		songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
		songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
		songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
		ivBell1= (ImageView) findViewById(R.id.ivBell1);
		ivBell2= (ImageView) findViewById(R.id.ivBell2);
		ivShankh= (ImageView) findViewById(R.id.ivShankh);
		ivFlower= (ImageView) findViewById(R.id.ivFlower);
		fl = (FrameLayout) findViewById(R.id.fl1);
		tvLyrics = (TextView) findViewById(R.id.tvLyrics);
		
		Typeface type = Typeface.createFromAsset(getAssets(),"CarterOne.ttf"); 
		tvLyrics.setTypeface(type);
		
		
		// Holds the "activated" repeat flag across launches; the repeat button, the completion
		// listener and checkMediaPlayer all read it.
		myPrefs = this.getSharedPreferences("myRepeatPrefs", MODE_PRIVATE);
		
		
		// One shankh player per screen, reused on each tap, unlike the bell players, which are
		// made per tap; onDestroy releases it.
		mShankhPlayer=MediaPlayer.create(MainActivity.this,R.raw.shankhsound);
		
		
		animationIn= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoom_in);
		animationOut= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoom_out);
		utils = new Utilities();
		// Must run after utils and the views are set, since it fills the duration labels, and
		// before the listeners below, which use mp.
		checkMediaPlayer();
		ivBell1.setOnClickListener(new MyOnClickListener());
		ivBell2.setOnClickListener(new MyOnClickListener());
		ivShankh.setOnClickListener(new MyOnClickListener());
		ivFlower.setOnClickListener(new MyOnClickListener());
		
		songProgressBar.setOnSeekBarChangeListener(this);
		// Chains the shankh animations: when the zoom-out ends, the zoom-in starts, so one tap
		// plays out then back in.
		animationOut.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				ivShankh.startAnimation(animationIn);
			}    
		});
	     
	     mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            @Override
	            public void onCompletion(MediaPlayer arg0) {
	                mp.start();
	                btnPlay.setBackgroundResource(R.drawable.play_icon);
	                updateProgressBar();
	                mp.pause();
	            }
	    });
	        
	    //************Method to handle when song has ended********************                
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				// Rewinds to the start; if the stored repeat flag is off, the player is left
				// paused at zero with the play icon shown, ready for the next press.
				mp.seekTo(0);
				activated = myPrefs.getBoolean("activated", true);
				if(!activated)
				{
					btnPlay.setBackgroundResource(R.drawable.play_icon);
					mp.pause();
				}
			}
		});	
		
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Decides from the player's live state rather than a flag, so it also works for a
				// player adopted from an earlier screen; starting also restarts the refresh loop.
				if(mp.isPlaying()){
					if(mp!=null){
					mp.pause();
					btnPlay.setBackgroundResource(R.drawable.play_icon);
					}
				}else{
					if(mp!=null){
						mp.start();
						btnPlay.setBackgroundResource(R.drawable.pause_icon);
						updateProgressBar();
					}
				}
			}
		});
		
		btnRepeat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Inverts the stored flag and applies it to looping and to the button image, then
				// commits so the next launch sees it. Example: stored true gives looping off, the
				// no_repeat icon and false saved.
				activated = myPrefs.getBoolean("activated", true);
				SharedPreferences.Editor editor = myPrefs.edit();
				if(!activated)
				{
					btnRepeat.setBackgroundResource(R.drawable.repeat);
					mp.setLooping(true);
					editor.putBoolean("activated",true);
					Toast.makeText(MainActivity.this, "Repeat On", Toast.LENGTH_SHORT).show();
				}
				else
				{
					btnRepeat.setBackgroundResource(R.drawable.no_repeat);
					mp.setLooping(false);
					editor.putBoolean("activated",false);
					Toast.makeText(MainActivity.this, "Repeat Off", Toast.LENGTH_SHORT).show();
				}
				editor.commit();
			}
		});
		
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(lyrics){
					tvLyrics.setVisibility(View.GONE);
					lyrics=false;
				}else{
					tvLyrics.setVisibility(View.VISIBLE);
					lyrics=true;
				}
			}
		});
		
		// Here too, so that a new screen removes the notification that an earlier one posted.
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		 if(TelephonyMgr!=null){
		      	  // Unregistered with LISTEN_NONE in onDestroy.
		      	  TelephonyMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		       }
		 RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_addvertise);
			mad = new MyAdvertisement(MainActivity.this,rl);
			mad.displayBanner();
			new GetWebserviceData(MainActivity.this);
			UpdateApplicationDialog uad = new UpdateApplicationDialog(MainActivity.this);
			uad.myAlertDialog();
			mInterstitial = new InterstitialAd(this);
			mInterstitial.setAdUnitId(getResources().getString(R.string.intertitial_id));
			// Create ad request.
			AdRequest adRequest = new AdRequest.Builder().build();
			// Begin loading your interstitial.
			mInterstitial.loadAd(adRequest);
			// Set the ad listener.
			mInterstitial.setAdListener(new AdListener() { 
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					// Closing the interstitial ends this screen and opens MoreApps in its place.
					finish();
					startActivity(new Intent(MainActivity.this,MoreApps.class));
				}});
	}
	
	private void checkMediaPlayer(){
		// A new player gets the bar reset to 0 of 100 and its length in the label. An existing one
		// gets a play button matching its state and a restarted refresh loop, so the bar catches
		// up.
		if(mp==null){
			mp=MediaPlayer.create(MainActivity.this,R.raw.maha_murtunajay);
			songProgressBar.setProgress(0);
			songProgressBar.setMax(100);
			songCurrentDurationLabel.setText("00:00");
			songTotalDurationLabel.setText(utils.milliSecondsToTimer(mp.getDuration()));
		}else{
			if(mp.isPlaying()){
				btnPlay.setBackgroundResource(R.drawable.pause_icon);
			}else{
				btnPlay.setBackgroundResource(R.drawable.play_icon);
			}
			songProgressBar.setProgress(0);
			songProgressBar.setMax(100);
			songTotalDurationLabel.setText(utils.milliSecondsToTimer(mp.getDuration()));
			updateProgressBar();
		}
		
		
		// Applied in both branches, so an adopted player also follows the stored repeat choice.
		activated=myPrefs.getBoolean("activated",true);
		if(activated)
		{
			btnRepeat.setBackgroundResource(R.drawable.repeat);
			mp.setLooping(true);
		}
		else
		{
			btnRepeat.setBackgroundResource(R.drawable.no_repeat);
			mp.setLooping(false);
		}
	}
	 
    /**
     * Update timer on seekbar*/
    public void updateProgressBar() {
        // Schedules one run after 100 ms; the task then reposts itself.
        mHandler.postDelayed(mUpdateTimeTask, 100);        
    }   
     
    /**
     * Runnable that refreshes the progress bar and time labels */
    private Runnable mUpdateTimeTask = new Runnable() {
           public void run() {
        	   try{
           // Reads length and position in milliseconds, formats both with utils and turns them
           // into a value for the 0..100 bar set in checkMediaPlayer.
           long totalDuration = mp.getDuration();
           long currentDuration = mp.getCurrentPosition();
   
           // Displaying Total Duration time
           songTotalDurationLabel.setText(""+utils.milliSecondsToTimer(totalDuration));
           // Displaying time completed playing
           songCurrentDurationLabel.setText(""+utils.milliSecondsToTimer(currentDuration));
           // Updating progress bar
           int progress = (int)(utils.getProgressPercentage(currentDuration, totalDuration));
           songProgressBar.setProgress(progress);
           
           // Running again after 100 milliseconds
           mHandler.postDelayed(this, 100);
        	   }
        	   catch(Exception e)
        	   {
        		   // Any exception, from the player or the views, ends the loop instead of
        		   // reposting it.
        		   mHandler.removeCallbacks(mUpdateTimeTask);
        	   }
          
           }
        };
 
    /**
     * Left empty: a new position is applied only when the drag ends, in onStopTrackingTouch.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {}
 
    /**
     * When user starts moving the progress handler
     * */
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }
 
    /**
     * When user stops moving the progress handler
     * */
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removed before reposting, so the seek leaves a single pending refresh.
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = mp.getDuration();
        // Turns the 0..100 bar value back into a position in milliseconds through utils.
        int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
 
        // forward or backward to certain seconds
        mp.seekTo(currentPosition);
 
        // update timer progress again
        updateProgressBar();
    }

	@Override
    public void onDestroy() {
		super.onDestroy();
		// This screen's refresh loop, call listener and shankh player go with it.
		mHandler.removeCallbacks(mUpdateTimeTask);
		if(TelephonyMgr!=null){
      	  TelephonyMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
       }
		mShankhPlayer.release();
		// The shankh player above is released on every destroy, but the shared track is released
		// only when stopped. A playing track therefore outlives the screen and keeps its
		// notification.
		if(!mp.isPlaying()){
	        mp.release();
		    mp=null;
			try{mNotificationManager.cancel(9999);}catch(Exception exp){}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		try{
			// Returning to the screen removes the "Playing..." notification that onPause posted.
			mNotificationManager.cancel(9999);
			}catch(Exception exp){}
	}
	@Override
	protected void onPause() {
		super.onPause();
		try{
			// Posts only while playing, so a paused track leaves no notification.
			if(mp.isPlaying()){
			Notify(getString(R.string.app_name), "Playing...");}
			}catch(Exception exp){}
	}
	
	private void Notify(String notificationTitle, String notificationMessage){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MainActivity.this)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle(notificationTitle)
        .setContentText(notificationMessage);
        mBuilder.setAutoCancel(true);
        Intent resultIntent = new Intent(MainActivity.this,MainActivity.class);
        // A tap on the notification returns to an existing MainActivity instead of stacking a new
        // one. FLAG_CANCEL_CURRENT replaces any earlier pending intent, and auto-cancel removes
        // the notification on tap.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // With the fixed id, each post replaces the last one, and the cancel calls in onResume and
        // onDestroy can target it.
        mNotificationManager.notify(9999, mBuilder.getNotification());
    }
	
	private PhoneStateListener phoneStateListener = new PhoneStateListener(){
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			
			try{
			// On idle, only playback that this listener paused is restarted, never a track the user
			// paused.
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				if(mp.isPlaying())
			    {mp.pause();pausedByCall=true;}
				
			}}catch(Exception e){}
			try{
			 if(state ==TelephonyManager.CALL_STATE_IDLE){
				if(pausedByCall){
			    	mp.start();
			    	pausedByCall=false;
			    }
			}}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Only the four image views use this listener, so the cast holds.
			ImageView iv = (ImageView) v;
			if(iv.getId()==R.id.ivBell1 || iv.getId()==R.id.ivBell2)
			{
				// A fresh player per tap lets bell sounds overlap.
				mBellPlayer=MediaPlayer.create(MainActivity.this,R.raw.bell);
				// Each bell player is released once its sound ends.
				mBellPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				animation= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bellanimation);
				mBellPlayer.start();
				iv.startAnimation(animation);

			}else if(iv.getId()==R.id.ivShankh)
			{
				// Reuses the single shankh player; start has no effect while it is already playing
				// and replays it once it has finished.
				mShankhPlayer.start();
				iv.startAnimation(animationOut);
			}
			else if(iv.getId()==R.id.ivFlower)
			{
				// Each tap adds another SnowFallView to the frame layout; none are removed here.
				snowFallView = new SnowFallView(MainActivity.this);
			    fl.addView(snowFallView);
			}

		}
		
		
	}

	//****************  To Create Options Menu *******************
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.menu, menu);
			return true;
		}

		//******************  To Handle Operation Of Options Menu Selection *************************
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean result=true;
			// Known ids go to MyOptionMenu and count as handled; any other item goes to super.
			switch (item.getItemId()) 
			        {
			        case R.id.action_feedback:
			        		mom.feedbackToApplication();
			        	break;
			        case R.id.action_moreapps:
			        		mom.moreApplication();
			        	break;
			        case R.id.action_rate:
			        		mom.rateToApplication();
			        	break;
			        case R.id.action_share:
			        		mom.shareApplication();
			        	break;
			        default:
			        	result = super.onOptionsItemSelected(item);
			        	break;
			        
			        }
			    return result;
		}
	// ***************************************************************************************	
	private void displayAdvertise(){
		 // Does nothing until the interstitial has loaded. Then it shows a wait dialog that can't
		 // be cancelled, sleeps 1.3 s off the UI thread, and shows the ad and dismisses the dialog
		 // back on the UI thread.
		 if(mInterstitial.isLoaded()){
			final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			
			Thread thread = new Thread(){
			       @Override
			       public void run(){
			    	   try {
							Thread.sleep(1300);
						} catch (Exception e) {}
			           
			    	   runOnUiThread(new Runnable() 
			{
		   @Override
		   public void run() 
		   {   
			   mInterstitial.show();
				progressDialog.dismiss();
		  }
		});
			       }
			};
			thread.start();
						
	}
		}
	@Override
	public void onBackPressed() {
		SharedPreferences myAppManagerPrefs = this.getSharedPreferences("myAppManagerPrefs", MODE_PRIVATE);
		String moreapps = myAppManagerPrefs.getString("moreapps", "");
		// A stored "moreapps" string of two characters or fewer, empty by default, gives normal
		// back behaviour. A longer one shows the interstitial if it has loaded, and its close
		// handler opens MoreApps; otherwise the screen goes straight to MoreApps.
		if(moreapps.length()<=2){
			super.onBackPressed();
		}
		else
		{
			if(mInterstitial.isLoaded())
			{
				mInterstitial.show();
			}
		else
	{
		finish();
		startActivity(new Intent(MainActivity.this,MoreApps.class));
	}
}
	}
	
}
