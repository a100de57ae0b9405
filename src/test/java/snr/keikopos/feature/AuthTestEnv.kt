/*
 * Prepares what the screen tests share. The lazy service starts once per JVM, and the keikopos.db
 * path is set before it starts. AppUnderTest wraps a screen in the same theme, providers and
 * Navigator as the app. typeInto and waitForText work on any ComposeUiTest. Each test calls start
 * first, which points keikopos.api at that service and clears the session.
 */
package snr.keikopos.feature

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.global.AppState
import snr.keikopos.stub.AccountServiceStub
import java.io.File

/** The stand-in service on a free port and a database file of the tests, set before first use. */
object AuthTestEnv {
    val stub: AccountServiceStub by lazy {
        // The path is set only when no other test class has chosen one yet, so every class in the
        // run uses one database file.
        if (System.getProperty("keikopos.db") == null) {
            System.setProperty("keikopos.db", File.createTempFile("keikopos-test", ".db").apply { deleteOnExit() }.path)
        }
        // createTempFile only supplies a unique name. The file is deleted at once, so the service
        // gets a path with no file behind it, and deleteOnExit removes whatever is written there
        // when the JVM exits.
        val data = File.createTempFile("keikopos-stub", ".json").apply { delete(); deleteOnExit() }
        AccountServiceStub.start(0, data)
    }

    // Called before each test: other tests in the same run may point keikopos.api elsewhere.
    fun start(): AccountServiceStub {
        System.setProperty("keikopos.api", "http://127.0.0.1:${stub.port}")
        // This drops any login left by an earlier test, so each test begins logged out.
        SessionManager.getInstance().logout()
        return stub
    }
}

/** The screen inside the same providers and Navigator that main() sets up. */
@Composable
fun AppUnderTest(screen: Screen) {
    MaterialTheme {
        CompositionLocalProvider(
            LocalRepositorySwitcher provides RepositoryHelper.switcher,
            LocalSessionManager provides SessionManager.getInstance()
        ) {
            BoxWithConstraints {
                // The wide layout flag is set from the width actually available: 840 dp or more
                // counts as wide.
                AppState.wideScreen.value = maxWidth >= 840.dp
                Navigator(screen)
            }
        }
    }
}

@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.typeInto(label: String, text: String) {
    // The node must both accept text and show the label, which picks the field labelled with it.
    // Replacement clears any earlier content before the new text goes in.
    onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)
}

@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.waitForText(text: String, substring: Boolean = false) {
    // Polls the semantics tree for up to 15 seconds. By default the text must match exactly;
    // substring = true accepts a node that merely contains it.
    waitUntil(timeoutMillis = 15_000) { onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }
}
