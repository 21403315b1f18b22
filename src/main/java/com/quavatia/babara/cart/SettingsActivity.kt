/*
 * Runs the settings screen: it picks the app theme, imports or shares the `CartBabara.db`
 * database, and shows the version and store links. `initViews` wires everything up, and
 * `setupButtons` registers the launcher that `openDocumentPicker` later uses. A picked file is
 * copied to a temporary path on the IO dispatcher, checked, and renamed over the live database
 * file. Back on the main thread, the outcome is shown in a dialog, and success is also returned to
 * the caller as a result. Sharing copies the database into `cacheDir` and opens a chooser.
 */
package com.quavatia.babara.cart

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import app.cart.CartSqliteHelper
import database.DatabaseImportPaths
import app.dialog.AlertDialogs
import app.ui.AppUtils
import app.ui.BaseEdgeToEdgeActivity
import app.ui.ThemeManager
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsActivity : BaseEdgeToEdgeActivity(), RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Stays null until `setupButtons` runs, and `openDocumentPicker` silently does nothing while
     * it is null.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    override fun initViews() {
        setupToolbar()
        setupThemeRadio()
        setupButtons()
        setupLinks()
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar)?.apply {
            setTitle(R.string.title_settings)
            setSupportActionBar(this)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<TextView>(R.id.toolbar_title)?.text = getString(R.string.app_name)
    }

    private fun setupThemeRadio() {
        // Android 10 미만에서는 "자동" 버튼의 텍스트 변경
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            findViewById<RadioButton>(R.id.radio_auto)?.setText(R.string.mode_light)
        }
        // The saved theme is checked before the listener is attached, so the initial `check` does
        // not re-apply the theme through `onCheckedChanged`.
        findViewById<RadioGroup>(R.id.radio_group_theme)?.apply {
            check(getThemeRadioId())
            setOnCheckedChangeListener(this@SettingsActivity)
        }
    }

    // 저장된 테마 정보를 읽어 해당하는 라디오 버튼 ID 반환 (0: 자동, 1: 라이트, 2: 다크)
    private fun getThemeRadioId() = when (ThemeManager.instance.getSavedTheme(this)) {
        1 -> R.id.radio_light
        2 -> R.id.radio_dark
        else -> R.id.radio_auto
    }

    /**
     * The codes 0, 1 and 2 match the mapping read back in `getThemeRadioId`; any other id is
     * ignored.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // 선택 즉시 테마 적용
        when (checkedId) {
            R.id.radio_auto -> ThemeManager.instance.setTheme(this, 0)
            R.id.radio_light -> ThemeManager.instance.setTheme(this, 1)
            R.id.radio_dark -> ThemeManager.instance.setTheme(this, 2)
        }
    }

    private fun setupButtons() {
        findViewById<View>(R.id.btn_import_db).setOnClickListener(this)
        findViewById<View>(R.id.btn_share_db).setOnClickListener(this)

        // `registerForActivityResult` is only allowed before the activity is started, so this
        // registration must stay in setup code that runs that early.
        resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A cancelled picker, or a result with no URI, leaves the database untouched and
                // shows no dialog.
                result.data?.data?.let { importDatabase(it) }
            }
        }
    }

    private fun openDocumentPicker() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            // Any file type can be picked here; whether it is a usable database is decided later
            // by `paths.isValid`.
            type = "*/*"
        }
        resultLauncher?.launch(intent)
    }

    private fun importDatabase(uri: Uri) {
        // File work runs on the IO dispatcher, and only the final dialog and result switch to the
        // main thread.
        CoroutineScope(Dispatchers.IO).launch {
            var isSuccess = false

            // The labelled block lets each failed step jump straight to the result dialog with
            // `isSuccess` still false.
            run importBlock@{
                val paths = DatabaseImportPaths(this@SettingsActivity)
                // Both a thrown exception and a null path end the import as a failure.
                val tempPath = try {
                    paths.tempPath(this@SettingsActivity)
                } catch (_: Exception) {
                    null
                } ?: return@importBlock
                val tempFile = File(tempPath)

                // If `openInputStream` returns null, `use` is skipped but `copied` is still true,
                // which leaves the decision to `isValid` on whatever is at `tempPath`.
                val copied = try {
                    val inputStream = contentResolver.openInputStream(uri)
                    inputStream?.use { ins ->
                        FileOutputStream(tempFile).use { outs ->
                            val buffer = ByteArray(1024)
                            while (true) {
                                val read = ins.read(buffer, 0, 1024)
                                // `read` returns -1 at end of stream, so a non-positive count ends
                                // the 1024-byte chunk loop.
                                if (read <= 0) break
                                outs.write(buffer, 0, read)
                            }
                        }
                    }
                    true
                } catch (_: Exception) {
                    false
                }
                if (!copied) return@importBlock

                try {
                    isSuccess = paths.isValid(tempPath)

                    if (isSuccess) {
                        val dbPathName = CartSqliteHelper.companion.getDatabasePathName(this@SettingsActivity, "CartBabara.db")
                        if (!dbPathName.isNullOrEmpty()) {
                            val dbFile = File(dbPathName)
                            // The existing file is removed first so that `renameTo` can move the
                            // temporary file into its place; the rename's boolean becomes the
                            // import result.
                            if (dbFile.exists()) {
                                dbFile.delete()
                            }
                            isSuccess = tempFile.renameTo(dbFile)
                        } else {
                            isSuccess = false
                        }
                    }

                    // After a successful rename nothing remains at `tempPath`, so this delete only
                    // clears leftovers from a failed check or rename.
                    tempFile.delete()
                } catch (_: Exception) {
                    isSuccess = false
                }
            }

            withContext(Dispatchers.Main) {
                if (isSuccess) {
                    AlertDialogs.instance.showAlert(
                        this@SettingsActivity,
                        R.string.menu_import_db,
                        R.string.db_import_success
                    )
                    // `EXTRA_IMPORT_DB` set to true, together with `RESULT_OK`, tells the calling
                    // screen that the database was replaced.
                    val intent = Intent().apply {
                        putExtra("EXTRA_IMPORT_DB", true)
                    }
                    setResult(Activity.RESULT_OK, intent)
                } else {
                    AlertDialogs.instance.showAlert(
                        this@SettingsActivity,
                        R.string.menu_import_db,
                        R.string.db_import_failed
                    )
                }
            }
        }
    }

    private fun shareDatabase() {
        CoroutineScope(Dispatchers.IO).launch {
            val dbFile = CartSqliteHelper.companion.getDatabaseFile(this@SettingsActivity, "CartBabara.db")
            if (dbFile != null) {
                // A fixed name in `cacheDir` means each share overwrites the previous export.
                val exportFilePath = File(cacheDir, "CartBabara.db")
                // A failed copy, such as on a full disk, ends the share without a chooser.
                try {
                    dbFile.copyTo(exportFilePath, overwrite = true)
                } catch (_: Exception) {
                    return@launch
                }

                val fileUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(
                        this@SettingsActivity,
                        "com.quavatia.babara.cart.provider",
                        exportFilePath
                    )
                } else {
                    Uri.fromFile(exportFilePath)
                }

                withContext(Dispatchers.Main) {
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        putExtra(Intent.EXTRA_STREAM, fileUri)
                        type = "application/octet-stream"
                    }
                    // The chooser title is the exported file's name.
                    startActivity(Intent.createChooser(shareIntent, exportFilePath.name))
                }
            }
        }
    }

    private fun setupLinks() {
        findViewById<TextView>(R.id.txt_version)?.text = getVersionName()

        findViewById<View>(R.id.btn_other_apps).setOnClickListener(this)
        findViewById<View>(R.id.btn_developer_page).setOnClickListener(this)
    }

    /**
     * Returns an empty string when the lookup throws or `versionName` is null. On Tiramisu and
     * later, the `PackageInfoFlags` overload replaces the deprecated int-flag call.
     */
    private fun getVersionName(): String {
        return try {
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(packageName, 0)
            }
            packageInfo?.versionName ?: ""
        } catch (_: Exception) {
            ""
        }
    }

    private fun openDeveloperPage() {
        try {
            // The `market` scheme opens the store app directly, and if no app handles it, the
            // `ActivityNotFoundException` path falls back to the web page.
            val uri = "market://dev?id=1234567890123456789".toUri()
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (_: ActivityNotFoundException) {
            val webUri = "https://play.google.com/store/apps/dev?id=1234567890123456789".toUri()
            startActivity(Intent(Intent.ACTION_VIEW, webUri).apply {
                // `FLAG_ACTIVITY_NEW_TASK` opens the web page in its own task rather than this
                // one.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }

    /**
     * A single listener serves the four buttons, dispatching on the clicked view's id.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_import_db -> openDocumentPicker()
            R.id.btn_share_db -> shareDatabase()
            R.id.btn_other_apps -> AppUtils.instance.openStoreListing(this, packageName)
            R.id.btn_developer_page -> openDeveloperPage()
        }
    }

    /**
     * Finishes the screen and returns true to mark the up navigation as handled.
     */
    override fun onSupportNavigateUp() = true.also { finish() }

    override fun getLayoutResId(): Int = R.layout.activity_settings

    override fun getBottomViewId(): Int? = R.id.bottom_parent

    override fun getTopViewId(): Int? = R.id.top_parent

    companion object
}
