/*
 * Runs a first-time walkthrough that shows one guide overlay at a time inside the activity's guide
 * container. initView() collects the overlays and starts the sequence. It sets click listeners and
 * calls showGuide() only when bit value 2 of the first-run state is clear. Each showGuide() call
 * advances to the next overlay and restarts a 3-second timer whose finish calls showGuide() again,
 * so the guide moves on by tap or by timeout. Once the index passes the last overlay, hideGuide()
 * hides everything and sets the bit so later runs skip the guide.
 */
package com.velrenix.app.view;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.velrenix.app.R;
import com.velrenix.app.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class LiveRoomGuide {
	private static final String TAG = "RoomLiveGuide====";
	private Activity mvParent;
	private RelativeLayout mrlRoomliveGuide;
	private List<RelativeLayout> mlistGuide = new ArrayList<RelativeLayout>();
	/**
	 * Starts at -1 so the first increment in showGuide() lands on index 0.
	 */
	private int mnCurrentIndex = -1;
	private CountDownTimer mtimerCountDown;

	public LiveRoomGuide(Activity vParent) {
		mvParent = vParent;
	}

	public void initView()
	{
		if(null == mvParent)
		{
			return;
		}

		mrlRoomliveGuide = mvParent.findViewById(R.id.layout_liveroom_guide);

		mlistGuide.add(mvParent.findViewById(R.id.rl_danmu_guide));

		// For example, a state of 0 or 1 runs the full six-overlay guide, while 2 or 3 skips it.
		int nFirstRunState = SharedPreferencesUtil.getFirstRunState();
		Log.i(TAG, "init_view: firstrun_state = " + nFirstRunState);

		// 初次运行
		if ((nFirstRunState & 2) == 0) {
			mlistGuide.add(mvParent.findViewById(R.id.rl_meiyan_guide));
			mlistGuide.add(mvParent.findViewById(R.id.rl_lianmai_guide));
			mlistGuide.add(mvParent.findViewById(R.id.rl_mic_guide));
			mlistGuide.add(mvParent.findViewById(R.id.rl_music_guide));
			mlistGuide.add(mvParent.findViewById(R.id.rl_closelive_guide));


			// 设置点击事件
			for (int i = 0; i < mlistGuide.size(); ++i)
			{
				mlistGuide.get(i).setOnClickListener(mOnClickListener);
			}

			// Tapping the container background advances the guide too, not just tapping an
			// overlay.
			mrlRoomliveGuide.setOnClickListener(mOnClickListener);
			showGuide();

		} else {
			// When the guide was already seen, this hides the container and rewrites the same bit.
			hideGuide();
		}
	}

	// 置顶 新手指引
	public void bringToTop() {
		if (null != mrlRoomliveGuide) {
			mrlRoomliveGuide.bringToFront();
		}
	}

	// 显示 新手指引
	public void showGuide() {
		if (null == mrlRoomliveGuide) {
			return;
		}
		mrlRoomliveGuide.setVisibility(View.VISIBLE);

		// With six overlays, six calls show indices 0 to 5, and the seventh call moves to 6 and
		// falls through to hideGuide().
		++mnCurrentIndex;
		if (mnCurrentIndex >= 0 && mnCurrentIndex < mlistGuide.size()) {
			for (int i = 0; i < mlistGuide.size(); ++i) {
				if (i == mnCurrentIndex) {
					mlistGuide.get(i).setVisibility(View.VISIBLE);
				} else {
					mlistGuide.get(i).setVisibility(View.GONE);
				}
			}
		}

		// Restarting the timer here means any tap resets the 3-second wait for the next overlay.
		startDownTimer();

		if (mnCurrentIndex >= mlistGuide.size()) {
			// This cancels the timer that startDownTimer() just started above.
			hideGuide();
		}
	}

	// 隐藏 新手指引
	public void hideGuide() {
		if (null != mrlRoomliveGuide) {
			mrlRoomliveGuide.setVisibility(View.GONE);
			mnCurrentIndex = -1;
		}

		closeDownTimer();

		// 修改缓存，不再提示新手指引
		int state = SharedPreferencesUtil.getFirstRunState();
		// OR keeps any other bits; for example, a stored 1 becomes 3.
		state |= 2;
		SharedPreferencesUtil.setFirstRunState(state);
	}

	/**
	 * Restarts the full 3-second wait without advancing the index.
	 */
	public void resetCountDownTimer() {
		startDownTimer();
	}

	/*
	 * 点击事件监听器
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			showGuide();
		}
	};

	private void startDownTimer() {
		closeDownTimer();
		// onTick is empty; only onFinish matters, and it fires 3000 ms after start().
		mtimerCountDown = new CountDownTimer(3000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				showGuide();
			}
		};
		mtimerCountDown.start();
	}

	private void closeDownTimer() {
		if (null != mtimerCountDown) {
			mtimerCountDown.cancel();
			// Clearing the reference makes repeated calls harmless.
			mtimerCountDown = null;
		}
	}
}
