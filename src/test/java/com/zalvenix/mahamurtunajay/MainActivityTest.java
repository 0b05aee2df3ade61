/*
 * Robolectric tests that drive MainActivity through its views and check the results in the shadows
 * of MediaPlayer, the main looper, telephony, notifications and shared preferences. setUp gives
 * each raw sound a fake duration, clears the static player field so that no player from an earlier
 * test is picked up, then launches the screen. The helpers read that static "mp" field by
 * reflection, click views, read labels and background drawable ids, and move the looper's clock
 * forward. Several tests destroy the screen and call launch() again to check what a new instance
 * inherits: the static player and the stored repeat setting.
 */
package com.zalvenix.mahamurtunajay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvenix.extraforall.MoreApps;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void setUp() {
		// Each source gets a duration in milliseconds and a preparation delay of 0. The main
		// track's 5000 ms gives the "00:05" label, the 40 to 2000 ms seek and the 1500 ms to about
		// 30 percent checks below.
		media(R.raw.maha_murtunajay, 5000);
		media(R.raw.bell, 1000);
		media(R.raw.shankhsound, 1500);
		ReflectionHelpers.setStaticField(MainActivity.class, "mp", null);
		launch();
	}

	private void media(int id, int ms) {
		// The key is the android.resource URI of the package and raw id, so it has to match the
		// source each player is created from, or the shadow has no media info for it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.zalvenix.mahamurtunajay/" + id),
				new ShadowMediaPlayer.MediaInfo(ms, 0));
	}

	private void launch() {
		// setup() runs create, start and resume, so views, listeners and the player exist before
		// any assertion.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private MediaPlayer mp() {
		return ReflectionHelpers.getStaticField(MainActivity.class, "mp");
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * Icons are compared by the drawable resource that the background was loaded from.
	 */
	private int icon(int id) {
		return shadowOf(view(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * Advancing the paused main looper runs the posted callbacks that fall due, such as bar
	 * updates and playback completion.
	 */
	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void startShowsThePlayerScreen() {
		assertTrue(activity.getSupportActionBar().isShowing());
		assertEquals("00:00", text(R.id.songCurrentDurationLabel));
		assertEquals("00:05", text(R.id.songTotalDurationLabel));
		assertEquals(R.drawable.repeat, icon(R.id.btnRepeat));
		assertTrue(mp().isLooping());
		assertEquals("CarterOne.ttf",
				shadowOf(((TextView) view(R.id.tvLyrics)).getTypeface()).getFontDescription().getFamilyName());
	}

	@Test
	public void playMovesBarAndLabelsUntilPaused() {
		click(R.id.btnPlay);
		assertTrue(mp().isPlaying());
		assertEquals(R.drawable.pause_icon, icon(R.id.btnPlay));
		idle(1500);
		SeekBar bar = (SeekBar) view(R.id.songProgressBar);
		int progress = bar.getProgress();
		// 1500 of 5000 ms is 30 percent, but the bar only changes when a posted update runs, so
		// values down to 20 are accepted. The label shows 00:01 because 1500 ms holds one whole
		// second.
		assertTrue(progress >= 20 && progress <= 30);
		assertEquals("00:01", text(R.id.songCurrentDurationLabel));
		click(R.id.btnPlay);
		assertFalse(mp().isPlaying());
		assertEquals(R.drawable.play_icon, icon(R.id.btnPlay));
		// Waiting 200 ms first lets an update that was already posted run, so the next second must
		// leave the bar unchanged.
		idle(200);
		progress = bar.getProgress();
		idle(1000);
		assertEquals(progress, bar.getProgress());
	}

	@Test
	public void lettingGoOfTheBarSeeks() {
		SeekBar bar = (SeekBar) view(R.id.songProgressBar);
		bar.setProgress(40);
		// Setting the progress alone does not seek; the stop-tracking callback does, and 40 * 5000
		// / 100 gives 2000 ms.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle(50);
		assertEquals(2000, mp().getCurrentPosition());
	}

	@Test
	public void repeatFlipsAndHoldsOnNextLaunch() {
		click(R.id.btnPlay);
		click(R.id.btnRepeat);
		assertFalse(mp().isLooping());
		assertEquals(R.drawable.no_repeat, icon(R.id.btnRepeat));
		assertEquals("Repeat Off", ShadowToast.getTextOfLatestToast());
		// Playing for 5500 ms passes the 5000 ms end with looping off, so completion has to stop
		// the track, rewind it to 0 and restore the play icon.
		idle(5500);
		assertFalse(mp().isPlaying());
		assertEquals(0, mp().getCurrentPosition());
		assertEquals(R.drawable.play_icon, icon(R.id.btnPlay));

		// The relaunch reads repeat back from "myRepeatPrefs", key "activated", so the off state
		// must hold and the toggle must write true.
		controller.pause().stop().destroy();
		launch();
		assertEquals(R.drawable.no_repeat, icon(R.id.btnRepeat));
		assertFalse(mp().isLooping());
		click(R.id.btnRepeat);
		assertTrue(mp().isLooping());
		assertEquals("Repeat On", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.getSharedPreferences("myRepeatPrefs", Context.MODE_PRIVATE).getBoolean("activated", false));
	}

	@Test
	public void lyricsButtonShowsAndHidesTheLyrics() {
		click(R.id.btnSave);
		assertEquals(View.VISIBLE, view(R.id.tvLyrics).getVisibility());
		click(R.id.btnSave);
		assertEquals(View.GONE, view(R.id.tvLyrics).getVisibility());
	}

	@Test
	public void bellsRingAndSwing() {
		for (int id : new int[] {R.id.ivBell1, R.id.ivBell2}) {
			click(id);
			assertTrue(activity.mBellPlayer.isPlaying());
			assertNotNull(view(id).getAnimation());
		}
		// The bell sound lasts 1000 ms, so by 1100 ms the player has finished and has been
		// released to END.
		idle(1100);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mBellPlayer).getState());
	}

	@Test
	public void shankhSoundsAndZoomsOutThenIn() {
		click(R.id.ivShankh);
		assertTrue(activity.mShankhPlayer.isPlaying());
		assertSame(activity.animationOut, view(R.id.ivShankh).getAnimation());
		idle(1000);
		// By 1000 ms the zoom-out has given way to animationIn.
		assertTrue(activity.animationIn.hasStarted());
	}

	@Test
	public void eachFlowerTapAddsFallingFlowers() {
		FrameLayout fl = (FrameLayout) view(R.id.fl1);
		click(R.id.ivFlower);
		click(R.id.ivFlower);
		// The frame starts with no children, so two taps give two views, and the second one is a
		// SnowFallView.
		assertEquals(2, fl.getChildCount());
		SnowFallView flowers = (SnowFallView) fl.getChildAt(1);
		float before = flowers.y[0];
		// Drawing runs onDraw, which moves every flower down by its speed of at least 2, so y must
		// grow.
		flowers.draw(new Canvas());
		assertTrue(flowers.y[0] > before);
	}

	@Test
	public void callPausesOnlyAPlayingTrackAndResumesIt() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		click(R.id.btnPlay);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(mp().isPlaying());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(mp().isPlaying());

		// A track that the user has paused before the call must stay paused when the call ends.
		click(R.id.btnPlay);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(mp().isPlaying());
	}

	@Test
	public void leavingWhilePlayingNotifiesAndANewScreenPicksUpThePlayer() {
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		click(R.id.btnPlay);
		MediaPlayer player = mp();
		controller.pause();
		// Pausing the screen while playing posts notification 9999, which opens MainActivity;
		// resuming removes it.
		Notification notification = shadowOf(nm).getNotification(9999);
		assertEquals("Playing...", shadowOf(notification).getContentText());
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		controller.resume();
		assertNull(shadowOf(nm).getNotification(9999));

		controller.pause().stop().destroy();
		// After destroy the label must stop updating, and the call-state listener must be
		// unregistered.
		String shown = text(R.id.songCurrentDurationLabel);
		idle(1500);
		assertEquals(shown, text(R.id.songCurrentDurationLabel));
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(shadowOf(tm), "getListenersForFlags",
				ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
		assertFalse(listeners.iterator().hasNext());
		// The new screen reuses the static player that is still playing, so it shows the pause
		// icon. Pausing and then destroying releases that player and clears the field.
		launch();
		assertNull(shadowOf(nm).getNotification(9999));
		assertSame(player, mp());
		assertEquals(R.drawable.pause_icon, icon(R.id.btnPlay));
		click(R.id.btnPlay);
		controller.pause().stop().destroy();
		assertNull(mp());
	}

	@Test
	public void menuItemsStartTheirIntents() {
		// The PopupMenu only supplies an empty Menu for the activity to fill.
		PopupMenu popup = new PopupMenu(activity, view(R.id.btnPlay));
		activity.onCreateOptionsMenu(popup.getMenu());
		assertEquals(4, popup.getMenu().size());
		shadowOf(activity).clickMenuItem(R.id.action_feedback);
		assertEquals("mailto:", shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(activity).clickMenuItem(R.id.action_moreapps);
		assertEquals(MoreApps.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.action_rate);
		assertEquals("market://details?id=com.zalvenix.mahamurtunajay",
				shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(activity).clickMenuItem(R.id.action_share);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
	}

	private void storeMoreApps() {
		activity.getSharedPreferences("myAppManagerPrefs", Context.MODE_PRIVATE).edit()
				.putString("moreapps", "[\"App one\",\"App two\"]").commit();
	}

	@Test
	public void backOpensMoreAppsOnlyWithAStoredList() {
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		launch();
		storeMoreApps();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(MoreApps.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void moreAppsListsTheStoredEntries() {
		storeMoreApps();
		shadowOf(activity).clickMenuItem(R.id.action_moreapps);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		MoreApps moreApps = Robolectric.buildActivity(MoreApps.class, intent).setup().get();
		// MoreApps builds its views in code, so the ListView is the first child of the content
		// frame.
		ListView list = (ListView) ((ViewGroup) moreApps.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("App two", list.getAdapter().getItem(1));
	}

	@Test
	public void timeLabelShowsHoursPastAnHour() {
		Utilities utils = new Utilities();
		// 59999 ms holds 59 whole seconds, giving "00:59"; 3661000 ms is 3661 s, that is 1 h, 1
		// min and 1 s, giving "1:01:01".
		assertEquals("00:59", utils.milliSecondsToTimer(59999));
		assertEquals("1:01:01", utils.milliSecondsToTimer(3661000));
	}
}
