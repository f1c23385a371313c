/*
 * Builds the default Zego video config: capture and encode resolution are both 720x1280, with 20
 * fps and bitrate 1500 taken from the static constants.
 */
package com.velrenix.app.live;

import im.zego.zegoexpress.entity.ZegoVideoConfig;

public class ZegoCodecConfigure {
	public static final int mCaptureWidth =720;
	public static final int mCaptureHeight = 1280;
	public static  final int mVideoFps = 20;
	public static final int mVideoBitrate = 1500;

	/**
	 * Each call returns a new instance, so a caller can change it without affecting others.
	 */
	public static ZegoVideoConfig getDefautVideoConfig() {
		ZegoVideoConfig videoConfig = new ZegoVideoConfig();
		//采集分辨率
		videoConfig.setCaptureResolution(mCaptureWidth, mCaptureHeight);
		//编码分辨率
		videoConfig.setEncodeResolution(mCaptureWidth, mCaptureHeight);
		//帧率
		videoConfig.setVideoFPS(mVideoFps);
		//码率
		videoConfig.setVideoBitrate(mVideoBitrate);

		return videoConfig;
	}
}
