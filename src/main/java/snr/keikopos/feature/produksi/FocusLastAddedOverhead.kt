package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Moves focus to the overhead row that was just added, then clears the marker.
 */
internal suspend fun focusLastAddedOverhead(
    itemId: String,
    focusReq: FocusRequester,
    lastAddedOverhead: MutableState<String>
) {
    if (itemId == lastAddedOverhead.value && lastAddedOverhead.value.isNotEmpty()) {
        // Gives the new row time to compose and attach this requester before focus moves.
        delay(100)
        focusReq.requestFocus()
        lastAddedOverhead.value = ""
    }
}
