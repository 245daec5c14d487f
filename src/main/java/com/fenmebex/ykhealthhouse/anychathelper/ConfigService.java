/*
 * Builds a new ConfigEntity on every call, reading each field under its own key with its own
 * fallback. A missing file or key therefore gives the defaults instead of an error. The keys must
 * match exactly whatever writes the file, because a misspelt key silently falls back to the
 * default.
 */
package com.fenmebex.ykhealthhouse.anychathelper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读取音视频配置: 保存在 SharedPreferences "anychat_config" 中, 没有保存的项取默认值.
 * 默认: 服务器 127.0.0.1:8906, 使用服务器端视频参数 (configMode 0, 码率 150000, 质量 3,
 * 10 帧, 320x240, preset 3), Java 采集/显示/放音/录音驱动 (3/5/3/3), P2P 与回声消除打开.
 */
public class ConfigService {
	public static final String PREFERENCES_NAME = "anychat_config";

	public static ConfigEntity LoadConfig(Context context) {
		// MODE_PRIVATE limits the file to this app. Before anything has been saved, every read
		// below returns its default.
		SharedPreferences share = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		ConfigEntity configEntity = new ConfigEntity();
		configEntity.ip = share.getString("ip", "127.0.0.1");
		configEntity.port = share.getInt("port", 8906);

		configEntity.configMode = share.getInt("configMode", 0);
		configEntity.videoBitrate = share.getInt("videoBitrate", 150 * 1000);
		configEntity.videoQuality = share.getInt("videoQuality", 3);
		configEntity.videoFps = share.getInt("videoFps", 10);
		configEntity.resolution_width = share.getInt("resolution_width", 320);
		configEntity.resolution_height = share.getInt("resolution_height", 240);
		configEntity.videoPreset = share.getInt("videoPreset", 3);

		configEntity.videoOverlay = share.getInt("videoOverlay", 1);
		configEntity.videorotatemode = share.getInt("videorotatemode", 0);
		configEntity.smoothPlayMode = share.getInt("smoothPlayMode", 0);
		configEntity.fixcolordeviation = share.getInt("fixcolordeviation", 0);
		configEntity.videoCapDriver = share.getInt("videoCapDriver", 3);
		configEntity.videoShowDriver = share.getInt("videoShowDriver", 5);
		configEntity.audioPlayDriver = share.getInt("audioPlayDriver", 3);
		configEntity.audioRecordDriver = share.getInt("audioRecordDriver", 3);

		configEntity.enableP2P = share.getInt("enableP2P", 1);
		configEntity.enableAEC = share.getInt("enableAEC", 1);
		configEntity.useHWCodec = share.getInt("useHWCodec", 0);
		configEntity.useARMv6Lib = share.getInt("useARMv6Lib", 0);
		return configEntity;
	}
}
