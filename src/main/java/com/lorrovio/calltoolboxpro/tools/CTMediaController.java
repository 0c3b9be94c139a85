/*
 * A playback control bar that inflates R.layout.media_controller into itself and drives a
 * PlayerControl through pause/play, fixed-step seeks and a seek bar scaled 0–1000. Its handler
 * works with two message codes: 2 refreshes progress, and 1 is posted after the timeout given to
 * show. The constructor marks the bar as showing and leaves it unanchored, so when it lives in a
 * layout, show never adds a window and hide returns at once. Most input ends in show(3000), which
 * updates the pause icon, queues a progress refresh and re-arms message 1.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorrovio.calltoolboxpro.R;

import java.util.Formatter;
import java.util.Locale;

public class CTMediaController extends FrameLayout
{
	private Context context;
	/**
	 * Must be set through setMediaPlayer before any button, key or seek input, since those paths
	 * call it without a null check.
	 */
	PlayerControl mediaPlayer;

	private View anchorView;
	private View popupView;
	private WindowManager windowManager;

	private ProgressBar progressBar;
	private ImageButton pauseButton;
	private TextView endTime;
	TextView currentTime;
	private ImageButton ffwdButton;
	private ImageButton rewButton;
	private ImageButton nextButton;
	private ImageButton prevButton;

	/**
	 * Set true by the constructor. While true, the visibility of ffwd, rew, next and prev is left
	 * as the layout defines it.
	 */
	private boolean suppressControls;
	/**
	 * Starts true, so show only adds a popup window after hide has cleared it.
	 */
	boolean showing;

	private boolean showFfwdRew;
	private boolean hasPrevNextListeners;
	/**
	 * True while the thumb is held. updateProgress then returns without touching views, so the
	 * thumb is not pulled back under the user's finger.
	 */
	boolean dragging;
	private View.OnClickListener nextListener;
	private View.OnClickListener prevListener;
	/**
	 * Reused by stringForTime through formatter to avoid allocating on each progress tick.
	 */
	StringBuilder formatBuilder;
	Formatter formatter;
	
	/**
	 * Receives message 2 (progress refresh) and message 1 (the delayed message posted by show).
	 */
	Handler handler = new ControllerHandler(this);

	private OnClickListener pauseListener = new OnClickListener() {
		public void onClick(View v)
		{
			doPauseResume();
			// Toggling restarts the 3000 ms timeout.
			show(3000);
		}
	};

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar)
		{
			// 3600000 ms is one hour, which keeps the bar up for the whole drag.
			show(3600000);

			dragging = true;

			// By removing these pending progress messages we make sure
			// that a) we won't update the progress while the user adjusts
			// the seekbar and b) once the user is done dragging the thumb
			// we will post one of these messages to the queue again and
			// this ensures that there will be exactly one message queued up.
			handler.removeMessages(2);
		}

		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser)
		{
			if (!fromuser)
			{
				// We're not interested in programmatically generated changes to
				// the progress bar's position.
				return;
			}

			long duration = mediaPlayer.getDuration();
			// The seek bar runs 0–1000. For example, progress 250 on a 240000 ms track gives
			// 240000 × 250 / 1000 = 60000 ms. The long multiply keeps long tracks from
			// overflowing.
			long newposition = (duration * progress) / 1000L;
			mediaPlayer.seekTo((int) newposition);
			if (currentTime != null)
				currentTime.setText(stringForTime((int) newposition));
		}

		public void onStopTrackingTouch(SeekBar bar)
		{
			dragging = false;
			updateProgress();
			updatePausePlay();
			show(3000);

			// Ensure that progress is properly updated in the future,
			// the call to show() does not guarantee this because it is a 
			// no-op if we are already showing.
			handler.sendEmptyMessage(2);
		}
	};
	
	private View.OnClickListener rewListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			// Steps back 5000 ms, then refreshes the bar at once instead of waiting for the next
			// message 2.
			int pos = mediaPlayer.getCurrentPosition();
			pos -= 5000; // milliseconds
			mediaPlayer.seekTo(pos);
			updateProgress();

			show(3000);
		}
	};

	private View.OnClickListener ffwdListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			int pos = mediaPlayer.getCurrentPosition();
			pos += 15000; // milliseconds
			// Clamps to the end: at 230000 of 240000 ms, +15000 gives 245000, which is past the
			// end, so it seeks to 240000.
			if (pos <= mediaPlayer.getDuration())
				mediaPlayer.seekTo(pos);
			else
				mediaPlayer.seekTo(mediaPlayer.getDuration());

			updateProgress();
			show(3000);
		}
	};
	/**
	 * Starts as this view and is replaced by the inflated layout in makeControllerView;
	 * updatePausePlay and setPrevNextListeners test it for null.
	 */
	private View rootView = this;

	/**
	 * Binds listeners to whichever controls the layout has. Each lookup is null-checked, so a
	 * layout may leave any control out.
	 */
	private void initControls(View v) {
		pauseButton = (ImageButton) v.findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.requestFocus();
			pauseButton.setOnClickListener(pauseListener);
		}

		ffwdButton = (ImageButton) v.findViewById(R.id.ffwd);
		if (ffwdButton != null)
		{
			ffwdButton.setOnClickListener(ffwdListener);
			if (!suppressControls)
				ffwdButton.setVisibility(showFfwdRew ? View.VISIBLE
						: View.GONE);

		}

		rewButton = (ImageButton) v.findViewById(R.id.rew);
		if (rewButton != null)
		{
			rewButton.setOnClickListener(rewListener);
			if (!suppressControls)
				rewButton.setVisibility(showFfwdRew ? View.VISIBLE
						: View.GONE);

		}
		
		nextButton = (ImageButton) v.findViewById(R.id.next);
		// Next and prev are hidden only when controls are not suppressed and no listeners have
		// been set yet.
		if (nextButton != null && !suppressControls && !hasPrevNextListeners)
		{
			nextButton.setVisibility(View.GONE);
		}
		
		prevButton = (ImageButton) v.findViewById(R.id.prev);
		if (prevButton != null && !suppressControls && !hasPrevNextListeners)
		{
			prevButton.setVisibility(View.GONE);
		}

		progressBar = (ProgressBar) v.findViewById(R.id.mediacontroller_progress);
		if (progressBar != null)
		{
			if (progressBar instanceof SeekBar)
			{
				SeekBar seeker = (SeekBar) progressBar;
				seeker.setOnSeekBarChangeListener(seekListener);
			}
			// The 0–1000 scale is shared with updateProgress and the seek listener; changing it
			// means changing both formulas.
			progressBar.setMax(1000);
		}

		endTime = (TextView) v.findViewById(R.id.time);
		currentTime = (TextView) v.findViewById(R.id.time_current);
		formatBuilder = new StringBuilder();
		// The formatter appends to formatBuilder, which is why stringForTime resets its length
		// before each format.
		formatter = new Formatter(formatBuilder, Locale.getDefault());
		
		updatePrevNext();
	}
	
	/**
	 * For example, 3725000 ms gives 3725 s, so 1 h, 2 min, 5 s, formatted as "1:02:05"; 65000 ms
	 * has no hours and gives "01:05".
	 */
	final String stringForTime(int timeMs)
	{
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		formatBuilder.setLength(0);
		if (hours > 0)
		{
			return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		} else
		{
			return formatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}
	
	/**
	 * Clears existing children first, so calling this again, or calling setAnchorView, leaves
	 * exactly one controller view.
	 */
	private void init()
	{
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
		        ViewGroup.LayoutParams.MATCH_PARENT,
		        ViewGroup.LayoutParams.MATCH_PARENT
		);
		removeAllViews();
		View v = makeControllerView();
		addView(v, frameParams);		 
	}
	
	public CTMediaController(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		// Rew and ffwd are meant to show, but with controls suppressed the layout's visibility
		// wins.
		this.showFfwdRew = true;
		this.suppressControls = true;
		this.showing = true;
		init();
	}

	public void disableUnsupportedButtons()
	{
		try {
			// A missing player counts as unsupported, and the button is disabled. If the player's
			// class lacks one of the can* methods at run time, the resulting
			// IncompatibleClassChangeError is swallowed and later buttons keep their state.
			if (pauseButton != null && (mediaPlayer == null || !mediaPlayer.canPause()))
			{
				pauseButton.setEnabled(false);
			}

			if (rewButton != null && (mediaPlayer == null || !mediaPlayer.canSeekBackward()))
			{
				rewButton.setEnabled(false);
			}

			if (ffwdButton != null && (mediaPlayer == null || !mediaPlayer.canSeekForward()))
			{
				ffwdButton.setEnabled(false);
			}
		} catch (IncompatibleClassChangeError ex) {}
	}
	
	/**
	 * Returns the current position in ms, or 0 when there is no player or a drag is in progress.
	 */
	final int updateProgress()
	{
		if (mediaPlayer == null || dragging) {
			return 0;
		}
		
		int position = mediaPlayer.getCurrentPosition();
		int duration = mediaPlayer.getDuration();
		if (progressBar != null)
		{
			if (duration > 0)
			{
				// use long to avoid overflow
				long pos = 1000L * position / duration;
				progressBar.setProgress((int) pos);
			}
			int percent = mediaPlayer.getBufferPercentage();
			// Buffer percent 0–100 times 10 matches the 0–1000 scale.
			progressBar.setSecondaryProgress(percent * 10);
		}

		if (endTime != null)
			endTime.setText(stringForTime(duration));
		if (currentTime != null)
			currentTime.setText(stringForTime(position));

		return position;
	}

	final void updatePausePlay()
	{
		// Returns when no pause button exists; otherwise the player must already be set.
		if (rootView == null || pauseButton == null) {			
			return;
		}
			
		
		if (mediaPlayer.isPlaying())
			pauseButton.setImageResource(android.R.drawable.ic_media_pause);
		else
			pauseButton.setImageResource(android.R.drawable.ic_media_play);
	}

	final void doPauseResume()
	{
		// Toggles by the player's current state, then syncs the icon.
		if (mediaPlayer.isPlaying())
			mediaPlayer.pause();
		else
			mediaPlayer.start();
		updatePausePlay();
	}

	/**
	 * Each of next and prev is enabled only while it has a listener; a null listener leaves the
	 * button disabled.
	 */
	private void updatePrevNext() {
		if (nextButton != null) {
			nextButton.setOnClickListener(nextListener);
			nextButton.setEnabled(nextListener != null);
		}
		if (prevButton != null) {
			prevButton.setOnClickListener(prevListener);
			prevButton.setEnabled(prevListener != null);					
		}
	}

	protected View makeControllerView()
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; layout params are given when the view is added to this
		// FrameLayout.
		rootView = inflater.inflate(R.layout.media_controller, null);
		initControls(rootView);
		return rootView;
	}

	/**
	 * Shows the media controller and schedules it to be hidden again.
	 * 
	 * @param timeout
	 *            the timeout in milliseconds; 0 keeps the controller shown
	 * 
	 * @see #hide()
	 */
	public void show(int timeout)
	{
		// A window is added only when the bar is not yet showing and has an anchor. Otherwise only
		// the icon, progress and timer below are refreshed.
		if (!showing && anchorView != null)
		{
			updateProgress();
			if (pauseButton != null)
				pauseButton.requestFocus();
			disableUnsupportedButtons();

			int[] location = new int[2];
			// Matches the anchor's width and places the bar vertically from the anchor's screen
			// position plus its height.
			anchorView.getLocationOnScreen(location);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.gravity = Gravity.TOP;
			params.width = anchorView.getWidth();
			params.height = LayoutParams.WRAP_CONTENT;
			params.x = 0;
			params.y = location[1] + anchorView.getHeight() - params.height;
			params.format = PixelFormat.TRANSLUCENT;
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
			params.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			params.token = null;
			params.windowAnimations = 0;
			windowManager.addView(popupView, params);

			showing = true;
		}
		
		updatePausePlay();

		// cause the progress bar to be updated even if the controller is already showing
		// this happens if you adjust the progress bar while the controller
		// is still showing
		handler.sendEmptyMessage(2);

		Message msg = handler.obtainMessage(1);
		// With timeout 0, message 1 is not posted, but one already queued is left in place.
		// Otherwise the previous one is removed so only the newest timeout counts.
		if (timeout != 0)
		{
			handler.removeMessages(1);
			handler.sendMessageDelayed(msg, timeout);
		}
	}

	/**
	 * Remove the controller from the screen.
	 */
	public void hide()
	{
		// The controller inflated from a layout has no popup window to remove.
		if (anchorView == null || popupView == null)
			return;

		if (showing)
		{
			try
			{
				// Progress messages stop before the window goes. If removeView throws
				// IllegalArgumentException, it is logged, and showing is still cleared.
				handler.removeMessages(2);
				windowManager.removeView(popupView);
			} catch (IllegalArgumentException ex)
			{
				Log.w("MediaController", "already removed");
			}
			showing = false;
		}
	}

	/**
	 * Disables the pause, fast-forward and rewind buttons and the seek bar.
	 */
	public void disableTransport()
	{
		if (pauseButton != null)
			pauseButton.setEnabled(false);
		if (ffwdButton != null)
			ffwdButton.setEnabled(false);
		if (rewButton != null)
			rewButton.setEnabled(false);
		if (progressBar != null)
			progressBar.setEnabled(false);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Starts true, so every branch that does not call super consumes the key.
		boolean ret = true;
		int keyCode = event.getKeyCode();
		// Only the first key-down of headset, play/pause or space toggles. Repeats and key-ups of
		// those keys fall to the last branch, which shows the bar and passes them on.
		if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN &&
				(keyCode ==  KeyEvent.KEYCODE_HEADSETHOOK ||
				keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
				keyCode == KeyEvent.KEYCODE_SPACE))
		{
			doPauseResume();
			show(3000);
			if (pauseButton != null)
				pauseButton.requestFocus();
		} 
		else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP)
		{
			// Stop only pauses, and only while playing; it does not show the bar.
			if (mediaPlayer.isPlaying())
			{
				mediaPlayer.pause();
				updatePausePlay();
			}
		} 
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			// Volume keys pass through without showing the bar.
			ret = super.dispatchKeyEvent(event);
		} 
		else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
		{
			// Back and menu hide the bar and are consumed.
			hide();
		} 
		else
		{
			show(3000);
			ret = super.dispatchKeyEvent(event);
		}

		return ret;
	}

	@Override
	public void onFinishInflate() {
		// Rebinds controls on the view inflated by the constructor.
		if (rootView != null)
		initControls(rootView);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Any touch re-shows the bar for 3 s and is consumed.
		show(3000);
		
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev)
	{
			show(3000);
		// Returning false lets the trackball event continue after the bar is shown.
		return false;
	}

	public void setAnchorView(View view)
	{
		// The anchor is kept for show. The controller view is then rebuilt so initControls
		// re-applies the current flags and listeners.
		this.anchorView = view;
		
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
		        ViewGroup.LayoutParams.MATCH_PARENT,
		        ViewGroup.LayoutParams.MATCH_PARENT
		);
		
		removeAllViews();
		View v = makeControllerView();
		addView(v, frameParams);
		
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Next and prev are enabled only when a listener exists. disableUnsupportedButtons then
		// runs again, so enabling cannot turn on pause, ffwd or rew that the player does not
		// support.
		if (pauseButton != null)
			pauseButton.setEnabled(enabled);
		if (ffwdButton != null)
			ffwdButton.setEnabled(enabled);
		if (rewButton != null)
			rewButton.setEnabled(enabled);
		if (nextButton != null)
			nextButton.setEnabled(enabled && nextListener != null);
		if (prevButton != null)
			prevButton.setEnabled(enabled && prevListener != null);
		if (progressBar != null)
			progressBar.setEnabled(enabled);
		disableUnsupportedButtons();
		super.setEnabled(enabled);
	}

	public void setMediaPlayer(PlayerControl player)
	{
		// Refreshes the pause/play icon for the new player, which calls isPlaying on it when a
		// pause button exists.
		this.mediaPlayer = player;
		updatePausePlay();
	}

	/**
	 * Sets the next and previous buttons' onClickListeners and shows the buttons.
	 */
	public void setPrevNextListeners(OnClickListener next, OnClickListener prev) {
		// Marks listeners as set even when both are null; updatePrevNext then leaves the buttons
		// disabled. Visibility changes only when controls are not suppressed.
		this.nextListener = next;
		this.prevListener = prev;
		this.hasPrevNextListeners = true;
		
		if (rootView != null)
		{
			updatePrevNext();
			if (nextButton != null && !suppressControls)
			{
				nextButton.setVisibility(View.VISIBLE);
			}
			if (prevButton != null && !suppressControls)
			{
				prevButton.setVisibility(View.VISIBLE);
			}
		}
	}
}
