/*
 * Hosts a cutout screen. The activity copies its launch intent extras into fields and a
 * BackgroundData, attaches or reuses an AiCutoutDialogFragment, and forwards that fragment's
 * callbacks to a CutoutResultHandler taken from CutoutManager's launcher. onCreate reads the
 * extras first because the fragment's argument bundle and the display choice (dialog or embedded)
 * both use the fields they fill. A cancel finishes the activity; the other results are only passed
 * on and do not finish it here.
 */
package com.fenvaro.aicutoutlib

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.net.toUri

import background.BackgroundData
import callback.CutoutManager
import callback.CutoutResultHandler
import ui.StatusBarUtils

import com.fenvaro.cutout.model.CutoutParameter

class AiCutoutLibraryActivity : AppCompatActivity() {
    private var fromUri = false
    private var imageUri: Uri? = null
    private var imagePath: String = ""
    /**
     * readIntentExtras overwrites this, and a missing SaveType extra gives 0 there, not this
     * initial 3; the fragment bundle is given 3 whatever this holds.
     */
    private var saveType = 3


    private var shopFileName: String? = null
    private var backgroundTitle: String? = null
    private var stencilBackgroundPosition = 0
    /**
     * Used only as the fallback when key_background_radio is absent from the intent.
     */
    private var backgroundRadio = 0.5625f
    private var showBackgroundFragment = true
    private var defaultSetBackground = false
    private var hideBackgroundEdge = false
    private lateinit var backgroundData: BackgroundData
    private var immediatelyBackground = false
    private var fromBackground = false
    private lateinit var cutoutContainer: FrameLayout
    private var resultHandler: CutoutResultHandler? = null
    private var styleMode = false
    private var defaultBackgroundWhite = false
    private var dismissCutout = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cutout_activity)
        readIntentExtras()
        initCutoutContainer()
        initCutoutHandler()
    }

    private fun readIntentExtras() {
        fromUri = intent.getBooleanExtra("isUri", false)
        saveType = intent.getIntExtra("SaveType", 0)
        val uri = intent.getStringExtra("imageUri")
        // TextUtils.isEmpty is true for both null and "", so in either case imageUri stays null.
        if (!TextUtils.isEmpty(uri)) {
            imageUri = uri?.toUri()
        }
        // If the extra is absent, toString on the null String? gives the literal text "null", so
        // imagePath is never empty just because the extra is missing.
        imagePath = (intent.getStringExtra("imagePath") as String?).toString()
        immediatelyBackground = intent.getBooleanExtra("isImmediatelyBackground", false)
        fromBackground = intent.getBooleanExtra("isFromBackground", false)
        // Extras read with the field itself as default keep the initializer value when the key is
        // missing, e.g. hideBackgroundEdge stays false.
        hideBackgroundEdge =
            intent.getBooleanExtra("key_background_hide_edge", hideBackgroundEdge)
        shopFileName = intent.getStringExtra("key_shop_fileName")
        backgroundTitle = intent.getStringExtra("key_background_title")
        stencilBackgroundPosition =
            intent.getIntExtra("key_stencil_background_position", 0)
        backgroundRadio = intent.getFloatExtra("key_background_radio", backgroundRadio)
        showBackgroundFragment =
            intent.getBooleanExtra("key_is_show_background_fragment", showBackgroundFragment)
        defaultSetBackground =
            intent.getBooleanExtra("key_background_default_set_background", defaultSetBackground)
        styleMode = intent.getBooleanExtra("key_style", false)
        dismissCutout = intent.getBooleanExtra("key_dismiss_cutout", dismissCutout)
        defaultBackgroundWhite =
            intent.getBooleanExtra("key_default_background_white", defaultBackgroundWhite)
        // In style mode the status and navigation bars both get the black toolbar colour.
        if (styleMode) {
            val toolbarBlackColor = ContextCompat.getColor(this, R.color.cutout_toolbar_black)
            StatusBarUtils.setStatusAndNavigationBarColor(this, toolbarBlackColor, toolbarBlackColor)
        }
        // Built once, after every extra above is read, from the values held at this moment. It is
        // later passed to onCutoutWithBackground and onCutoutBitmaps.
        backgroundData = BackgroundData(
            shopFileName,
            backgroundTitle,
            stencilBackgroundPosition,
            backgroundRadio,
            showBackgroundFragment,
            defaultSetBackground,
            hideBackgroundEdge,
            immediatelyBackground,
            fromBackground
        )
    }

    /**
     * With no launcher, resultHandler stays null, so every callback skips forwarding; onCancel
     * still finishes the activity.
     */
    private fun initCutoutHandler() {
        val launcher = CutoutManager.getLauncher()
        if (launcher != null) {
            resultHandler = launcher.getResultHandler()
        }
        showCutoutFragment(imageUri, imagePath, fromUri)
    }

    private fun initCutoutContainer() {
        // The !! makes a layout without fl_ai_cutout fail here at startup instead of later in the
        // fragment transaction.
        cutoutContainer = findViewById<FrameLayout>(R.id.fl_ai_cutout)!!
    }

    private fun showCutoutFragment(mUri: Uri?, mPath: String?, isUri: Boolean) {
        // The dialog tag is looked up first, then the container id, which the embedded style-mode
        // fragment occupies. The safe cast yields null for any other fragment type, and a new
        // fragment is then made.
        val restored = (supportFragmentManager.findFragmentByTag("AiCutout2DialogFragment")
            ?: supportFragmentManager.findFragmentById(R.id.fl_ai_cutout)) as? AiCutoutDialogFragment
        val cutoutFragment = restored ?: AiCutoutDialogFragment()
        val bundle = Bundle()
        bundle.putInt("SaveType", 3)
        bundle.putBoolean("isUri", isUri)
        bundle.putBoolean("key_style", styleMode)
        // Only one of imageUri or imagePath goes into the bundle. With isUri true and a null Uri,
        // toString stores the text "null".
        if (isUri) {
            bundle.putString("imageUri", mUri.toString())
        } else {
            bundle.putString("imagePath", mPath)
        }
        bundle.putBoolean("isImmediatelyBackground", immediatelyBackground)
        bundle.putBoolean("key_default_background_white", defaultBackgroundWhite)
        bundle.putBoolean("key_dismiss_cutout", dismissCutout)
        // A restored fragment keeps the arguments it was saved with, so this bundle is used only
        // for a newly created fragment.
        if (restored == null) {
            cutoutFragment.arguments = bundle
        }
        // Style mode embeds the fragment in the layout; otherwise it is shown as a dialog
        if (restored != null) {
            // A fragment restored after recreation is kept; only its callback is set again below.
        } else if (!styleMode) {
            cutoutFragment.show(supportFragmentManager, "AiCutout2DialogFragment")
        } else {
            val manager = supportFragmentManager
            val transaction = manager.beginTransaction()
            transaction.replace(R.id.fl_ai_cutout, cutoutFragment)
            transaction.commit()
        }
        // Set on every call, including for a restored fragment, so results always reach this
        // activity instance's callback.
        cutoutFragment.setCutoutCallback(object : AiCutoutDialogFragment.CutoutCallback {
            override fun onCutoutDone(
                previewBitmap: Bitmap?,
                dirPath: String?,
                parameter: CutoutParameter?
            ) {
                if (resultHandler != null) {
                    // defaultSetBackground picks the handler call: with it, backgroundData is
                    // passed along; without it, onCutoutResult gets only the bitmap, directory and
                    // parameter.
                    if (defaultSetBackground) {
                        resultHandler!!.onCutoutWithBackground(
                            this@AiCutoutLibraryActivity,
                            previewBitmap,
                            dirPath,
                            parameter,
                            backgroundData
                        )
                    } else {
                        resultHandler!!.onCutoutResult(
                            this@AiCutoutLibraryActivity,
                            previewBitmap,
                            dirPath,
                            parameter
                        )
                    }
                }

            }

            override fun onCancel() {
                if (resultHandler != null) {
                    resultHandler!!.onCutoutCancel()
                }

                // Runs even when resultHandler is null, so cancelling always closes the activity.
                finish()
            }

            // Origin results are received but not passed on to the handler.
            override fun onOriginResult(
                originBitmap: Bitmap?,
                touchOriginPath: String?, cutoutParameter: CutoutParameter?
            ) {

            }

            override fun onCutoutBitmaps(
                originBitmap: Bitmap?,
                cutoutBitmap: Bitmap?,
                cutoutParameter: CutoutParameter?
            ) {

                if (resultHandler != null) {
                    // mPath is the path given to showCutoutFragment. It is sent even when the
                    // image came from a Uri, in which case it holds whatever imagePath was read
                    // from the intent.
                    resultHandler!!.onCutoutBitmaps(
                        this@AiCutoutLibraryActivity,
                        originBitmap,
                        cutoutBitmap,
                        mPath,
                        cutoutParameter,
                        backgroundData
                    )
                }

            }

            override fun onCutoutSaved(
                previewBitmap: Bitmap?,
                dirPath: String?,
                parameter: CutoutParameter?
            ) {
                // Same routing as onCutoutDone: the defaultSetBackground flag decides whether the
                // saved result goes out with backgroundData or without it.
                if (resultHandler != null) {
                    if (defaultSetBackground) {
                        resultHandler!!.onCutoutWithBackground(
                            this@AiCutoutLibraryActivity,
                            previewBitmap,
                            dirPath,
                            parameter,
                            backgroundData
                        )
                    } else {
                        resultHandler!!.onCutoutResult(
                            this@AiCutoutLibraryActivity,
                            previewBitmap,
                            dirPath,
                            parameter
                        )
                    }
                }

            }
        })
    }

}
