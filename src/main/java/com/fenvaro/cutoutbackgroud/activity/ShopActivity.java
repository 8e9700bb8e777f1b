/*
 * Shows a pager of background and cutout-template pages under a horizontal strip of tab titles,
 * and returns the chosen template with a picked image to the caller. Intent extras set the request
 * code, theme, title style, intercept size and editor button. initData then builds the tab list
 * and pager adapter and observes two LiveData lists from the view model. Each non-null emission
 * bumps loadCount, and at two loadFragment rebuilds the pages: one space page, then classification
 * pages, then cutout list pages. Selection callbacks store file name, group title, position and
 * aspect ratio, which onActivityResult copies into the result intent.
 */
package com.fenvaro.cutoutbackgroud.activity;

import adapter.CutoutNameAdapter;
import adapter.ShopPagerAdapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import bean.CutoutNameBean;
import bean.FragmentBean;

import com.fenvaro.cutoutbackgroud.R;

import fragment.ClassificationFragment;
import fragment.CutoutListFragment;
import fragment.YourSpaceFragment;

import model.CutoutBackground;
import model.CutoutBackgroundGroup;

import promotion.GiftBean;
import promotion.GiftLoadListener;
import promotion.RecommendState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import entity.CutoutStencilGroup;
import entity.StencilItem;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import util.StatusBarUtil;

public class ShopActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, CutoutNameAdapter.OnItemClickListener, View.OnClickListener, ClassificationFragment.OnItemSelectedListener, CutoutListFragment.OnItemSelectedListener, YourSpaceFragment.OnItemSelectedListener, GiftLoadListener {

    private final String TAG = ShopActivity.class.getSimpleName();

    private ConstraintLayout llRoot;
    private AppCompatImageView ivBack;
    private AppCompatTextView mtvTitle;
    private AppCompatImageView ivEditor;
    private FrameLayout adLayout;
    private ViewPager viewPager;
    private ShopPagerAdapter viewPagerAdapter;
    /**
     * The same list instance is given to the pager adapter at construction and on every
     * setFragments call; loadFragment clears and refills it in place rather than replacing it.
     */
    private List<FragmentBean> fragmentList = new ArrayList<>();
    private RecyclerView rvCutout;
    private List<CutoutStencilGroup> cutoutList;
    /**
     * Caller's request code, -1 when the extra is absent; every page receives it, and
     * onActivityResult treats a result carrying this code as an image pick to forward back.
     */
    private int requestCode;
    private CutoutNameAdapter cutoutAdapter;
    /**
     * Starts false and becomes true only after loadFragment has built a full page list; each retry
     * clears it again, so at most one delayed re-observe is queued per completed build.
     */
    private boolean canRetry;
    /**
     * Counts delayed re-observe requests over the whole activity life and is never reset, so no
     * more than three are ever queued.
     */
    private int retryCount;
    private boolean showEditor = false;//是否显示ivEditor
    /**
     * Code for the editor launch from ivEditor; results carrying it go to editorHelp. The caller's
     * requestCode is checked first, so it takes precedence if both are 153.
     */
    private final int REQUEST_CODE_EDITOR = 153;
    private Handler handler;
    private String theme = "default";
    private GiftSwitchView gsvQllBox;
    private LinearLayout adLinear;

    private List<CutoutNameBean> cutoutNameList = new ArrayList<>();
    /**
     * Counts non-null emissions from the two observed lists. loadFragment rebuilds only when it is
     * exactly 2 and then resets it to 0; two album emissions with no cutout emission also reach 2,
     * and the cutout pages then fall back to seven placeholders.
     */
    private int loadCount;
    //抠图库
    private List<CutoutBackgroundGroup> albumList;
    private viewmodel.CutoutViewModel cutoutViewModel;
    private editor.EditorManager editorHelp;

    private String backgroundTitle = "";
    private int stencilPosition;
    /**
     * Width-to-height ratio returned to the caller; 0.5625 is 9/16, used for backgrounds and kept
     * for stencils whose height is 0.
     */
    private float radioSize = 0.5625f;
    private String titleStyle = "Dark";
    private int[] cutoutNameArray;
    /**
     * Read from key_intercept_Size, 0 by default, and passed into every FragmentBean.
     */
    private int interceptSize = 0;
    /**
     * Kept so removeDataObservers can detach them; observeForever is not tied to the activity
     * lifecycle, so they stay attached until removed explicitly.
     */
    private Observer<List<CutoutBackgroundGroup>> albumObserver;
    private Observer<List<CutoutStencilGroup>> cutoutObserver;

    // 数据未加载完成时，延迟重新观察数据
    private static class ActivityHandler extends Handler {

        /**
         * A queued retry message holds the activity only weakly, so it does not keep a destroyed
         * activity reachable; handleMessage does nothing once the reference is cleared.
         */
        private final WeakReference<ShopActivity> mActivity;

        public ActivityHandler(ShopActivity activity) {
            // Bound to the main looper so observeData, and with it observeForever, runs on the
            // main thread as LiveData requires.
            super(Looper.getMainLooper());
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ShopActivity myActivity = mActivity.get();
            // Only message code 1 is handled; both retry paths in onItemClick and onPageSelected
            // send that code.
            if (myActivity != null && msg.what == 1) {
                try {
                    myActivity.observeData();
                } catch (Exception e) {
                    Log.e("TAG", "handleMessage service conn e=" + e.getMessage());
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fenvaro_activity_shop);
        // Extras are read first so showEditor is set before initView applies it; views are bound
        // before initData because setTheme and the adapters use them.
        initExtrasData();
        initView();
        initData();
    }

    private void initExtrasData() {
        Intent intent = getIntent();
        if (intent != null) {
            requestCode = intent.getIntExtra("key_shop_request_code", -1);
            showEditor = intent.getBooleanExtra("key_shop_show_editor_button", false);
            // getStringExtra yields null when the extra is absent, so a null result keeps the
            // current default.
            String styleType = intent.getStringExtra("key_shop_style_type");
            if (styleType != null) {
                theme = styleType;
            }
            String titleStyleExtra = intent.getStringExtra("key_title_style");
            if (titleStyleExtra != null) {
                titleStyle = titleStyleExtra;
            }
            // Passing the current value as the default keeps 0 when the extra is absent.
            interceptSize = intent.getIntExtra("key_intercept_Size", interceptSize);
        }
    }

    private void initData() {
        // 设置背景
        setTheme();
        // Created before observeData so later retries have a handler to post to.
        handler = new ActivityHandler(this);
        // When no provider exists editorHelp stays null, and tapping the editor button then does
        // nothing.
        editor.EditorManager dataProvider = editor.EditorManager.getProvider();
        if (dataProvider != null) {
            editorHelp = dataProvider.getEditorHelper();
        }

        // Tab titles in display order; onItemClick and onPageSelected link tab i and pager page i
        // by index, so this order lines up with the page order loadFragment builds.
        cutoutNameArray = new int[]{R.string.fenvaro_cutout_title_0, R.string.fenvaro_cutout_title_5, R.string.fenvaro_cutout_title_1,
                R.string.fenvaro_cutout_title_6, R.string.fenvaro_cutout_title_2, R.string.fenvaro_cutout_title_3,
                R.string.fenvaro_cutout_title_7, R.string.fenvaro_cutout_title_10, R.string.fenvaro_cutout_title_4,
                R.string.fenvaro_cutout_title_8, R.string.fenvaro_cutout_title_9, R.string.fenvaro_cutout_title_11,
                R.string.fenvaro_cutout_title_12,};
        cutoutNameList.clear();
        for (int name : cutoutNameArray) {
            CutoutNameBean cutoutName = new CutoutNameBean();
            cutoutName.setNameRes(name);
            cutoutNameList.add(cutoutName);
        }

        //设置RecyclerView的布局管理
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvCutout.setLayoutManager(layoutManager);
        //设置Adapter
        cutoutAdapter = new CutoutNameAdapter(this, theme, titleStyle);
        rvCutout.setAdapter(cutoutAdapter);
        cutoutAdapter.setOnItemClickListener(this);
        //设置数据
        cutoutAdapter.setData(cutoutNameList);

        //设置ViewPager的Adapter
        viewPagerAdapter = new ShopPagerAdapter(getSupportFragmentManager(), this, fragmentList, theme);
        viewPager.setAdapter(viewPagerAdapter);
        // fragmentList is still empty here, so the size is 0, which ViewPager raises to its
        // minimum of one page.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        viewPager.addOnPageChangeListener(this);

        //初始化数据
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication());
        cutoutViewModel = new ViewModelProvider(this, factory).get(viewmodel.CutoutViewModel.class);

        //观察数据库中的数据
        observeData();
    }

    private void initView() {
        //ivBack
        ivBack = findViewById(R.id.ivBack);
        //adLayout
        adLayout = findViewById(R.id.fl_layout);
        //viewPager
        viewPager = findViewById(R.id.viewPager);
        //rvCutout
        rvCutout = findViewById(R.id.rvCutout);
        //gsvQllBox
        gsvQllBox = findViewById(R.id.gsvQllBox);
        //ivEditor
        ivEditor = findViewById(R.id.ivIntoEditor);
        //llRoot
        llRoot = findViewById(R.id.fenvaro_root_view);
        //mtvTitle
        mtvTitle = findViewById(R.id.fenvaro_tool_title);

        ivBack.setOnClickListener(this);
        ivEditor.setOnClickListener(this);
        ivEditor.setVisibility(showEditor ? View.VISIBLE : View.GONE);
    }

    /**
     * Null checks let this run when nothing is registered, as on the first observeData call;
     * clearing the fields prevents removing the same observer twice.
     */
    private void removeDataObservers() {
        if (albumObserver != null) {
            cutoutViewModel.getAlbumList().removeObserver(albumObserver);
            albumObserver = null;
        }
        if (cutoutObserver != null) {
            cutoutViewModel.getCutoutList().removeObserver(cutoutObserver);
            cutoutObserver = null;
        }
    }

    private void observeData() {
        // Removing first means a retry never stacks a second pair of observers; a newly added
        // LiveData observer is sent the current value, so re-observing replays data that has
        // already loaded.
        removeDataObservers();
        cutoutViewModel.getAlbumList().observeForever(albumObserver = new Observer<List<CutoutBackgroundGroup>>() {
            @Override
            public void onChanged(List<CutoutBackgroundGroup> cutoutAlbumRoomBeans) {
                // Null emissions are ignored and do not count toward loadCount.
                if (cutoutAlbumRoomBeans != null) {
                    loadCount++;
                    albumList = cutoutAlbumRoomBeans;
                    //加载数据
                    loadFragment();
                }
            }
        });
        cutoutViewModel.getCutoutList().observeForever(cutoutObserver = new Observer<List<CutoutStencilGroup>>() {
            @Override
            public void onChanged(List<CutoutStencilGroup> cutoutRoomBeans) {
                if (cutoutRoomBeans != null) {
                    loadCount++;
                    cutoutList = cutoutRoomBeans;
                    //加载数据
                    loadFragment();
                }
            }
        });
    }

    private void loadFragment() {
        // Until both lists have arrived, only the current page list is re-submitted unchanged.
        if (loadCount != 2) {
            viewPagerAdapter.setFragments(fragmentList);
            return;
        }
        // Reset so the next pair of emissions triggers a fresh rebuild.
        loadCount = 0;
        fragmentList.clear();
        // 我的空间(系统)
        YourSpaceFragment yourSpaceFragment = new YourSpaceFragment();
        yourSpaceFragment.setOnItemSelectedListener(this);
        // The space page always comes first and has no file name.
        fragmentList.add(new FragmentBean(yourSpaceFragment, null, requestCode, interceptSize));
        // 其次是分类
        if (albumList != null) {
            // Pages follow the reordered copy, not the view model's list order.
            List<CutoutBackgroundGroup> albumList2 = reSetCutoutAlbumSort(this.albumList);
            for (CutoutBackgroundGroup cutoutAlbumBean :
                    albumList2) {
                ClassificationFragment classificationFragment = new ClassificationFragment();
                classificationFragment.setOnItemSelectedListener(this);
                fragmentList.add(new FragmentBean(classificationFragment, cutoutAlbumBean.fileName, requestCode, interceptSize));
            }
        } else {
            // Without album data, seven placeholder pages with empty names keep the page count
            // fixed.
            for (int i = 0; i < 7; i++) {
                ClassificationFragment classificationFragment = new ClassificationFragment();
                classificationFragment.setOnItemSelectedListener(this);
                fragmentList.add(new FragmentBean(classificationFragment, "", requestCode, interceptSize));
            }
        }

        // 在其次是抠图需要显示的子项
        if (cutoutList != null) {
            for (CutoutStencilGroup cutoutBean : cutoutList) {
                CutoutListFragment typeFragment = new CutoutListFragment();
                typeFragment.setOnItemSelectedListener(this);
                fragmentList.add(new FragmentBean(typeFragment, cutoutBean.fileName, requestCode, interceptSize));
            }
        } else {
            for (int i = 0; i < 7; i++) {
                CutoutListFragment typeFragment = new CutoutListFragment();
                typeFragment.setOnItemSelectedListener(this);
                fragmentList.add(new FragmentBean(typeFragment, "", requestCode, interceptSize));
            }
        }
        // Allows one delayed retry again now that a build has completed.
        canRetry = true;
        viewPagerAdapter.setFragments(fragmentList);
    }

    /**
     * Returns a reordered copy only for exactly seven groups, moving the second to the end:
     * [A,B,C,D,E,F,G] becomes [A,C,D,E,F,G,B]. Any other size, including null or empty, is
     * returned as given, and the input list is not modified.
     */
    private List<CutoutBackgroundGroup> reSetCutoutAlbumSort(List<CutoutBackgroundGroup> list) {
        //只在有七项时调整顺序
        if (list != null && list.size() > 0) {
            if (list.size() == 7) {
                List<CutoutBackgroundGroup> albumList = new ArrayList<>();
                albumList.addAll(list);
                //把第二项移到最后
                albumList.remove(1);
                albumList.add(list.get(1));
                return albumList;
            }
        }
        return list;
    }

    //设置背景
    private void setTheme() {
        // A theme other than "default" or "white" leaves the layout's own colors untouched.
        if ("default".equals(theme)) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.qll_toolbar));
            llRoot.setBackgroundColor(getResources().getColor(R.color.qll_root_h));
            ivBack.clearColorFilter();
            mtvTitle.setTextColor(Color.WHITE);
        } else if ("white".equals(theme)) {
            StatusBarUtil.setStatusAndNavigationBarColor(this, Color.WHITE, Color.WHITE);
            llRoot.setBackgroundColor(getResources().getColor(R.color.qll_root_color));
            ivBack.setColorFilter(Color.BLACK);
            mtvTitle.setTextColor(Color.BLACK);
        }
    }

    private void destroyAd() {
        if (adLinear != null) {
            adLinear.removeAllViews();
            adLinear = null;
        }
    }

    private void destroyHandler() {
        if (handler != null) {
            // A null token removes every pending message, including a queued retry, so observeData
            // is not called after destruction.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyAd();
        destroyHandler();
        removeDataObservers();
    }

    /**
     * Set by the four selection callbacks; stays null until one fires and is then forwarded in the
     * result intent.
     */
    private String fileName;

    /**
     * 背景选中回调
     *
     * @param cutoutBackgroundBean 选中的Fragment Item点击实体
     */
    @Override
    public void onBackgroundSelected(CutoutBackground cutoutBackgroundBean) {
        // Background picks reset the ratio to 9:16, replacing any ratio left by an earlier stencil
        // pick.
        if (cutoutBackgroundBean != null) {
            fileName = cutoutBackgroundBean.fileName;
            backgroundTitle = cutoutBackgroundBean.groupName;
            stencilPosition = cutoutBackgroundBean.position;
            radioSize = 0.5625f;
        }
    }

    @Override
    public void onPageScrolled(int progress, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onFileItemSelected(StencilItem cutoutFileItemBean) {
        if (cutoutFileItemBean != null) {
            fileName = cutoutFileItemBean.fileName;
            backgroundTitle = cutoutFileItemBean.groupName;
            stencilPosition = cutoutFileItemBean.position;

            // Multiplying by 1.0f forces float division: 1080 by 1920 gives 0.5625, 1200 by 800
            // gives 1.5. A height of 0 keeps the previous ratio.
            if (cutoutFileItemBean.cutoutHeight != 0) {
                radioSize = cutoutFileItemBean.cutoutWidth * 1.0f / cutoutFileItemBean.cutoutHeight;
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // Without both lists the tab tap is ignored and, if allowed, data is re-observed after
        // 2000 ms.
        if (cutoutList == null || cutoutList.size() <= 0 ||
                albumList == null || albumList.size() <= 0) {
            if (handler != null && canRetry && retryCount < 3) {
                retryCount++;
                canRetry = false;
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 2000);
            }
            return;
        }
        // Moving the pager also triggers onPageSelected, which repeats the tab highlight and
        // scroll.
        viewPager.setCurrentItem(position);
        cutoutAdapter.setSelectedPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onSpaceBackgroundSelected(CutoutBackground cutoutBackgroundBean) {
        // Picks from the space page update the same result fields as classification pages.
        if (cutoutBackgroundBean != null) {
            fileName = cutoutBackgroundBean.fileName;
            backgroundTitle = cutoutBackgroundBean.groupName;
            stencilPosition = cutoutBackgroundBean.position;
            radioSize = 0.5625f;
        }
    }

    @Override
    public void onPageSelected(int selectPosition) {
        // Same guard as onItemClick, with a longer 5000 ms retry delay.
        if (cutoutList == null || cutoutList.size() <= 0 ||
                albumList == null || albumList.size() <= 0) {
            if (handler != null && canRetry && retryCount < 3) {
                retryCount++;
                canRetry = false;
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 5000);
            }
            return;
        }
        viewPager.setCurrentItem(selectPosition);
        cutoutAdapter.setSelectedPosition(selectPosition);
        // Scrolls the tab strip so the selected title comes into view after a swipe.
        rvCutout.smoothScrollToPosition(selectPosition);
    }

    @Override
    public void onSpaceFileItemSelected(StencilItem cutoutFileItemBean) {
        if (cutoutFileItemBean != null) {
            fileName = cutoutFileItemBean.fileName;
            backgroundTitle = cutoutFileItemBean.groupName;
            stencilPosition = cutoutFileItemBean.position;

            // Same ratio rule as onFileItemSelected: a zero height keeps the previous value.
            if (cutoutFileItemBean.cutoutHeight != 0) {
                radioSize = cutoutFileItemBean.cutoutWidth * 1.0f / cutoutFileItemBean.cutoutHeight;
            }
        }
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.ivBack) {
            finish();
        } else if (vId == R.id.ivIntoEditor) {
            if (editorHelp != null) {
                editorHelp.startEditor(this, REQUEST_CODE_EDITOR);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (RecommendState.isAdsRemoved(this)) {
            if (adLinear != null) {
                adLinear.setVisibility(View.GONE);
            }
        }
        ArrayList<GiftBean> gifts = RecommendState.getGiftList();
        if (gsvQllBox != null && gifts != null) {
            gsvQllBox.setGift(gifts);
            RecommendState.startGiftSwitch(this, gsvQllBox);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only results for the caller's request code are turned into this activity's own
            // result.
            if (requestCode == this.requestCode) {
                if (data.hasExtra("key-select-uris")) {
                    // Only the first entry of the returned path list is used; an empty or missing
                    // list leaves the activity open.
                    List<String> picList = data.getStringArrayListExtra("key-select-paths");
                    if (picList != null && picList.size() > 0) {
                        String path = picList.get(0);
                        //设置返回码结果
                        Intent intent = getIntent();
                        intent.putExtra("key_shop_image_uri", path);
                        intent.putExtra("key_shop_fileName", fileName);
                        intent.putExtra("key_background_title", backgroundTitle);

                        intent.putExtra("key_stencil_background_position", stencilPosition);
                        intent.putExtra("key_radio_size", radioSize);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            } else if (requestCode == REQUEST_CODE_EDITOR) {
                if (editorHelp != null) {
                    // Editor results are handed to editorHelp; nothing happens when no helper was
                    // obtained.
                    editorHelp.onEditorResult(this, null, null, data, getSupportFragmentManager(), false, true);
                }
            }
        }
    }

    @Override
    public boolean onGiftsLoaded(ArrayList<GiftBean> bean) {
        // Stores the loaded gifts for the gift switcher, starts icon loading, rebuilds the options
        // menu, and reports the list as handled by returning true.
        RecommendState.setGiftList(bean);
        RecommendState.loadGiftIcons(this);
        invalidateOptionsMenu();
        return true;
    }
}
