/*
 * Binds the live room's bottom control bar and audio player views and turns their clicks into
 * Messages for the activity's Handler. create() must run first: it looks up the views from the
 * root and throws NullPointerException if any checked view is missing. It then attaches listeners
 * that flip local flags and post messages. The activity pushes state back through setters such as
 * setPlaying(), setMzhubo_is_lianmai() and setMediaPlayProgress(). Those setters update the views
 * without posting messages, so the two sides do not echo each other.
 */
package com.velrenix.app.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrenix.app.LiveRoomActivity;
import com.velrenix.app.R;

/**
 * Looks up the bottom control bar and the audio player views, and passes clicks to the handler as
 * Messages. Most clicks use what 5, with arg1 telling the source apart: 0 comment, 1 popwindow, 3
 * student, 5 seek, 6 mutex.
 */
public class LiveRoomViewMgr {
	final String TAG = "__my__";
	LinearLayout mLinearLayout;
	ImageButton mlive_room_meiyan;
	ImageButton mzhubo_lianmai_popwindow;
	ImageView mred_points;
	//带圆点的那个红色提示
	RelativeLayout mzhubo_lianmai_container;
	//通连视图下面的那个Layout
	boolean mis_mutex = false;

	ImageButton mstudent_lianmai;
	/**
	 * Clicks on the student button never flip this flag; it changes only through
	 * setMstudent_show_lianmai().
	 */
	boolean mstudent_show_lianmai = true;

	ImageButton mlive_room_audio;
	ImageButton mlive_room_bottom_control_gift;

	ImageButton mlive_room_share_icon;
	ImageButton mlive_room_close_zhibo;
	ImageButton mlive_room_change_camera;
	/**
	 * The pop-window click only reports this flag; it changes only through setMzhubo_is_lianmai().
	 */
	boolean mzhubo_is_lianmai = false;

	//工具栏
	View m_cb_comment_container;
	ImageButton m_cb_comment;

	RelativeLayout maudio_play_small;
	RelativeLayout maudio_play_max;
	ImageButton add_vol_num;
    ImageButton reduce_vol_num;
	TextView maudio_title;
	TextView maudio_progress;
	TextView mtv_count_down;
	ImageButton maudio_play;

	ImageButton maudio_close;
	/**
	 * Starts true, so the play button begins selected; each click flips it.
	 */
	boolean mplaying = true;
	SeekBar mSeekBar = null;

	ImageButton mmusic_mutex;

	public LinearLayout getBottomLinearLayout() {
		return mLinearLayout;
	}

	public ImageButton getMlive_room_meiyan() {
		return mlive_room_meiyan;
	}

	public ImageButton getMstudent_lianmai() {
		return mstudent_lianmai;
	}

	public ImageButton getMlive_room_bottom_control_gift() {
		return mlive_room_bottom_control_gift;
	}

	public ImageButton getMlive_room_audio() {
		return mlive_room_audio;
	}

	public ImageButton getMlive_room_close_zhibo() {
		return mlive_room_close_zhibo;
	}

	public ImageButton getMmusic_mutex() {
		return mmusic_mutex;
	}

	public void setMmusic_mutex(ImageButton mmusic_mutex) {
		this.mmusic_mutex = mmusic_mutex;
	}

	public boolean isMstudent_show_lianmai() {
		return mstudent_show_lianmai;
	}

	public void setMstudent_show_lianmai(boolean mstudent_show_lianmai) {
		this.mstudent_show_lianmai = mstudent_show_lianmai;

		// Guarded, so this can be called before create() without crashing.
		if (mstudent_lianmai != null) {
			mstudent_lianmai.setPressed(mstudent_show_lianmai);
		}
	}

	public ImageButton getMzhubo_lianmai_popwindow() {
		return mzhubo_lianmai_popwindow;
	}

	public ImageView getMred_points() {
		return mred_points;
	}

	public RelativeLayout getMzhubo_lianmai_container() {
		return mzhubo_lianmai_container;
	}

	public boolean isMzhubo_is_lianmai() {
		return mzhubo_is_lianmai;
	}

	public void setMzhubo_is_lianmai(boolean mzhubo_is_lianmai) {
		Log.d(TAG, "setMzhubo_is_lianmai: " + mzhubo_is_lianmai);
		this.mzhubo_is_lianmai = mzhubo_is_lianmai;
		// No null checks here, so this must only be called after create() has looked up both
		// views.
		mred_points.setVisibility(View.GONE);
		mzhubo_lianmai_popwindow.setSelected(mzhubo_is_lianmai);
	}

	public RelativeLayout getMaudio_play_small() {
		return maudio_play_small;
	}

	public RelativeLayout getMaudio_play_max() {
		return maudio_play_max;
	}

	public SeekBar getSeekBar() {
		return mSeekBar;
	}

	public TextView getMtv_count_down() {
		return mtv_count_down;
	}

	public void setMtv_count_down(long second) {
		// For example, 3725 seconds gives 1, 2 and 5, shown as 01:02:05; hours are not capped, so
		// 360000 shows as 100:00:00.
		long hour = second / 3600;
		long minute = (second % 3600) / 60;
		long seconds = second % 60;

		String timeText = String.format("%02d:%02d:%02d", hour, minute, seconds);
		if (null != mtv_count_down) {
			mtv_count_down.setText(timeText);
		}
	}

	public View getM_cb_comment_container() {
		return m_cb_comment_container;
	}

	boolean m_show_comment = true;

	public boolean isM_show_comment() {
		return m_show_comment;
	}

	public ImageButton getMlive_room_change_camera() {
		return mlive_room_change_camera;
	}

	public ImageButton getMlive_room_share_icon() {
		return mlive_room_share_icon;
	}

	Context mContext;
	View mRoot;
	Handler mHandler;

	/**
	 * The context, root and handler are kept in fields because the listeners and setters use them
	 * after this returns.
	 */
	public void create(Context context, View root, Handler handler) {

		//初始化一些需要在其它方法里面用到的变量
		this.mContext = context;
		this.mRoot = root;
		this.mHandler = handler;

		mLinearLayout = mRoot.findViewById(R.id.live_bottom_control_wrap);
		mlive_room_meiyan = mRoot.findViewById(R.id.live_room_meiyan);
		mzhubo_lianmai_popwindow = mRoot.findViewById(R.id.zhubo_lianmai_popwindow);
		mzhubo_lianmai_container = mRoot.findViewById(R.id.bt_lianmai_container);
		mred_points = mRoot.findViewById(R.id.red_points);

		mstudent_lianmai = mRoot.findViewById(R.id.studient_lianmai);
		mlive_room_bottom_control_gift = mRoot.findViewById(R.id.live_room_bottom_control_gift);
		mlive_room_audio = mRoot.findViewById(R.id.live_room_audio);
		mlive_room_close_zhibo = mRoot.findViewById(R.id.live_room_close_zhibo);
		mlive_room_change_camera = mRoot.findViewById(R.id.live_room_change_camera);
		mlive_room_share_icon = mRoot.findViewById(R.id.live_room_shared);

		m_cb_comment = mRoot.findViewById(R.id.cb_comment);
		m_cb_comment_container = mRoot.findViewById(R.id.live_room_bottom_comment);
		mtv_count_down = mRoot.findViewById(R.id.tv_count_down);

		maudio_play_small = mRoot.findViewById(R.id.audio_play_small);
		maudio_play_max = mRoot.findViewById(R.id.audio_play_max);
		maudio_title = mRoot.findViewById(R.id.title);
		maudio_progress = mRoot.findViewById(R.id.progress);
		maudio_play = mRoot.findViewById(R.id.bt_control);
		add_vol_num = mRoot.findViewById(R.id.live_room_banzou_addvol);
        reduce_vol_num= mRoot.findViewById(R.id.live_room_banzou_reducevol);
		maudio_close = mRoot.findViewById(R.id.bt_audio_close);
		mSeekBar = mRoot.findViewById(R.id.audioSeekBar);

		mmusic_mutex = mRoot.findViewById(R.id.volume_lianmai);

		// maudio_title, mred_points and mzhubo_lianmai_container are not part of this check and
		// may still be null afterwards.
		if (mLinearLayout == null
				|| mlive_room_meiyan == null
				|| mzhubo_lianmai_popwindow == null
				|| mstudent_lianmai == null
				|| mlive_room_bottom_control_gift == null
				|| mlive_room_audio == null
				|| mlive_room_close_zhibo == null
				|| mlive_room_change_camera == null
				|| mlive_room_share_icon == null
				|| m_cb_comment == null
				|| m_cb_comment_container == null
				|| maudio_play_small == null
				|| maudio_play_max == null
				|| maudio_progress == null
				|| maudio_play == null
				|| add_vol_num == null
                || reduce_vol_num == null
				|| maudio_close == null
				|| mtv_count_down == null
				|| mSeekBar == null
				|| mmusic_mutex == null
				) {

			throw new NullPointerException();
		}
		//修改进度条的最大值，和当前进度
		mSeekBar.setEnabled(true);
		// The bar is used as a 0–100 percentage: setMediaPlayProgress() writes percentages into
		// it, and reaching 100 signals the end of playback.
		mSeekBar.setMax(100);
		mSeekBar.setProgress(0);

		//初始化设置
		maudio_play.setSelected(mplaying);

		maudio_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mplaying = !mplaying;
				maudio_play.setSelected(mplaying);
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = LiveRoomActivity.Handler_PlayControl;
					// The new play state travels as an autoboxed Boolean in obj.
					msg.obj = mplaying;
					mHandler.sendMessage(msg);
				}
				Log.d(TAG, "onClick: 是否是播放状态 " + mplaying);
			}
		});
		// Closing only swaps the large player for the small one; nothing is sent to the handler.
		maudio_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (maudio_play_max != null) {
					maudio_play_max.setVisibility(View.GONE);
				}

				if (maudio_play_small != null) {
					maudio_play_small.setVisibility(View.VISIBLE);
				}

			}
		});

		add_vol_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = LiveRoomActivity.Handler_AddVolNumber;
					mHandler.sendMessage(msg);
					Log.d("voldebug0519", "点击了加号");
				}
			}
		});

        reduce_vol_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.what = LiveRoomActivity.Handler_ReduceVolNumber;
                    mHandler.sendMessage(msg);
                    Log.d("voldebug0519", "点击了减号");
                }
            }
        });

		// This layout is optional and is not in the null check, so its listener is attached only
		// if it exists.
		View audioSmallLayout = mRoot.findViewById(R.id.audio_small_layout);
		if (audioSmallLayout != null) {
			audioSmallLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "onClick: maudio_play_small");
					if (maudio_play_small != null) {
						maudio_play_small.setVisibility(View.GONE);
					}

					if (maudio_play_max != null) {
						maudio_play_max.setVisibility(View.VISIBLE);
					}

				}
			});
		}

		m_cb_comment.setSelected(m_show_comment);
		m_cb_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				m_show_comment = !m_show_comment;
				m_cb_comment.setSelected(m_show_comment);
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = LiveRoomActivity.Handler_Bottom_Control;
					msg.arg1 = 0;
					// arg2 is the state after the toggle: 1 means comments are now shown.
					msg.arg2 = m_show_comment ? 1 : 0;
					mHandler.sendMessage(msg);
				}
			}
		});

		mzhubo_lianmai_popwindow.setSelected(mzhubo_is_lianmai);
		mzhubo_lianmai_popwindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHandler != null) {

					Message msg = new Message();
					msg.what = LiveRoomActivity.Handler_Bottom_Control;
					msg.arg1 = 1;
					// Reports the current state without changing it; the receiver decides what to
					// do.
					msg.arg2 = mzhubo_is_lianmai ? 1 : 0;
					mHandler.sendMessage(msg);
				}
			}
		});


		//                        各个按钮关联到的事件

		mstudent_lianmai.setSelected(mstudent_show_lianmai);
		mstudent_lianmai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = LiveRoomActivity.Handler_Bottom_Control;
					msg.arg1 = 3;
					// Unlike the other buttons, false maps to 2 rather than 0.
					msg.arg2 = mstudent_show_lianmai ? 1 : 2;
					mHandler.sendMessage(msg);
				}
			}
		});

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Log.d(TAG, "onProgressChanged: " + progress);

				// This fires for programmatic changes as well, so setMediaPlayProgress() reaching
				// 100% also posts Handler_PlayEnd.
				if (progress == 100 && mHandler != null) {
					Message message = new Message();
					message.what = LiveRoomActivity.Handler_PlayEnd;

					mHandler.sendMessage(message);
				}


			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.d(TAG, "onStartTrackingTouch: " + seekBar.getProgress());
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.d(TAG, "onStopTrackingTouch: " + seekBar.getProgress());
				// The position is sent only when the drag ends, as a raw 0–100 percentage.
				int progress = seekBar.getProgress();
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = LiveRoomActivity.Handler_Bottom_Control;
					msg.arg1 = 5;
					msg.arg2 = progress;
					mHandler.sendMessage(msg);
				}
			}
		});


		mmusic_mutex.setSelected(mis_mutex);
		mmusic_mutex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mis_mutex = !mis_mutex;
				mmusic_mutex.setSelected(mis_mutex);
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = LiveRoomActivity.Handler_Bottom_Control;
					msg.arg1 = 6;
					msg.arg2 = mis_mutex ? 1 : 0;
					mHandler.sendMessage(msg);
				}
			}
		});

	}

	/**
	 * Updates the button without posting a message, unlike a user click.
	 */
	public void setPlaying(boolean playing) {
		mplaying = playing;
		maudio_play.setSelected(playing);
	}

	/**
	 * Returns silently if create() has not found the large player or the title view.
	 */
	public void setMediaPlayTitle(String name) {
		if (maudio_play_max == null || maudio_title == null) {
			return;
		}
		maudio_title.setText(name);
	}

	public void setMediaPlayProgress(long cur, long total) {
		//It's milliseconds,
		total = total / 1000;
		cur = cur / 1000;

		if (maudio_play_max == null || maudio_progress == null) {
			return;
		}

		//Seconds
		if (cur + 1 < total) {
			cur += 1;
		} else {
			cur = total;
		}

		long curS = cur % 60;
		long curM = cur / 60;

		long totalS = total % 60;
		long totalM = total / 60;

		// Minutes are not wrapped into hours, so 3725 seconds shows as 62:05.
		String timeText = String.format("%02d:%02d/%02d:%02d", curM, curS, totalM, totalS);
		maudio_progress.setText(timeText);
		if(total!=0){
			if (mSeekBar != null) {
				// The cast binds to cur alone before the multiply; for example, cur 90 and total
				// 180 give 9000 / 180 = 50.
				mSeekBar.setProgress((int)cur*100/(int)total);
			}
		}else {
			// Reached only with total 0. mSeekBar is non-null here because create() checked it and
			// the early return above rules out a skipped create().
			mSeekBar.setProgress(0);
		}
	}
}
