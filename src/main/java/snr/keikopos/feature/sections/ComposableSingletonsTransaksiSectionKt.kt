package snr.keikopos.feature.sections

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBackIos
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Holds one lambda instance that every caller shares.
 */
object `ComposableSingletons$TransaksiSectionKt` {
  // Back-navigation icon shown in the Transaksi section
  internal val `lambda$_1658232307` : @Composable () -> Unit = composableLambdaInstance(
          -1658232307
  , false
  ) @Composable {
    // AutoMirrored flips the arrow in right-to-left layouts; screen readers announce the
    // description text.
    Icon(imageVector = Icons.AutoMirrored.Outlined.`ArrowBackIos`, contentDescription = "Kembali", tint = MaterialTheme.`colorScheme`.`primary`)
  } as @Composable () -> Unit

}
