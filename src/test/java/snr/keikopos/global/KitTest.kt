package snr.keikopos.global

import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.text.AnnotatedString
import keikopos.composeapp.generated.resources.Res
import keikopos.composeapp.generated.resources.ic_product
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.getDrawableResourceBytes
import org.jetbrains.compose.resources.getSystemResourceEnvironment
import kotlinx.coroutines.runBlocking
import snr.keikopos.util.BackHandler
import snr.keikopos.util.dispatchBack
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class, ExperimentalResourceApi::class)
class KitTest {
    @Test
    fun numbersUseDotThousands() {
        assertEquals("1.500", formatThousandSeparator(1500.0))
        assertEquals("1.234.567,5", formatThousandSeparator(1234567.5))
        assertEquals("Rp 1.500", formatCurrency(1500.0))
        val t = ThousandSeparatorTransformation().filter(AnnotatedString("1234567.5"))
        assertEquals("1.234.567,5", t.text.text)
        assertEquals(9, t.offsetMapping.originalToTransformed(7))
        assertEquals(7, t.offsetMapping.transformedToOriginal(9))
        assertEquals(1, t.offsetMapping.transformedToOriginal(2))
        assertEquals("abc", ThousandSeparatorTransformation().filter(AnnotatedString("abc")).text.text)
    }

    @Test
    fun backGoesToInnermostEnabled() = runComposeUiTest {
        var outer = 0
        var inner = 0
        var innerEnabled by mutableStateOf(true)
        setContent {
            BackHandler { outer++ }
            BackHandler(enabled = innerEnabled) { inner++ }
        }
        runOnIdle { assertTrue(dispatchBack()) }
        assertEquals(1 to 0, inner to outer)
        innerEnabled = false
        waitForIdle()
        runOnIdle { assertTrue(dispatchBack()) }
        assertEquals(1 to 1, inner to outer)
        setContent { }
        waitForIdle()
        runOnIdle { assertFalse(dispatchBack()) }
    }

    @Test
    fun sheetShowsContentWideAndNarrow() = runComposeUiTest {
        var wide by mutableStateOf(true)
        var dismissed = 0
        setContent {
            val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
            CommonResponsiveSheet(true, { dismissed++ }, sheetState, isWideScreen = wide, widthFraction = 0.5f) {
                Text("Isi lembar")
            }
        }
        onNodeWithText("Isi lembar").assertExists()
        wide = false
        waitForIdle()
        onNodeWithText("Isi lembar").assertExists()
        assertEquals(0, dismissed)
    }

    @Test
    fun menuCardLoadsIcon() = runComposeUiTest {
        val bytes = runBlocking { getDrawableResourceBytes(getSystemResourceEnvironment(), Res.drawable.ic_product) }
        assertEquals(48, org.jetbrains.skia.Image.makeFromEncoded(bytes).width)
        var clicks = 0
        setContent {
            MenuCard("Barang", "Kelola data produk/barang.", Res.drawable.ic_product, listOf("Inv"), Color.Blue, 1) { clicks++ }
        }
        onNodeWithContentDescription("Barang").assertExists()
        onNodeWithText("Inv").assertExists()
        onNodeWithText("Barang").performClick()
        assertEquals(1, clicks)
    }
}
