package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun spkFocusLastAdded(
    item: OverheadItem,
    focusReq: FocusRequester,
    lastAddedOverhead: MutableState<String>,
) {
    // The isNotEmpty check keeps a row with an empty id from matching the cleared marker.
    if (item.id == lastAddedOverhead.value && lastAddedOverhead.value.isNotEmpty()) {
        // Short pause so the newly added row is laid out before it takes focus
        delay(100)
        focusReq.requestFocus()
        // Clearing the marker means a later call for this row will not refocus it.
        lastAddedOverhead.value = ""
    }
}
