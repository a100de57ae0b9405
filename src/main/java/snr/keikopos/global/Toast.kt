/*
 * Maps each ToastLevel to a snackbar background colour and draws the message, action and dismiss
 * icon in white on it. Callers choose the level alongside the SnackbarData they show.
 */
package snr.keikopos.global

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.night800
import snr.keikopos.theme.successSoft

enum class ToastLevel { Info, Success, Warning, Danger, Error }

/**
 * Warning has its own fixed colour in this file rather than one from the theme package.
 */
private val warningColor = Color(0xFFE69A28)

/** Snackbar whose colour tells the level of the message. */
@Composable
fun CustomToastSnackbar(data: SnackbarData, level: ToastLevel) {
    // Error follows the active colour scheme's error colour; the other four levels use fixed
    // colours.
    val container = when (level) {
        ToastLevel.Info -> night800
        ToastLevel.Success -> successSoft
        ToastLevel.Warning -> warningColor
        ToastLevel.Danger -> errorSoft
        ToastLevel.Error -> MaterialTheme.colorScheme.error
    }
    Snackbar(
        snackbarData = data,
        modifier = Modifier.padding(12.dp),
        shape = RoundedCornerShape(12.dp),
        containerColor = container,
        contentColor = Color.White,
        actionColor = Color.White,
        dismissActionContentColor = Color.White
    )
}
