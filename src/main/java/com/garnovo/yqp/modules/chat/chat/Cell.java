/*
 * Builds chat list rows for text and voice messages from one shared instance, choosing a left or
 * right layout by whether the sender is the logged-in user. Voice rows size their bubble by clip
 * length, play the local .amr file through one shared MediaPlayer, and download it on a background
 * thread first when it is missing. The context and user are static and replaced on each
 * getInstance call, so getInstance must run before bindItemView. bindData resends the queued
 * failed messages once a websocket login succeeds.
 */
package com.garnovo.yqp.modules.chat.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovo.yqp.R;
import com.garnovo.yqp.config.Constance;
import com.garnovo.yqp.db.ChatDbManager;
import com.garnovo.yqp.http.HttpAgent;
import com.garnovo.yqp.http.IBindData;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.model.User;
import com.garnovo.yqp.modules.chat.ChatActivity;
import com.garnovo.yqp.utils.DownloadUtil;
import com.garnovo.yqp.utils.ImageLoaderUtil;
import com.garnovo.yqp.utils.TimeUtil;
import com.garnovo.yqp.utils.ToolUtil;
import com.garnovo.yqp.view.animation.AnimationYoYo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Cell implements IBindData {
	/**
	 * Created once from the context passed to the first getInstance call, and kept for later
	 * calls.
	 */
	private static LayoutInflater mInflater;
	private static Cell instance;
	/**
	 * Bubble whose animation is running; shared across all rows so a new tap can stop the last
	 * one.
	 */
	private static View voiceView;
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private static Context context;
	/**
	 * Refreshed from the login on every getInstance call and used to tell incoming messages from
	 * own ones.
	 */
	private static User user;
	private ArrayList<String> imgUrlList = null;

	public static Cell getInstance(Context ctx) {
		context = ctx;
		if (instance == null) {
			instance = new Cell();
			mInflater = LayoutInflater.from(context);
		}
		user = LoginManager.getLogin();
		return instance;
	}

	/**
	 * 绑定条目数据
	 * 
	 * @param msg
	 *            数据
	 * @param isShowDate
	 *            是否显示时间
	 * @return 绑定好的视图
	 */
	@SuppressLint("InflateParams")
	public View bindItemView(final MessageEntity msg, boolean isShowDate, String avatar) {
		View view = null;
		// 对方发来的为true
		boolean isComing = !msg.from_mobile.equals(user.mobile);
		// Only text and voice types build a view; any other mod returns null.
		switch (msg.mod) {
		case MsgItemType.MSG_TYPE_TEXT:
			// 文本消息
			if (isComing) {
				view = mInflater.inflate(R.layout.chat_message_item_text_left, null);
				ImageView iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
				ImageLoaderUtil.displayImage(avatar, iv_avatar, ImageLoaderUtil.TYPE_WITHOUT_ROUND);
			} else {
				view = mInflater.inflate(R.layout.chat_message_item_text_right, null);
				ImageView iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
				ImageLoaderUtil.displayImage(LoginManager.getLogin().avatar, iv_avatar, ImageLoaderUtil.TYPE_WITHOUT_ROUND);
			}

			LinearLayout timeLay = (LinearLayout) view.findViewById(R.id.time_layout);
			TextView dateLine = (TextView) view.findViewById(R.id.chat_sendtime);
			TextView content = (TextView) view.findViewById(R.id.chat_text_tv);
			content.setText(msg.content);
			if (isShowDate) {
				dateLine.setText(TimeUtil.timeWithoutMillsecond(msg.time));
				timeLay.setVisibility(View.VISIBLE);
			} else {
				timeLay.setVisibility(View.GONE);
			}
			break;
		case MsgItemType.MSG_TYPE_VOICE:
			// 语音消息
			if (isComing) {
				view = mInflater.inflate(R.layout.chat_message_item_voice_left, null);
				ImageView iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
				ImageLoaderUtil.displayImage(avatar, iv_avatar, ImageLoaderUtil.TYPE_WITHOUT_ROUND);
			} else {
				view = mInflater.inflate(R.layout.chat_message_item_voice_right, null);
				ImageView iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
				ImageLoaderUtil.displayImage(LoginManager.getLogin().avatar, iv_avatar, ImageLoaderUtil.TYPE_WITHOUT_ROUND);
			}
			LinearLayout voiceTimeLay = (LinearLayout) view.findViewById(R.id.time_layout);
			TextView voiceDateLine = (TextView) view.findViewById(R.id.chat_sendtime);
			TextView voiceLength = (TextView) view.findViewById(R.id.voice_record_time);
			final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.voice_layout);
			final ImageView unPlayIv = (ImageView) view.findViewById(R.id.voice_play);
			ImageView failIv = (ImageView) view.findViewById(R.id.voice_send_fail);
			ProgressBar bar = (ProgressBar) view.findViewById(R.id.voice_send_progress);
			unPlayIv.setVisibility(View.GONE);
			bar.setVisibility(View.GONE);
			failIv.setVisibility(View.GONE);
			// Status is a bit set, so several markers can show at once, e.g. sending and failed
			// together.
			if ((msg.status & Constance.MsgFlag.FLAG_UNPLAY) != 0)
				unPlayIv.setVisibility(View.VISIBLE);
			if ((msg.status & Constance.MsgFlag.FLAG_SENDING) != 0)
				bar.setVisibility(View.VISIBLE);
			if ((msg.status & Constance.MsgFlag.FLAG_FAILED) != 0)
				failIv.setVisibility(View.VISIBLE);

			if (isShowDate) {
				voiceDateLine.setText(TimeUtil.timeWithoutMillsecond(msg.time));
				voiceTimeLay.setVisibility(View.VISIBLE);
			} else {
				voiceTimeLay.setVisibility(View.GONE);
			}
			float length = msg.voiceLong;
			// The length is truncated for display: 12.7 shows as 12".
			voiceLength.setText((int) length + "\"");
			// Bubble width is only adjusted when the context is a ChatActivity; otherwise the
			// layout's own size stays.
			if (context instanceof ChatActivity) {
				DisplayMetrics dm = new DisplayMetrics();
				((ChatActivity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
				int screenWidth = dm.widthPixels;
				// 根据播放时间设置长度
				ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
				ViewGroup.MarginLayoutParams layMargin = new ViewGroup.MarginLayoutParams(layoutParams);
				if (isComing) {
					// Margins are raw pixels, wider on the side away from the avatar.
					layMargin.setMargins(25, 0, 10, 0);
				} else {
					layMargin.setMargins(10, 0, 25, 0);
				}
				if (layout.getParent() instanceof LinearLayout) {
					LinearLayout.LayoutParams layLp = new LinearLayout.LayoutParams(layMargin);
					// The width grows linearly and meets the cap at 55 s; with a 1080 px screen,
					// 10 s gives 216 + 135 = 351 px, and 55 s or more gives 756 px.
					if (length >= 55)
						layLp.width = (int) (screenWidth * 0.7);
					else
						layLp.width = (int) (screenWidth * 0.2)
								+ (int) (screenWidth * 0.5 * (5.0F + length) / 60.0);
					layout.setLayoutParams(layLp);
				} else if (layout.getParent() instanceof RelativeLayout) {
					RelativeLayout.LayoutParams layLp = new RelativeLayout.LayoutParams(layMargin);
					if (length >= 55)
						layLp.width = (int) (screenWidth * 0.7);
					else
						layLp.width = (int) (screenWidth * 0.2)
								+ (int) (screenWidth * 0.5 * (5.0F + length) / 60.0);
					// Own voice bubbles are pushed to the right edge when the parent is a
					// RelativeLayout.
					if (!isComing)
						layLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					layout.setLayoutParams(layLp);
				}
			}
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					if (voiceView != null)
						voiceView.clearAnimation();
					// Tapping the bubble that is playing stops it; tapping any other bubble
					// switches playback to that one.
					if (voiceView == view && mMediaPlayer.isPlaying()) {
						mMediaPlayer.stop();
					} else {
						voiceView = view;
						msg.setStatus(msg.status & ~Constance.MsgFlag.FLAG_UNPLAY);
						// The status change is persisted to this message's own row (own messages all have messageId 0).
						ChatDbManager.getInstance().getDbUtil().update(msg);
						unPlayIv.setVisibility(View.GONE);
						final String fName;
						// The voice id is used as the file name, with ".amr" added unless the id
						// already contains it.
						if (msg.voiceId.contains(".amr"))
							fName = msg.voiceId;
						else
							fName = msg.voiceId + ".amr";
						final File f = new File(ToolUtil.getDefaultSDPath(ToolUtil.TYPE_CHAT_VOICE), fName);
						// Names that resolve outside the voice folder, e.g. containing "../", are
						// ignored without playing.
						if (!isInsideFolder(new File(ToolUtil.getDefaultSDPath(ToolUtil.TYPE_CHAT_VOICE), "."), f)) {
							return;
						}
						if (f.exists()) {
							// The animation lasts the truncated clip length, so 12.7 s runs for
							// 12000 ms.
							AnimationYoYo.with(0).setDuration((int) length * 1000).playOn(voiceView);
							playMusic(f.getPath());
						} else {
							// 本地没有语音文件时先下载再播放
							new Thread(new Runnable() {
								@Override
								public void run() {
									// A failed download leaves no file behind, so the next tap downloads again.
									if (!DownloadUtil.downloadFile(msg.voiceUrl, f.getPath())) {
										f.delete();
										return;
									}
									// Playback after a download is posted to the UI thread and
									// only when the context is a ChatActivity.
									if (context instanceof ChatActivity) {
										((ChatActivity) context).runOnUiThread(new Runnable() {
											@Override
											public void run() {
												AnimationYoYo.with(0).setDuration((int) length * 1000)
														.playOn(voiceView);
												playMusic(f.getPath());
											}
										});
									}
								}
							}).start();
						}
					}
				}
			});
			failIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resending is refused with a toast while there is no network.
					if (!HttpAgent.hasNetwork(context)) {
						Toast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
						return;
					}
					if (context instanceof ChatActivity) {
						((ChatActivity) context).reSendMessage(msg);
					}
				}
			});
			break;
		default:
			break;
		}
		return view;
	}

	/**
	 * Compares canonical paths so that "." and ".." segments are resolved before the prefix test.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			// The trailing separator keeps a sibling such as "voice2/x" from matching the folder
			// "voice".
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}

	/**
	 * Reset is needed before a new data source can be set on a player that has already played;
	 * prepare blocks until the file is ready, and any failure is printed and swallowed.
	 */
	private void playMusic(final String url) {
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds a list that the shown code only gets and sets.
	 */
	public ArrayList<String> getImgUrlList() {
		return imgUrlList;
	}

	public void setImgUrlList(ArrayList<String> imgUrlList) {
		this.imgUrlList = imgUrlList;
	}

	/**
	 * Stops both the bubble animation and the audio, e.g. when leaving the chat.
	 */
	public void clearVoiceAnim() {
		if (voiceView != null)
			voiceView.clearAnimation();
		if (mMediaPlayer.isPlaying())
			mMediaPlayer.stop();
	}

	@Override
	public void bindData(int code, Object data) {
		// A null result is taken as a network failure and only shows a toast.
		if (data == null) {
			Toast.makeText(context, "当前网络不稳定,请确定连接后重试", Toast.LENGTH_SHORT).show();
			return;
		}
		if (code == Constance.NetworkType.WEBSOCKET_LOGIN) {
			if (data instanceof Boolean) {
				boolean suc = (Boolean) data;
				if (suc) {
					// Every queued message is resent through the ChatActivity, and the queue is
					// emptied afterwards.
					for (int i = 0; i < failList.size(); i++) {
						((ChatActivity) context).reSendMessage(failList.get(i));
					}
					failList.clear();
				} else {
					Toast.makeText(context, "当前网络连接不稳定,请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Messages waiting to be resent after the next successful websocket login.
	 */
	private List<MessageEntity> failList = new ArrayList<MessageEntity>();
}
