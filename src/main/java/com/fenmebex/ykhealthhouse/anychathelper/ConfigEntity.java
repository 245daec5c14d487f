package com.fenmebex.ykhealthhouse.anychathelper;

/**
 * 音视频服务器地址及 SDK 参数 (由 ConfigService.LoadConfig 读出).
 * 视频参数仅在 configMode 为 1 (自定义) 时使用, 0 表示使用服务器配置.
 */
public class ConfigEntity {
	// 服务器地址和端口
	public String ip;
	public int port;

	public int configMode;
	public int videoBitrate;
	public int videoQuality;
	public int videoFps;
	public int resolution_width;
	public int resolution_height;
	public int videoPreset;

	public int videoOverlay;
	public int videorotatemode;
	public int smoothPlayMode;
	public int fixcolordeviation;
	// 采集/显示/放音/录音驱动
	public int videoCapDriver;
	public int videoShowDriver;
	public int audioPlayDriver;
	public int audioRecordDriver;

	public int enableP2P;
	public int enableAEC;
	public int useHWCodec;
	public int useARMv6Lib;
}
