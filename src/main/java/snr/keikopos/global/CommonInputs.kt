/*
 * Compact inputs that share one 8 dp shape and tight padding: a single-line outlined text field,
 * an outlined button and a filled button with an optional icon. There is also a full-width primary
 * button that can show a spinner while a task runs. Each one only fixes styling and passes its
 * value, callbacks and enabled state straight to the Material 3 component.
 */
package snr.keikopos.global

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/**
 * One shape for the field and both compact buttons, so they line up when placed side by side.
 */
private val CompactShape = RoundedCornerShape(8.dp)
/**
 * Replaces the Material default button padding with 12 dp horizontal and 4 dp vertical, which
 * makes the compact buttons shorter.
 */
private val CompactPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)

/** Single-line outlined text field with a small text style. */
@Composable
fun CommonCompactOutlinedInput(
    value: String,
    onValueChange: (String) -> Unit,
    label: String? = null,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    readOnly: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
) {
    // A null label or placeholder passes null to the field, so no label or placeholder slot is
    // shown. singleLine is fixed, so callers cannot get a multi-line field from this function.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        readOnly = readOnly,
        textStyle = MaterialTheme.typography.bodyMedium,
        label = label?.let { { Text(it) } },
        placeholder = placeholder?.let { { Text(it) } },
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = true,
        shape = CompactShape,
    )
}

/**
 * Outlined counterpart of CommonCompactButton; enabled is passed through unchanged.
 */
@Composable
fun CommonCompactOutlinedButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = CompactShape,
        contentPadding = CompactPadding,
    ) {
        Text(text, style = MaterialTheme.typography.labelLarge)
    }
}

/**
 * This button takes no enabled flag, so it is always clickable. The default containerColor is read
 * from the theme at composition time.
 */
@Composable
fun CommonCompactButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    containerColor: Color = MaterialTheme.colorScheme.primary,
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = CompactShape,
        contentPadding = CompactPadding,
        colors = ButtonDefaults.buttonColors(containerColor = containerColor),
    ) {
        // With no icon, only the text is shown, with no leading gap.
        if (icon != null) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(6.dp))
        }
        Text(text, style = MaterialTheme.typography.labelLarge)
    }
}

/** Full-width main action; while [isBusy] it shows a spinner beside the text. */
@Composable
fun CommonPrimaryButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    isBusy: Boolean = false,
) {
    // isBusy and enabled are independent here: a busy button stays clickable unless the caller
    // also passes enabled = false.
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        shape = RoundedCornerShape(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (isBusy) {
                // Taking LocalContentColor makes the spinner match the button's text colour in
                // both the enabled and disabled states.
                CircularProgressIndicator(modifier = Modifier.size(18.dp), color = LocalContentColor.current, strokeWidth = 2.dp)
                Spacer(Modifier.width(8.dp))
            }
            Text(text, fontWeight = FontWeight.Bold)
        }
    }
}
