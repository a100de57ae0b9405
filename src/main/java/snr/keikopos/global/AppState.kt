package snr.keikopos.global

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

/** Keadaan layar yang dibaca oleh semua layar; main() mengisi wideScreen dari lebar jendela. */
object AppState {
    val wideScreen: MutableState<Boolean> = mutableStateOf(true)

    fun isWideScreenState(): State<Boolean> = wideScreen

    // The desktop program is always used with a physical keyboard.
    fun isHardwareKeyboardAvailable(): Boolean = true
}
