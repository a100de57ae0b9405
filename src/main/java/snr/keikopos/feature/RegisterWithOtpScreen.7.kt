package snr.keikopos.feature

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.screen.Screen
import snr.keikopos.global.CommonCompactOutlinedInput

class RegisterWithOtpScreen : Screen {

    /**
     * ExposedDropdownMenuBox is experimental in Material3, hence the opt-in. All field values are
     * owned by the caller's states, so entered data outlives this composable.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun CompanyFields(
        perusahaanNamaState: MutableState<String>,
        perusahaanSloganState: MutableState<String>,
        perusahaanAlamatState: MutableState<String>,
        perusahaanTlpState: MutableState<String>,
        perusahaanTipeUsahaState: MutableState<String>,
        isPKPState: MutableState<Boolean>,
        modifier: Modifier
    ) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text("Informasi Perusahaan", fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))

            CommonCompactOutlinedInput(
                value = getPerusahaanNama(perusahaanNamaState),
                onValueChange = { setPerusahaanNama(perusahaanNamaState, it) },
                label = "Nama Toko/Perusahaan",
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(8.dp))

            CommonCompactOutlinedInput(
                value = getPerusahaanSlogan(perusahaanSloganState),
                onValueChange = { setPerusahaanSlogan(perusahaanSloganState, it) },
                label = "Slogan",
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(8.dp))

            CommonCompactOutlinedInput(
                value = getPerusahaanAlamat(perusahaanAlamatState),
                onValueChange = { setPerusahaanAlamat(perusahaanAlamatState, it) },
                label = "Alamat",
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(8.dp))

            CommonCompactOutlinedInput(
                value = getPerusahaanTlp(perusahaanTlpState),
                onValueChange = { setPerusahaanTlp(perusahaanTlpState, it) },
                label = "Telepon",
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(8.dp))

            // Open/closed state of the type menu is kept locally rather than hoisted, so it resets
            // to closed whenever this section leaves composition.
            val tipeExpState = remember { mutableStateOf(false) }
            // Business type keys and their display labels, matched by index
            val tipeOpts = listOf("RETAIL", "MANUFAKTUR", "APOTEK", "BENGKEL", "ELEKTRONIK")
            // When adding a business type, insert its key and label at the same index in both
            // lists, or the menu shows one type's label for another's key.
            val tipeLbls = listOf("Ritel / Umum", "Manufaktur", "Apotek", "Bengkel", "Elektronik/HP")

            ExposedDropdownMenuBox(
                expanded = isTipeExpanded(tipeExpState),
                onExpandedChange = { setTipeExpanded(tipeExpState, it) },
                modifier = Modifier.fillMaxWidth()
            ) {
                // `this` is the ExposedDropdownMenuBoxScope, passed on so the helper can build the
                // anchor and menu inside the box.
                tipeDropdownItems(tipeOpts, tipeLbls, perusahaanTipeUsahaState, tipeExpState, this)
            }

            Spacer(Modifier.height(8.dp))

            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Checkbox(
                    checked = isPKP(isPKPState),
                    onCheckedChange = { setPKP(isPKPState, it) }
                )
                // The 11% is label text only. The checkbox just toggles isPKPState, and no tax is
                // computed here.
                Text("PKP (PPN 11%)", fontSize = 12.sp)
            }
        }
    }
}
