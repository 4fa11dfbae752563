package com.wellarix.smartpregnancy.utils;

import com.alibaba.fastjson.JSON;
import com.wellarix.smartpregnancy.entity.ble.DeviceHistoryData;

import java.io.IOException;
import java.util.List;

/**
 * 设备历史数据导出: 把一次同步得到的历史数据 (体温 + 睡眠) 以 JSON 数组写入文本文件 path.txt,
 * 与 assets 中的样本数据 (如 20141227232823.txt) 格式相同, 可由 SampleDataLoader 读回.
 */
public final class HistoryExporter {

	private static final String TAG = "HistoryExporter";

	private HistoryExporter() {
	}

	/**
	 * @param path 不带扩展名的文件路径 (目录 + 开始时间)
	 * @return 写入成功时为 true
	 */
	public static boolean writeHistory(List<DeviceHistoryData> historyData, String path) {
		if (historyData == null || historyData.isEmpty()) {
			return false;
		}
		try {
			StreamUtil.writeFile(path + ".txt", JSON.toJSONString(historyData), false);
			return true;
		} catch (IOException e) {
			Logger.warn(TAG, "export history failed: " + e.getMessage());
			return false;
		}
	}
}
