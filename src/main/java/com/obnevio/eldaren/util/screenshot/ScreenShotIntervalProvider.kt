/*
 * Supplies the screenshot age limit in milliseconds: the configured value (default 400) times
 * 1000.
 */
package com.obnevio.eldaren.util.screenshot

import app.config.ConfigManager

/**
 * 截图有效时间间隔（毫秒）
 */
object ScreenShotIntervalProvider : () -> Int {
    override operator fun invoke(): Int {
        return (ConfigManager.getInstance().getConfig("max_screen_shot_time_interval", 400) * 1000).toInt()
    }

}
