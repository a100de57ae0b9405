package snr.keikopos.global

import androidx.compose.ui.unit.dp

object CommonUiDimens {
    val spacingXXs = 2.dp
    val spacingMd = 12.dp

    // Read in composition, so the caller recomposes when the window crosses the wide threshold.
    @get:JvmName("getWideScreen")
    val isWideScreen: Boolean
        get() = AppState.wideScreen.value

    fun isWideScreen(): Boolean = AppState.wideScreen.value
}
