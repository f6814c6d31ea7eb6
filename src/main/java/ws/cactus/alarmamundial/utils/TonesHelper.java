/*
 * Keeps a fixed list of five tones and plays tones/<name>.mp3 from assets through one static
 * MediaPlayer shared by every instance. playWithFade starts playback at full volume, then a daemon
 * Timer lowers the volume by 0.01 every 10 ms. At zero it stops the player and runs the optional
 * callback. stopTone and the fade task lock the class, so they don't interleave on the shared
 * player.
 */
package ws.cactus.alarmamundial.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TonesHelper {
	static ArrayList<String> toneStrings;
	static ArrayList<Tone> tones;
	private static final float FADE_OUT_SPEED = 0.01f;
	/**
	 * A fade of 100 steps of 0.01 every 10 ms lasts 1000 ms, which matches this value.
	 */
	private static final long TIME_OF_FADE_OUT = 1000;
	
	private static MediaPlayer player;
	
	public static ArrayList<Tone> getTones() {
		if (tones == null) {
			tones = new ArrayList<Tone>();
			tones.add(new Tone("capoeira", "Capoeira"));
			tones.add(new Tone("madness_fans", "Madness Fans"));
			tones.add(new Tone("samba1", "Samba 1"));
			tones.add(new Tone("samba2", "Samba 2"));
			tones.add(new Tone("whistle", "Whistle"));
		}
		return tones;
	}
	
	/**
	 * Valid positions are 0 to 4; others throw IndexOutOfBoundsException.
	 */
	public static Tone getTone(int pos) {
		return getTones().get(pos);
	}
	
	private Context context;
	private float volume;
	
	public TonesHelper(Context aContext) {
		context = aContext;
	}
	
	public void stopTone() {
		// The fade timer takes the same lock, so the player can't go between its check and use.
		synchronized (TonesHelper.class) {
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
		}
	}
	
	public void playWithFade(int pos, long timeToFade, boolean loop) {
		playWithFade(pos, timeToFade, loop, null);
	}
	
	public void playWithFade(int pos, long timeToFade, boolean loop, final Runnable runnable) {
		
		try {
			volume = 1f;
			// Any failure here, including a bad position, is only logged. The timer is still
			// scheduled afterwards.
			AssetFileDescriptor afd = context.getAssets().openFd("tones/" + TonesHelper.getTone(pos).toneName + ".mp3");
			TonesHelper.player = new MediaPlayer();
			TonesHelper.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			TonesHelper.player.prepare();
			TonesHelper.player.setVolume(1f, 1f);
			TonesHelper.player.setLooping(loop);
			TonesHelper.player.start();
		} catch (Exception e) {
			Log.i("TonesHelper", "No pudo sonar " + e.getLocalizedMessage());
		}
		
		final Timer timer = new Timer(true);
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				synchronized (TonesHelper.class) {
					// If playback ended or stopTone ran elsewhere, the timer stops itself without
					// calling the runnable.
					if (TonesHelper.player != null && TonesHelper.player.isPlaying()) {
						TonesHelper.this.volume -= FADE_OUT_SPEED;
						if (volume <= 0) {
							timer.cancel();
							timer.purge();
							// stopTone locks the same class monitor again, which is allowed
							// because Java monitors are reentrant.
							stopTone();
							if (runnable != null) runnable.run();
						} else {
							TonesHelper.player.setVolume(TonesHelper.this.volume, TonesHelper.this.volume);
						}
					} else {
						timer.cancel();
						timer.purge();
					}
				}
			}
			
		};
		
		// The period is 10 ms. timeToFade must be at least 1000, because a negative
		// delay makes Timer.schedule throw IllegalArgumentException.
		timer.schedule(timerTask, timeToFade - TIME_OF_FADE_OUT, 10);
	}

	/**
	 * Titles are built once, in the order of getTones, so list positions match getTone(pos).
	 */
	public static ArrayList<String> getToneStrings() {
		if (toneStrings == null) {
			toneStrings = new ArrayList<String>();
			for (Tone aTone : getTones()) {
				toneStrings.add(aTone.toneTitle);
			}
		}
		
		return toneStrings;
	}
}
