/*
 * Shows a permission-filtered grid of master-data menus and routes each choice either to an inline
 * sub-screen or to a full-screen navigator destination. MasterDataSection keeps the selected title
 * in one state value; null shows the grid and a known title shows the matching screen.
 * MasterMenuGrid builds the cards from the session's access rights and reports the tapped title
 * through onNavigate. On narrow screens the tap pushes a full-screen binding, while on wide
 * screens it sets the state, so AnimatedContent swaps in the sub-screen.
 */
package snr.keikopos.feature.sections

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import keikopos.composeapp.generated.resources.Res
import keikopos.composeapp.generated.resources.ic_branch
import keikopos.composeapp.generated.resources.ic_credit_card
import keikopos.composeapp.generated.resources.ic_customer
import keikopos.composeapp.generated.resources.ic_folder
import keikopos.composeapp.generated.resources.ic_guard
import keikopos.composeapp.generated.resources.ic_jenis
import keikopos.composeapp.generated.resources.ic_money
import keikopos.composeapp.generated.resources.ic_product
import keikopos.composeapp.generated.resources.ic_shop
import keikopos.composeapp.generated.resources.ic_supplier
import keikopos.composeapp.generated.resources.ic_user
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.akuntansi.coa.CoAFullScreenBinding
import snr.keikopos.feature.akuntansi.coa.CoAScreen
import snr.keikopos.feature.akuntansi.connected_account.ConnectedAccountFullScreenBinding
import snr.keikopos.feature.akuntansi.connected_account.ConnectedAccountScreen
import snr.keikopos.feature.master.BarangFullScreenBinding
import snr.keikopos.feature.master.BarangScreen
import snr.keikopos.feature.master.BiayaFullScreenBinding
import snr.keikopos.feature.master.BiayaScreen
import snr.keikopos.feature.master.CustomerFullScreenBinding
import snr.keikopos.feature.master.CustomerScreen
import snr.keikopos.feature.master.EDCFullScreenBinding
import snr.keikopos.feature.master.EDCScreen
import snr.keikopos.feature.master.HakAksesFullScreenBinding
import snr.keikopos.feature.master.HakAksesScreen
import snr.keikopos.feature.master.JenisFullScreenBinding
import snr.keikopos.feature.master.JenisScreen
import snr.keikopos.feature.master.LokasiFullScreenBinding
import snr.keikopos.feature.master.LokasiScreen
import snr.keikopos.feature.master.PerusahaanFullScreenBinding
import snr.keikopos.feature.master.PerusahaanScreen
import snr.keikopos.feature.master.SupplierFullScreenBinding
import snr.keikopos.feature.master.SupplierScreen
import snr.keikopos.feature.master.UserFullScreenBinding
import snr.keikopos.feature.master.UserScreen
import snr.keikopos.feature.produksi.BOMFullScreenBinding
import snr.keikopos.feature.produksi.BOMScreen
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.MenuCard
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.neonAqua
import snr.keikopos.theme.night700
import snr.keikopos.theme.night800
import snr.keikopos.theme.primary
import snr.keikopos.theme.successSoft
import snr.keikopos.theme.violet
import snr.keikopos.util.BackHandler

/**
 * The same title strings are used in the grid items, the inline when and the push when, so
 * renaming a menu needs all three changed together.
 */
@Composable
fun MasterDataSection(sessionManager: SessionManager) {
    // Null means the menu grid is showing. Each inline sub-screen's onBack resets it to null, so
    // the grid returns through the same animation.
    var currentSubScreen by remember { mutableStateOf<String?>(null) }

    // Enabled only while a sub-screen is shown, so while the grid is up this handler does nothing
    // and back handling is left to the surrounding code.
    BackHandler(enabled = currentSubScreen != null) {
        currentSubScreen = null
    }

    // Voyager's currentOrThrow throws if no Navigator is provided above this composable, so this
    // section must sit inside one even on wide screens, where it is never pushed to.
    val navigator = LocalNavigator.currentOrThrow

    // Keying the content on the title string makes every change of currentSubScreen, including
    // back to null, run one of the two transitions below.
    AnimatedContent(
        targetState = currentSubScreen,
        transitionSpec = {
            if (targetState != null) {
                // When entering a sub-screen, the new content starts one full height below and
                // rises in. The grid leaves upward, so with an 800px-tall area the sub-screen
                // starts at y=800 and the grid ends at y=-800.
                slideInVertically { height -> height } + fadeIn() togetherWith
                        slideOutVertically { height -> -height } + fadeOut()
            } else {
                // When returning to the grid, the directions are mirrored: the grid comes down
                // from above and the sub-screen slides out below.
                slideInVertically { height -> -height } + fadeIn() togetherWith
                        slideOutVertically { height -> height } + fadeOut()
            }
        },
        label = "MasterDataNav"
    ) { screen ->
        when (screen) {
            "Barang" -> BarangScreen(onBack = { currentSubScreen = null })
            "Jenis" -> JenisScreen(onBack = { currentSubScreen = null })
            "Customer" -> CustomerScreen(onBack = { currentSubScreen = null })
            "Supplier" -> SupplierScreen(onBack = { currentSubScreen = null })
            "User" -> UserScreen(onBack = { currentSubScreen = null })
            "Hak Akses" -> HakAksesScreen(onBack = { currentSubScreen = null })
            "EDC" -> EDCScreen(onBack = { currentSubScreen = null })
            "Biaya" -> BiayaScreen(onBack = { currentSubScreen = null })
            "Perusahaan" -> {
                PerusahaanScreen(onBack = { currentSubScreen = null })
            }
            "Lokasi" -> LokasiScreen(onBack = { currentSubScreen = null })
            "CoA" -> CoAScreen(onBack = { currentSubScreen = null })
            "Connected Account" -> ConnectedAccountScreen(onBack = { currentSubScreen = null })
            "BOM" -> BOMScreen(onBack = { currentSubScreen = null })
            // The grid is rendered only in the null state. A title that matches no branch falls to
            // the empty else case and draws nothing.
            null -> MasterMenuGrid(sessionManager) { selectedTitle ->
                if (!CommonUiDimens.isWideScreen) {
                    // Every title the grid can currently produce has a push branch here, so on
                    // narrow screens navigation leaves this section. The else case only catches
                    // titles that have no full-screen binding.
                    when (selectedTitle) {
                        "Barang" -> navigator.push(BarangFullScreenBinding())
                        "Jenis" -> navigator.push(JenisFullScreenBinding())
                        "Customer" -> navigator.push(CustomerFullScreenBinding())
                        "Supplier" -> navigator.push(SupplierFullScreenBinding())
                        "User" -> navigator.push(UserFullScreenBinding())
                        "Hak Akses" -> navigator.push(HakAksesFullScreenBinding())
                        "EDC" -> navigator.push(EDCFullScreenBinding())
                        "Biaya" -> navigator.push(BiayaFullScreenBinding())
                        "Perusahaan" -> navigator.push(PerusahaanFullScreenBinding())
                        "Lokasi" -> navigator.push(LokasiFullScreenBinding())
                        "CoA" -> navigator.push(CoAFullScreenBinding())
                        "Connected Account" -> navigator.push(ConnectedAccountFullScreenBinding())
                        "BOM" -> navigator.push(BOMFullScreenBinding())
                        else -> currentSubScreen = selectedTitle
                    }
                } else {
                    // On wide screens no push happens; the title becomes the AnimatedContent
                    // target and the sub-screen is drawn inline in this section's area.
                    currentSubScreen = selectedTitle
                }
            }
            else -> {}
        }
    }
}

/**
 * Turns the session's current access rights into the list of visible cards and lays them out in an
 * adaptive grid. The only output is the tapped item's title passed to onNavigate.
 */
@Composable
private fun MasterMenuGrid(
    sessionManager: SessionManager,
    onNavigate: (String) -> Unit
) {
    // May be null, in which case every permission check below is false and only BOM can still
    // appear, through the company-type rule.
    val akses = sessionManager.currentHakAkses
    // Recomputed only when akses changes; a change in currentPerusahaan alone does not rebuild the
    // list. The permission keys passed to hasPermission are not always the card titles: User
    // checks "Users", Hak Akses checks "Akses" and Connected Account checks "ConnectedAccount".
    // BOM is shown when the company's tipeUsaha is "MANUFAKTUR" even without a BOM permission.
    // Cards without access are removed by the filter rather than shown disabled.
    val menuItems = remember(akses) {
        listOf(
            MasterMenuItem("Barang", "Kelola data produk/barang.", Res.drawable.ic_product, listOf("Inv", "Stok"), primary, akses != null && hasPermission(akses, "Barang")),
            MasterMenuItem("Jenis", "Kategori kelompok barang.", Res.drawable.ic_jenis, listOf("Kat"), successSoft, akses != null && hasPermission(akses, "Jenis")),
            MasterMenuItem("Customer", "Manajemen data pelanggan.", Res.drawable.ic_customer, listOf("Mbr"), neonAqua, akses != null && hasPermission(akses, "Customer")),
            MasterMenuItem("Supplier", "Manajemen data pemasok.", Res.drawable.ic_supplier, listOf("Log"), violet, akses != null && hasPermission(akses, "Supplier")),
            MasterMenuItem("User", "Pengaturan akun pengguna.", Res.drawable.ic_user, listOf("Acc"), errorSoft, akses != null && hasPermission(akses, "Users")),
            MasterMenuItem("Hak Akses", "Atur peran pengguna.", Res.drawable.ic_guard, listOf("Sec"), night700, akses != null && hasPermission(akses, "Akses")),
            MasterMenuItem("EDC", "Kelola mesin EDC.", Res.drawable.ic_credit_card, listOf("Pay", "Non-Tunai"), primary, akses != null && hasPermission(akses, "EDC")),
            MasterMenuItem("Biaya", "Pengaturan biaya tambahan.", Res.drawable.ic_money, listOf("Ops"), successSoft, akses != null && hasPermission(akses, "Biaya")),
            MasterMenuItem("Perusahaan", "Profil identitas.", Res.drawable.ic_shop, listOf("Id"), night800, akses != null && hasPermission(akses, "Perusahaan")),
            MasterMenuItem("Lokasi", "Cabang outlet.", Res.drawable.ic_branch, listOf("Out"), errorSoft, akses != null && hasPermission(akses, "Lokasi")),
            MasterMenuItem("CoA", "Daftar Akun", Res.drawable.ic_money, listOf("Acc", "Akun"), neonAqua, akses != null && hasPermission(akses, "CoA")),
            MasterMenuItem("Connected Account", "Akun Default Transaksi", Res.drawable.ic_money, listOf("Acc", "Link"), violet, akses != null && hasPermission(akses, "ConnectedAccount")),
            MasterMenuItem("BOM", "Bill of Materials.", Res.drawable.ic_folder, listOf("Prod"), night800, sessionManager.currentPerusahaan?.tipeUsaha == "MANUFAKTUR" || (akses != null && hasPermission(akses, "BOM")))
        ).filter { it.hasAccess }
    }

    // Minimum card width for the adaptive grid. Ignoring spacing, 500dp of width gives three 160dp
    // columns on a narrow screen, but only two 240dp columns on a wide one.
    val cellWidth = if (CommonUiDimens.isWideScreen) 240.dp else 160.dp
    
    // GridCells.Adaptive fits as many columns as the minimum width allows and stretches them to
    // share any leftover space. Column count therefore depends on the available width, not on the
    // number of items.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(cellWidth),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = CommonUiDimens.spacingXXs),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
    ) {
        // The list only holds permitted items, so the number of cells equals the number of menus
        // the user can open.
        items(
            items = menuItems
        ) { item ->
            val onClick = remember(item, onNavigate) { { onNavigate(item.title) } }
            // The per-item remember keeps the same click lambda while item and onNavigate are
            // unchanged, and the lambda passes the card's title string upward.
            MenuCard(
                title = item.title,
                description = item.description,
                icon = item.icon,
                tags = item.badges,
                accent = item.color,
                columns = 1,
                onClick = onClick
            )
        }
    }
}
