/*
 * Chat bubble for a voice message that plays the audio on tap and animates its icon while playing.
 * bind stores the message, shows the duration in seconds, sizes the bubble by duration and sets a
 * long-press callback. A tap first downloads the attachment if no local path exists yet, then
 * toggles between startPlayback and onPlayStopped. While playing, a Timer thread posts a 100 ms
 * tick through handler to cycle the icon frames. Completion, interruption and stopping all go
 * through onPlayStopped, which stops the timer and player and restores the idle icon.
 */
package com.gallerex.thridparty.im.view;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.alert.ToastTask;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.log.LogUtils;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.AudioMessage;
import com.gallerex.thridparty.im.Data.ChatMessage;
import com.gallerex.thridparty.im.Data.ImAudioMessage;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Timer;
import java.util.TimerTask;

public class AudioMessageView extends MsgView implements View.OnClickListener {

	public interface PlayStartListener {
		public void onStartPlay(ChatMessage message);
	}

	/**
	 * Frames for outgoing bubbles, indexed 0 to 2 by setProgress; receiveFrames plays the same
	 * role for incoming ones.
	 */
	private static int[] sendFrames = { R.drawable.im_send_voicemessage_playing1,
			R.drawable.im_send_voicemessage_playing2, R.drawable.im_send_voicemessage_playing3 };
	
	private static int[] receiveFrames = { R.drawable.im_received_voicemessage_playing1,
		R.drawable.im_received_voicemessage_playing2, R.drawable.im_received_voicemessage_playing3 };

	private int progress = 0;

	private AudioMessage message;
	private AudioPlayer player;

	private View  rootView;
	private ImageView playIcon;
	private TextView durationText;
	private PlayStartListener startListener;

	/**
	 * Created with the constructing thread's Looper, so timer ticks and icon resets posted here
	 * run on that thread rather than on the Timer thread.
	 */
	private Handler handler = new Handler();
	private Timer progressTimer;

	private boolean playing = false;

	/**
	 * Bubble widths in dp; maxWidth equals minWidth plus the 100 dp span used in bind, so the
	 * width is continuous at 60 seconds.
	 */
	private static int maxWidth = 170;
	private static int minWidth = 70;

	private OnPlayListener playListener = new OnPlayListener() {

		@Override
		public void onPrepared() {

		}

		@Override
		public void onPlaying(long position) {

		}

		@Override
		public void onInterrupt() {
			onPlayStopped();
		}

		@Override
		public void onError(String error) {
			// Errors bypass onPlayStopped: the animation stops and the idle icon is restored, then
			// a toast shows the error text.
			LogUtils.debugObjects("AudioMsgView", "AudioPlayer error::", error);
			stopProgressTimer();
			playIcon.setImageResource(isMy ? R.drawable.im_send_voicemessage : R.drawable.im_received_voicemessage);
			resetPlayIcon();
			new ToastTask().execute(getContext().getString(R.string.sys_error) +" : "+error);
		}

		@Override
		public void onCompletion() {
			onPlayStopped();
		}
	};

	public AudioMessageView(Context context, boolean isMyMessage, boolean showTime) {
		super(context, isMyMessage, showTime);
	}

	@Override
	protected View createContentView(Context context) {

		int resourceId = isMy ? R.layout.msg_view_audio : R.layout.msg_view_audio_other;

		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(resourceId, this, false);
		rootView.setOnClickListener(this);

		playIcon = (ImageView) rootView.findViewById(R.id.msg_play_stop);
		durationText = (TextView) rootView.findViewById(R.id.msg_audio_duration);
		// One player per content view, reused for every message later bound to it.
		player = new AudioPlayer(context);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		// A message without a local file gets its attachment loaded first; the cast requires an
		// ImAudioMessage, and bind must already have set message.
		if (TextUtils.isEmpty(message.getPath())) {
			LogUtils.debug("jdoe", "onClick befor  update AudioInfo"+"audiofile"+message.getPath());

			((ImAudioMessage)message).loadAttachment();
			LogUtils.debug("jdoe", "onClick after  update AudioInfo"+ "audiofile"+message.getPath());
		}
		// If the path is still empty, the tap is ignored.
		if (player == null || TextUtils.isEmpty(message.getPath()))
			return;

		if (player.isPlaying()) {
			onPlayStopped();
		} else {
			startPlayback();
		}
		
	}

	public void setCurrentPlayingMessage(boolean set) {
		this.playing = set;
	}

	private void startPlayback() {
		LogUtils.debug("jdoe", "audiofile"+message.getPath());

		// The source and listener are set before start so that completion and error callbacks
		// reach this view.
		player.setDataSource(message.getPath());
		player.setOnPlayListener(playListener);
		player.start(AudioManager.STREAM_MUSIC);

		setCurrentPlayingMessage(true);

		if (startListener != null) {
			startListener.onStartPlay(message);
		}

		IMMessage msg = ((ImAudioMessage)message).message;
		// Only an incoming, transferred, not yet read audio message with a visible unread marker
		// is marked read, both locally and through MsgService, and the marker is then hidden.
		if (isUnreadIncoming(msg)) {
			if (unreadView != null && unreadView.isShown()) {
				((ImAudioMessage)message).markRead();
				NIMClient.getService(MsgService.class).updateIMMessageStatus(msg);
				unreadView.setVisibility(View.GONE);
			}
		}
		startProgressTimer();
	}

	private void startProgressTimer() {
		progressTimer = new Timer();
		progress = 0;

		TimerTask task = new TimerTask() {

			@Override
			public void run() {

				handler.post(new Runnable() {

					@Override
					public void run() {
						progress += 100;
						setProgress(progress);
					}
				});

			}
		};
		// First tick after 100 ms, then every 100 ms at a fixed rate, so progress grows by 100 per
		// tick.
		progressTimer.scheduleAtFixedRate(task, 100, 100);
	}

	private void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.cancel();
		}
	}

	private void resetPlayIcon() {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					playIcon.setImageResource(isMy ? R.drawable.im_send_voicemessage
							: R.drawable.im_received_voicemessage);
				}
			});
		}
	}

	// Cycles through the three playing frames, switching every 400 ms
	private void setProgress(int value) {
		// For example, value 1300 gives 1300 / 400 = 3 and 3 % 3 = 0, back to frame 0; value 900
		// gives frame 2.
		int index = value / 400 % 3;
		playIcon.setImageResource(isMy ? sendFrames[index] : receiveFrames[index]);
	}

	public void onPlayStopped() {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Whole seconds: a 4700 ms duration gives 4 and shows 4''.
					int duration = (int) message.getDuration() / 1000;
					durationText.setText(duration + "''");
				}
			});
		}

		setCurrentPlayingMessage(false);

		stopProgressTimer();

		if (player != null) {

			if (player.isPlaying()) {
				player.stop();
			}
		}

		resetPlayIcon();
	}


	@Override
	public void bind(ChatMessage message2, boolean isMyMessage) {
		super.bind(message2, isMyMessage);
		this.message = (AudioMessage)message2;

		// A zero duration hides both the play icon and the duration text.
		if(this.message!=null&&this.message.getDuration()==0){
			playIcon.setVisibility(View.GONE);
			durationText.setVisibility(View.GONE);
		}else{
			playIcon.setVisibility(View.VISIBLE);
			durationText.setVisibility(View.VISIBLE);
		}
		int duration = (int) this.message.getDuration() / 1000;

		durationText.setText(duration + "''");
		rootView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (listener != null) {
					listener.onContainerLongPress(AudioMessageView.this.message);
				}

				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});

		// Bubble width grows linearly with duration between 3 and 60 seconds
		ViewGroup.LayoutParams params = rootView.getLayoutParams();
		if (duration < 3) {
			params.width = BaseApplication.dpToPx(minWidth);
		} else if (duration > 60) {
			params.width = BaseApplication.dpToPx(maxWidth);
		} else {
			double scale = 100;
			// Example: 30 s gives dpToPx(70) + 27 / 57 * dpToPx(100), about 117 dp; 60 s reaches
			// the full 170 dp.
			params.width = (int) (BaseApplication.dpToPx(minWidth) + (duration - 3) / 57.0
					* BaseApplication.dpToPx((int) scale));
		}
		rootView.setLayoutParams(params);
	}

	public void setOnStartPlayListener(PlayStartListener listener) {
		startListener = listener;
	}

	public boolean isUnreadIncoming(IMMessage msg) {
		// All four must hold: audio type, incoming direction, attachment transferred, and a status
		// other than read.
		return msg.getMsgType() == MsgTypeEnum.audio && msg.getDirect() == MsgDirectionEnum.In
				&& msg.getAttachStatus() == AttachStatusEnum.transferred && msg.getStatus() != MsgStatusEnum.read;
	}
}
