/*
 * Provides a reusable composable lambda that draws the auto-mirrored outlined back arrow, which
 * flips in right-to-left layouts and is tinted with the current theme's primary color.
 */
package snr.keikopos.feature.sections

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBackIos
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Singleton holder whose icon is internal, so only code in the same module can use it.
 */
object TransaksiSectionIcons {
  // Back-navigation icon shown in the Transaksi section
  internal val backIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Outlined.ArrowBackIos, contentDescription = "Kembali", tint = MaterialTheme.colorScheme.primary)
  }

}
