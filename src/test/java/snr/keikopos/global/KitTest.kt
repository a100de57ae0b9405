/*
 * Checks that numbers are grouped with dots for thousands and a comma for decimals, in plain text,
 * currency and the edit-field transformation. Also checks that a back press goes to the inner
 * enabled BackHandler, and that dispatchBack returns false once no handler is left.
 */
package snr.keikopos.global

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.text.AnnotatedString
import snr.keikopos.util.BackHandler
import snr.keikopos.util.dispatchBack
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class KitTest {
    @Test
    fun numbersUseDotThousands() {
        assertEquals("1.500", formatThousandSeparator(1500.0))
        assertEquals("1.234.567,5", formatThousandSeparator(1234567.5))
        assertEquals("Rp 1.500", formatCurrency(1500.0))
        val t = ThousandSeparatorTransformation().filter(AnnotatedString("1234567.5"))
        assertEquals("1.234.567,5", t.text.text)
        // Original offset 7 lies after "1234567"; the two dots inserted before it move it to 9,
        // and transformed offset 2, after "1.", maps back to 1.
        assertEquals(9, t.offsetMapping.originalToTransformed(7))
        assertEquals(7, t.offsetMapping.transformedToOriginal(9))
        assertEquals(1, t.offsetMapping.transformedToOriginal(2))
        // Text that is not numeric passes through unchanged.
        assertEquals("abc", ThousandSeparatorTransformation().filter(AnnotatedString("abc")).text.text)
    }

    @Test
    fun backGoesToInnermostEnabled() = runComposeUiTest {
        var outer = 0
        var inner = 0
        var innerEnabled by mutableStateOf(true)
        setContent {
            BackHandler { outer++ }
            // The handler composed later acts as the inner one and takes the press first.
            BackHandler(enabled = innerEnabled) { inner++ }
        }
        runOnIdle { assertTrue(dispatchBack()) }
        assertEquals(1 to 0, inner to outer)
        innerEnabled = false
        waitForIdle()
        runOnIdle { assertTrue(dispatchBack()) }
        assertEquals(1 to 1, inner to outer)
        // Emptying the content removes both handlers, so nothing takes the press.
        setContent { }
        waitForIdle()
        runOnIdle { assertFalse(dispatchBack()) }
    }
}
