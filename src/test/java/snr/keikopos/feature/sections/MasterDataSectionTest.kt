/*
 * Drives the master-data menu through Compose UI tests and checks three things: which cards a role
 * and company type reveal, that saving and editing rows reaches the database, and that a narrow
 * window pushes a full screen that back then pops. Each test sets the company and role on the
 * shared SessionManager singleton, and sets AppState.wideScreen, before it calls showMenu, so the
 * first composition already sees them. Because that singleton and the database are shared between
 * tests, each test sets every field it depends on. The last test calls hasPermission directly and
 * composes nothing.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import org.junit.BeforeClass
import org.junit.Test
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.global.AppState
import snr.keikopos.util.dispatchBack
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/**
 * Wraps MasterDataSection as a Voyager Screen so it can be the root of a Navigator, which the
 * narrow-window test needs for pushing and popping screens; it passes the same singleton the tests
 * configure through session.
 */
private class MasterMenuScreen : Screen {
    @Composable
    override fun Content() = MasterDataSection(SessionManager.getInstance())
}

@OptIn(ExperimentalTestApi::class)
class MasterDataSectionTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun useTempDatabase() {
            // Runs once before the tests of this class and only fills the property when it is
            // unset, pointing it at a temporary file that is deleted when the JVM exits.
            if (System.getProperty("keikopos.db") == null) {
                System.setProperty("keikopos.db", File.createTempFile("keikopos-master", ".db").apply { deleteOnExit() }.absolutePath)
            }
        }
    }

    /**
     * A singleton, so whatever one test stores here is still set in the next test unless that test
     * overwrites it.
     */
    private val session = SessionManager.getInstance()

    /**
     * Only the company type varies between tests; the BOM tests show that this type alone decides
     * whether the BOM card appears when there is no role.
     */
    private fun perusahaan(tipe: String) = PerusahaanEntity("P1", "Toko", "", "", "", false, "a@b.c", tipe)

    // Joined as main() joins it: the providers around a Voyager Navigator.
    private fun androidx.compose.ui.test.ComposeUiTest.showMenu() = setContent {
        // RepositoryHelper.switcher is the same object the tests later query directly, so what the
        // UI saves can be read back through it.
        CompositionLocalProvider(
            LocalRepositorySwitcher provides RepositoryHelper.switcher,
            LocalSessionManager provides session
        ) { Navigator(MasterMenuScreen()) }
    }

    @Test
    fun roleWithoutKeyHidesCard_andSavedRecordShowsInList() = runComposeUiTest {
        // Wide mode shows the editor beside the menu instead of pushing a screen;
        // narrowWindowPushesFullScreenAndBackPops covers the other mode.
        AppState.wideScreen.value = true
        session.currentPerusahaan = perusahaan("RETAIL")
        // The third argument lists permission keys separated by commas, so only the Jenis and
        // Customer cards may show; Barang and BOM stay hidden because this is a RETAIL company.
        session.currentHakAkses = HakAksesEntity("KSR", "Kasir", "Jenis,Customer")
        showMenu()

        onNodeWithText("Jenis").assertExists()
        onNodeWithText("Customer").assertExists()
        onNodeWithText("Barang").assertDoesNotExist()
        onNodeWithText("BOM").assertDoesNotExist()

        onNodeWithText("Jenis").performClick()
        onNodeWithText("Kode").performTextInput("JT1")
        onNodeWithText("Nama").performTextInput("Minuman Test")
        onNodeWithText("Simpan").performClick()
        // Lets the save and the recomposition that follows finish before the list and the database
        // are checked.
        waitForIdle()

        onNodeWithText("Minuman Test").assertExists()
        // Reads the DAO directly, so the test proves the row reached the database and not only the
        // on-screen list.
        assertTrue(DatabaseHelper.database.jenisDao().getAll().any { it.kode == "JT1" && it.nama == "Minuman Test" })

        // A loaded row keeps its key, so saving it replaces the row rather than adding one.
        onNodeWithText("Minuman Test").performClick()
        // Once a saved row is loaded, no editable field labelled Kode remains, so the key of a
        // loaded row cannot be edited.
        onNode(hasText("Kode") and hasSetTextAction()).assertDoesNotExist()
        onNodeWithText("Nama").performTextReplacement("Minuman Dingin")
        onNodeWithText("Simpan").performClick()
        waitForIdle()
        // The JT prefix filter ignores rows from other tests; getting exactly one pair back proves
        // the save updated the row instead of inserting a second one.
        assertEquals(listOf("JT1" to "Minuman Dingin"), DatabaseHelper.database.jenisDao().getAll().filter { it.kode.startsWith("JT") }.map { it.kode to it.nama })

        // Back returns to the menu.
        onNodeWithContentDescription("Kembali").performClick()
        // The Customer card being visible again shows the menu is back.
        onNodeWithText("Customer").assertExists()
    }

    @Test
    fun barangSavesNewJenisPriceAndStockAtLokasi() = runComposeUiTest {
        AppState.wideScreen.value = true
        session.currentPerusahaan = perusahaan("RETAIL")
        // This role holds only the Barang key.
        session.currentHakAkses = HakAksesEntity("GDG", "Gudang", "Barang")
        showMenu()
        onNodeWithText("Barang").performClick()
        onNodeWithText("Kode").performTextInput("BRG-T1")
        onNodeWithText("Nama").performTextInput("Tepung Test")
        // A new jenis added from the form is selected for the barang.
        onNodeWithText("+ Jenis").performClick()
        // The inline jenis form uses its own labels, Kode Jenis and Nama Jenis, so it does not
        // clash with the barang's Kode and Nama fields that are on screen at the same time.
        onNodeWithText("Kode Jenis").performTextInput("BHN")
        onNodeWithText("Nama Jenis").performTextInput("Bahan Baku")
        onNodeWithText("Simpan Jenis").performClick()
        waitForIdle()
        // The new jenis name showing in the form is how the test sees that it was selected.
        onNodeWithText("Bahan Baku").assertExists()
        // Numbers as the program writes them: dot thousands, comma decimals.
        onNodeWithText("Harga Jual").performTextReplacement("18.500")
        onNodeWithText("Qty").performTextReplacement("9,4")
        onNodeWithText("HPP").performTextReplacement("1.500")
        onNodeWithText("Simpan").performClick()
        waitForIdle()

        // The list labels each barang as kode, then " - ", then nama.
        onNodeWithText("BRG-T1 - Tepung Test").assertExists()
        val db = DatabaseHelper.database
        val saved = RepositoryHelper.switcher.barangRepository.getBarangByKode("BRG-T1")!!
        // "18.500" must be parsed as 18500.0, and the jenis must be the code BHN that was just
        // created.
        assertEquals("BHN" to 18500.0, saved.jenis to saved.hargaJual)
        // Stock is read under lokasi TK even though the test never picks a lokasi, so the form
        // must have chosen it on its own; "9,4" becomes 9.4 and "1.500" becomes 1500.0.
        val stock = db.stockDao().get("BRG-T1", "TK")!!
        assertEquals(9.4 to 1500.0, stock.qty to stock.hpp)
        onNodeWithText("BRG-T1 - Tepung Test").performClick()
        // Loading the row formats the numbers back the same way: 9.4 as "9,4" and 18500 as
        // "18.500".
        onNodeWithText("9,4").assertExists()
        onNodeWithText("18.500").assertExists()
        // Text that reads as 0 goes when the form is emptied, as the form then holds 0 too.
        onNodeWithText("Harga Jual").performTextReplacement("Rp 5.000")
        onNodeWithText("Baru").performClick()
        onNodeWithText("Rp 5.000").assertDoesNotExist()

        // Deleting hides it from the list that production's CariBarang reads.
        onNodeWithContentDescription("Hapus BRG-T1 - Tepung Test").performClick()
        waitForIdle()
        onNodeWithText("BRG-T1 - Tepung Test").assertDoesNotExist()
        assertTrue(RepositoryHelper.switcher.barangRepository.getAllList().none { it.kode == "BRG-T1" })
    }

    @Test
    fun narrowWindowPushesFullScreenAndBackPops() = runComposeUiTest {
        // The finally block puts wideScreen back to true, so a failure here does not leave narrow
        // mode set for whatever runs next.
        AppState.wideScreen.value = false
        session.currentPerusahaan = perusahaan("RETAIL")
        session.currentHakAkses = HakAksesEntity("ADM", "Admin", "Lokasi")
        try {
            showMenu()
            onNodeWithText("Lokasi").performClick()
            onNodeWithText("Tipe").performTextInput("GUDANG")
            onNodeWithText("Kode").performTextInput("GD9")
            onNodeWithText("Nama").performTextInput("Gudang Test")
            onNodeWithText("Simpan").performClick()
            waitForIdle()
            // A lokasi is listed as nama, a middle dot, then tipe.
            onNodeWithText("Gudang Test · GUDANG").assertExists()
            // Escape (the desktop back key) pops the pushed screen.
            runOnIdle { assertTrue(dispatchBack()) }
            // Seeing the Lokasi card and no saved row means the pushed screen was popped back to
            // the menu.
            onNodeWithText("Lokasi").assertExists()
            onNodeWithText("Gudang Test · GUDANG").assertDoesNotExist()
        } finally {
            AppState.wideScreen.value = true
        }
    }

    @Test
    fun bomCardShowsForManufakturEvenWithoutRole() = runComposeUiTest {
        AppState.wideScreen.value = true
        // With no role, cards that are gated by keys must stay hidden.
        session.currentHakAkses = null
        session.currentPerusahaan = perusahaan("MANUFAKTUR")
        showMenu()
        // A MANUFAKTUR company shows BOM without any key, while Jenis, which needs a key, stays
        // hidden.
        onNodeWithText("BOM").assertExists()
        onNodeWithText("Jenis").assertDoesNotExist()
    }

    @Test
    fun noCardsWithoutRoleOutsideManufaktur() = runComposeUiTest {
        AppState.wideScreen.value = true
        session.currentHakAkses = null
        session.currentPerusahaan = perusahaan("RETAIL")
        showMenu()
        onNodeWithText("BOM").assertDoesNotExist()
        // Without a role and outside MANUFAKTUR, even the Perusahaan card is hidden.
        onNodeWithText("Perusahaan").assertDoesNotExist()
    }

    @Test
    fun hasPermissionMatchesWholeKeysOnly() {
        // The keys have uneven spaces around the commas; the asserts show that hasPermission trims
        // each key, compares case-sensitively ("barang" fails) and matches only whole keys ("User"
        // does not match "Users").
        val role = HakAksesEntity("R", "Role", "Barang, Users ,ConnectedAccount")
        assertTrue(hasPermission(role, "Barang"))
        assertTrue(hasPermission(role, "Users"))
        assertTrue(hasPermission(role, "ConnectedAccount"))
        assertFalse(hasPermission(role, "User"))
        assertFalse(hasPermission(role, "Connected Account"))
        assertFalse(hasPermission(role, "barang"))
        assertFalse(hasPermission(role, "Akses"))
    }
}
