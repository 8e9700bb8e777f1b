/*
 * Shows a sticker-shop detail screen by hosting a ShopFragment configured from the launch extras.
 * onCreate reads the extras, derives a group name and a background type from the editor and style
 * types, and styles the window. It then adds the fragment with all of those values in its
 * arguments, unless a restored one already sits in the container. The editor helper fetched at the
 * end gates onActivityResult, which either hands the fragment's local path back to the caller or
 * opens a picker with the returned URIs.
 */
package com.fenvaro.lib.photos.stickershop.activity

import editor.EditorHelper
import picker.PickerBuilder
import manager.EditorManager
import v4.ShopFragment
import compat.LayoutParamsHelper
import config.AppConfig
import util.StatusBarUtil
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.fenvaro.lib.photos.stickershop.R

class ShopDetailActivity : AppCompatActivity(), View.OnClickListener {

    var groupName: String? = null
    lateinit var rootLayout: LinearLayout
    lateinit var fragmentContainer: FrameLayout
    var shopFragment: ShopFragment? = null
    /**
     * Stays null unless EditorManager.instance() returns a manager in onCreate; while it is null,
     * onActivityResult ignores every result.
     */
    var editorHelper: EditorHelper? = null
    var editorType: String? = "free"
    var styleType: String? = "default"
    var imageSize = 0
    var selectPosition = 0
    /**
     * Copied from the "shop_request_code" extra, -1 when absent; onActivityResult only acts on
     * results whose request code equals this value.
     */
    var requestCode = -1
    // 0 for the white style, 1 for the default style
    var backgroundType = 0
    /**
     * True makes onCreate hand bar styling to StatusBarUtil instead of fitting system windows and
     * running applyWindowStyle.
     */
    var immersiveStatusBar = false
    var fileName: String? = null
    /**
     * When true, a result goes straight back to the caller instead of opening a picker, and the
     * style type from the intent is kept.
     */
    var fromEditor = false

    /**
     * Styles the bars from backgroundType: 0 adds the light status and navigation bar flags so bar
     * icons draw dark over the white colours, while 1 keeps the current visibility flags and uses
     * the dark colours. Fullscreen and translucent navigation are cleared first so both bars show
     * and take the colours set below.
     */
    fun applyWindowStyle() {
        val window = window
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

        val decor = getWindow().decorView
        val flags: Int
        flags = if (backgroundType == 0) {
            decor.getSystemUiVisibility() or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                    View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        } else {
            decor.getSystemUiVisibility()
        }

        // The layout flags let content extend behind both bars; onCreate sets fitsSystemWindows on
        // the root before calling this, so the root is padded clear of them.
        decor.systemUiVisibility =
            flags or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

        // The window must draw the bar backgrounds itself for the navigation and status bar
        // colours set next to show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.navigationBarColor =
            getColor(
                if (backgroundType == 0) R.color.shop_detail_navigation_white
                else R.color.shop_detail_navigation_dark
            )
        window.statusBarColor =
            getColor(
                if (backgroundType == 0) R.color.shop_detail_status_white
                else R.color.shop_detail_status_dark
            )

        // Cutout modes exist only from API 28; short-edges lets the window extend into a cutout on
        // the short edges, and the attributes are assigned back so the change takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val params = window.attributes
            LayoutParamsHelper.setLayoutInDisplayCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
            getWindow().attributes = params
        }
    }

    /**
     * Acts only on a successful result with data, a fetched editor helper, a matching request code
     * and an existing fragment; anything else does nothing beyond super.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && data != null) {
            if (editorHelper != null && requestCode == this.requestCode) {
                if (shopFragment != null) {
                    if (fromEditor) {
                        // Returns the path the fragment holds under "key_local_path" and closes
                        // this screen.
                        val intent = Intent()
                        intent.putExtra("key_local_path", shopFragment!!.localPath)
                        setResult(RESULT_OK, intent)
                        finish()
                    } else {
                        val position = selectPosition
                        val currentEditorType: String? = editorType
                        // The picker gets the "default" style here whatever styleType holds.
                        val currentStyleType: String = "default"
                        val selectPath = shopFragment!!.localPath

                        // Starts empty and is filled only when the result carries a non-null
                        // "key-select-uris" list, so otherwise the picker gets no URIs.
                        val list: ArrayList<Parcelable> = ArrayList<Parcelable>()
                        if (data.hasExtra("key-select-uris")) {
                            val uris: ArrayList<Parcelable>? =
                                data.getParcelableArrayListExtra("key-select-uris")
                            if (uris != null) {
                                list.addAll(uris)
                            }
                        }
                        // Launches the picker with the saved position and the fragment's path,
                        // request type 17, no crop and finishAfter set.
                        val builder = PickerBuilder(this)
                        builder.uris = list
                        builder.editorType = currentEditorType
                        builder.styleType = currentStyleType
                        builder.requestType = 17
                        builder.crop = false
                        builder.selectPosition = position
                        builder.selectPath = selectPath
                        builder.fromName = "photoEditor"
                        builder.showTips = true
                        builder.finishAfter = true
                        builder.build().start()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pf_activity_shop_detail)
        val intent = getIntent()
        intent.getStringExtra("shop_image_path")
        editorType = intent.getStringExtra("shop_editor_type")
        styleType = intent.getStringExtra("shop_style_type")
        // Size defaults to 2 and feeds both groupName and the fragment arguments.
        imageSize = intent.getIntExtra("shop_image_size", 2)
        selectPosition = intent.getIntExtra("shop_select_position", 0)
        fileName = intent.getStringExtra("shop_file_name")
        requestCode = intent.getIntExtra("shop_request_code", -1)
        immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar", false)
        fromEditor = intent.getBooleanExtra("key_is_from_editor", fromEditor)

        // The group name joins a collage prefix with the size: "poster" with size 2 gives
        // "posterCollage2", and any editor type other than poster or splicing gives an empty name.
        if ("poster" == editorType) {
            this.groupName = "posterCollage" + imageSize
        } else if ("splicing" == editorType) {
            this.groupName = "splicingCollage" + imageSize
        } else {
            this.groupName = ""
        }
        // Outside the editor the style from the intent is replaced by the editor's AppConfig.styleType, so the intent value
        // only counts when fromEditor is true.
        if (!fromEditor) {
            // Only the two known styles change backgroundType here; the branch below sets it again
            // for those same styles.
            styleType = AppConfig.styleType
            if ("white" == styleType) {
                backgroundType = 0
            } else if ("default" == styleType) {
                backgroundType = 1
            }
        }
        fragmentContainer = findViewById<FrameLayout>(R.id.fragment_container)!!
        rootLayout = findViewById<LinearLayout>(R.id.shop_root_layout)!!
        // A style other than "default" or "white", including null, leaves backgroundType at its
        // current value, sets no background colour and skips window styling.
        if ("default" == styleType) {
            backgroundType = 1
            rootLayout.setBackgroundColor(resources.getColor(R.color.shop_detail_background_dark))
            // Immersive mode passes the background colour to StatusBarUtil; otherwise the root
            // fits system windows and applyWindowStyle paints the bars.
            if (immersiveStatusBar) {
                StatusBarUtil.setImmersiveStatusBar(this, R.color.shop_detail_background_dark)
            } else {
                rootLayout.setFitsSystemWindows(true)
                applyWindowStyle()
            }
        } else if ("white" == styleType) {
            backgroundType = 0
            rootLayout.setBackgroundColor(resources.getColor(R.color.shop_detail_background_white))
            if (immersiveStatusBar) {
                StatusBarUtil.setImmersiveStatusBar(this, R.color.shop_detail_background_white)
            } else {
                rootLayout.setFitsSystemWindows(true)
                applyWindowStyle()
            }
        }

        val manager: FragmentManager = getSupportFragmentManager()
        val transaction = manager.beginTransaction()
        // The arguments mirror the launch extras plus the derived groupName and backgroundType.
        val bundle = Bundle()
        bundle.putInt("key-background-type", backgroundType)
        bundle.putString("groupName", groupName)
        bundle.putString("shop_style_type", styleType)
        bundle.putInt("shop_select_position", selectPosition)
        bundle.putString("shop_editor_type", editorType)
        bundle.putInt("shop_request_code", this.requestCode)
        bundle.putInt("shop_image_size", imageSize)
        bundle.putBoolean("isImmersiveStatusBar", immersiveStatusBar)
        bundle.putString("shop_file_name", this.fileName)
        bundle.putBoolean("key_is_from_editor", fromEditor)
        // After recreation the fragment manager has already restored the fragment, so it is reused
        // and the new bundle is left unused; adding again would put a second fragment in the
        // container.
        val restored = manager.findFragmentById(R.id.fragment_container) as? ShopFragment
        if (restored != null) {
            shopFragment = restored
        } else {
            shopFragment = ShopFragment().apply { arguments = bundle }
            // operation 1 adds the fragment to the container
            transaction.add(R.id.fragment_container, shopFragment!!)
            transaction.commit()
        }

        // onActivityResult needs this helper to be non-null before it acts on any result.
        val manager2 = EditorManager.instance()
        if (manager2 != null) {
            editorHelper = manager2.editorHelper
        }
    }

    override fun onClick(v: View) {
    }
}
