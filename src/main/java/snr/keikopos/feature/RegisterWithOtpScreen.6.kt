package snr.keikopos.feature

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import snr.keikopos.global.CommonCompactOutlinedInput

data class RegisterWithOtpScreen(
    private val onRegisterSuccess: () -> Unit,
    private val onLoginClick: () -> Unit
) : Screen {

    private fun onPerusahaanNamaChange(perusahaanNama: MutableState<String>, it: String) { setPerusahaanNama(perusahaanNama, it) }
    private fun onPerusahaanSloganChange(perusahaanSlogan: MutableState<String>, it: String) { setPerusahaanSlogan(perusahaanSlogan, it) }
    private fun onPerusahaanAlamatChange(perusahaanAlamat: MutableState<String>, it: String) { setPerusahaanAlamat(perusahaanAlamat, it) }
    private fun onPerusahaanTlpChange(perusahaanTlp: MutableState<String>, it: String) { setPerusahaanTlp(perusahaanTlp, it) }

    /**
     * Ignores the passed value and flips the current expanded state, so every call opens a closed
     * menu or closes an open one.
     */
    private fun onTipeExpChange(tipeExp: MutableState<Boolean>, it: Boolean) { setTipeExpanded(tipeExp, !isTipeExpanded(tipeExp)) }

    // The tipe usaha field is read-only, so typed input is ignored.
    private fun ignoreTipeInput(it: String) { }

    @Composable
    private fun TipeTrailingIcon(tipeExp: MutableState<Boolean>) {
        ExposedDropdownMenuDefaults.TrailingIcon(expanded = isTipeExpanded(tipeExp))
    }

    @Composable
    private fun ItemLabel(label: String) { Text(label) }

    private fun onTipeOptionSelected(value: String, perusahaanTipeUsaha: MutableState<String>, tipeExp: MutableState<Boolean>) {
        // Stores the option value, then closes the menu.
        setPerusahaanTipeUsaha(perusahaanTipeUsaha, value); setTipeExpanded(tipeExp, false)
    }

    @Composable
    private fun ColumnScope.TipeMenuItems(tipeOpts: List<String>, tipeLbls: List<String>, perusahaanTipeUsaha: MutableState<String>, tipeExp: MutableState<Boolean>) {
        // zip stops at the shorter list, so an option without a matching label gets no menu item.
        tipeOpts.zip(tipeLbls).forEach { (value, label) ->
            val onClick = remember(value) { { onTipeOptionSelected(value, perusahaanTipeUsaha, tipeExp) } }
            DropdownMenuItem(text = { ItemLabel(label) }, onClick = onClick)
        }
    }

    /**
     * The state holds the option value, never the label. An unmatched value only changes what is
     * shown; the stored value itself is left as is.
     */
    @Composable
    private fun ExposedDropdownMenuBoxScope.TipeDropdown(tipeOpts: List<String>, tipeLbls: List<String>, perusahaanTipeUsaha: MutableState<String>, tipeExp: MutableState<Boolean>) {
        // Show the label of the stored option, or the default label when nothing matches.
        val selectedLabel = tipeOpts.zip(tipeLbls).find { it.first == getPerusahaanTipeUsaha(perusahaanTipeUsaha) }?.second ?: "Ritel / Umum"
        CommonCompactOutlinedInput(
            value = selectedLabel,
            onValueChange = remember { { it: String -> ignoreTipeInput(it) } },
            label = "Tipe Usaha",
            modifier = Modifier.fillMaxWidth().menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, enabled = true),
            readOnly = true,
            trailingIcon = { TipeTrailingIcon(tipeExp) }
        )
        // Dismissing only closes the menu and keeps the current selection.
        ExposedDropdownMenu(expanded = isTipeExpanded(tipeExp), onDismissRequest = remember { { setTipeExpanded(tipeExp, false) } }) {
            TipeMenuItems(tipeOpts, tipeLbls, perusahaanTipeUsaha, tipeExp)
        }
    }

    private fun onIsPKPChange(isPKP: MutableState<Boolean>, it: Boolean) { setIsPKP(isPKP, it) }
}
