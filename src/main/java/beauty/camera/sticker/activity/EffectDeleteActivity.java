/*
 * A four-column grid lists the effects from EffectListViewModel, and EffectDeleteAdapter reports
 * each selection change back through onSelectionChanged. That callback updates the delete button's
 * count and decides what the toolbar's select-all item does next. Tapping delete asks for
 * confirmation first. It then clears any active primary or secondary effect that is being deleted,
 * shows a blocking progress dialog and queues an EffectDeleteTask on EffectDeleteManager. When the
 * task reports back through onDeleted, the button resets and the dialog closes.
 */
package beauty.camera.sticker.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beauty.camera.sticker.BeautyStateManager;
import beauty.camera.sticker.adapter.EffectDeleteAdapter;
import beauty.camera.sticker.photoeditor.R;
import beauty.camera.sticker.remote.EffectDeleteManager;
import beauty.camera.sticker.remote.EffectListViewModel;
import beauty.camera.sticker.remote.entity.EffectBean;
import beauty.camera.sticker.ui.SpacingItemDecoration;
import database.EffectDao;
import database.EffectDatabase;

import util.StatusBarUtil;

import java.util.List;

/**
 * Screen for selecting downloaded effects and deleting them. Deletion runs through
 * EffectDeleteManager, which reports back through onDeleted.
 */
public class EffectDeleteActivity extends AppCompatActivity implements View.OnClickListener,
        EffectDeleteAdapter.OnSelectionChangedListener, EffectDeleteManager.DeleteCallback {

    private EffectDeleteAdapter adapter;
    private TextView deleteButton;
    private MenuItem selectAllItem;
    /**
     * The value the next select-all menu tap passes to adapter.setAllSelected; true means the tap
     * selects everything, false means it clears the selection.
     */
    private boolean selectAll = true;
    private ProgressDialog progressDialog;
    private ConstraintLayout titleLayout;
    private ConstraintLayout noStickerLayout;
    private EffectDeleteManager deleteManager;

    /**
     * Created when the activity is constructed and handed to every EffectDeleteTask together with
     * this activity as its callback.
     */
    private Handler handler = new Handler();

    /**
     * Lets the layout draw under the status bar; onCreate makes up for this by giving the toolbar
     * and the title layout a top margin equal to the status bar height.
     */
    private void setupWindow() {
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(Color.parseColor("#FF273238"));
        // Display cutout modes only exist from API 28, so on older versions only the fullscreen
        // flag and the bar colour apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    private void setupProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.deleteInProgress));
        // Not cancelable, so the dialog stays up until onDeleted dismisses it.
        progressDialog.setCancelable(false);
    }

    @Override
    public void onSelectionChanged(int totalCount, int selectionCount) {
        deleteButton.setText(getString(R.string.deleteCount, selectionCount));
        deleteButton.setEnabled(selectionCount > 0);
        if (selectionCount == totalCount) {
            selectAll = false;
            selectAllItem.setTitle(R.string.menuDeselectAll);
        } else {
            selectAll = true;
            selectAllItem.setTitle(R.string.menuCheckAll);
        }
    }

    @Override
    public void onClick(View v) {
        // Nothing is deleted unless the user confirms; cancel closes the dialog without any
        // further action.
        if (v.getId() == R.id.effectDeleteBtn) {
            new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_app_name)
                    .setTitle(R.string.hint_forDeleteTitle)
                    .setView(R.layout.layout_effect_delete_alert_message)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Shown before the task is queued and only dismissed by onDeleted; the
                            // dialog is not cancelable, so it blocks input until the deletion
                            // finishes.
                            progressDialog.show();
                            List<EffectBean> beanList = adapter.getSelectedEffects();
                            // An effect that is still set as active in BeautyStateManager is
                            // cleared when it is among the selected items, so the state manager is
                            // not left pointing at a deleted effect. The check uses List.contains,
                            // so it relies on EffectBean equality.
                            if (BeautyStateManager.getInstance().getPrimaryEffect() != null
                                    && beanList.contains(BeautyStateManager.getInstance().getPrimaryEffect()))
                                BeautyStateManager.getInstance().setPrimaryEffect(null);

                            // The same check for the secondary effect; the two slots are checked
                            // separately, so either one or both can be cleared.
                            if (BeautyStateManager.getInstance().getSecondaryEffect() != null
                                    && beanList.contains(BeautyStateManager.getInstance().getSecondaryEffect()))
                                BeautyStateManager.getInstance().setSecondaryEffect(null);

                            // The DAO comes from the shared database instance and is passed into
                            // the task, which does the actual removal.
                            EffectDao effectDao = EffectDatabase.getInstance(getApplicationContext()).getEffectDao();
                            deleteManager.enqueue(new EffectDeleteManager.EffectDeleteTask(
                                    effectDao, beanList, EffectDeleteActivity.this, handler));
                        }
                    }).create().show();
        }
    }

    @Override
    public void onDeleted() {
        deleteButton.setText(getString(R.string.deleteCount, 0));
        deleteButton.setEnabled(false);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect_delete);

        setupWindow();

        Toolbar toolbar = findViewById(R.id.deleteToolbar);
        // Pushes the toolbar down by the status bar height because setupWindow lets the content
        // draw under the status bar.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) toolbar.getLayoutParams();
        lp.topMargin = StatusBarUtil.getStatusBarHeight(this);
        toolbar.setLayoutParams(lp);
        toolbar.inflateMenu(R.menu.menu_effect_delete_toolbar);

        titleLayout = findViewById(R.id.sticker_title_layout);
        ConstraintLayout.LayoutParams lp2 = (ConstraintLayout.LayoutParams) titleLayout.getLayoutParams();
        lp2.topMargin = StatusBarUtil.getStatusBarHeight(this);
        titleLayout.setLayoutParams(lp2);

        // Assigned before the adapter's listener is set, so onSelectionChanged and the list
        // observer can use selectAllItem without a null check.
        selectAllItem = toolbar.getMenu().findItem(R.id.menu_selectAll);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every menu item tap goes to select-all or deselect-all; the item id is not
                // checked, and the return value of true marks the tap as handled.
                if (adapter != null)
                    adapter.setAllSelected(selectAll);
                return true;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        adapter = new EffectDeleteAdapter(this);
        adapter.setOnSelectionChangedListener(this);
        RecyclerView effectRecyclerView = findViewById(R.id.effectDeleteRecycler);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        effectRecyclerView.setLayoutManager(layoutManager);
        effectRecyclerView.setHasFixedSize(true);
        effectRecyclerView.addItemDecoration(new SpacingItemDecoration(10, 0));
        effectRecyclerView.setAdapter(adapter);

        noStickerLayout = findViewById(R.id.no_sticker_layout);

        deleteButton = findViewById(R.id.effectDeleteBtn);
        deleteButton.setOnClickListener(this);
        // Starts at a count of 0 before any selection callback has fired.
        deleteButton.setText(getString(R.string.deleteCount, 0));

        setupProgressDialog();

        // A null or empty list hides the select-all item and shows the no-sticker layout. Any
        // other list shows the select-all item and hides that layout with INVISIBLE, so it still
        // takes up its space.
        EffectListViewModel viewModel = new ViewModelProvider(this).get(EffectListViewModel.class);
        viewModel.getEffects().observe(this, new Observer<List<EffectBean>>() {
            @Override
            public void onChanged(List<EffectBean> effectBeans) {
                adapter.setEffects(effectBeans);
                if (effectBeans != null && effectBeans.size() > 0) {
                    selectAllItem.setVisible(true);
                    noStickerLayout.setVisibility(View.INVISIBLE);
                } else {
                    selectAllItem.setVisible(false);
                    noStickerLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The manager is registered with this activity's lifecycle so it receives the same
        // lifecycle events as the activity.
        deleteManager = new EffectDeleteManager();
        getLifecycle().addObserver(deleteManager);
    }

    /**
     * The lifecycle overrides below only forward to the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
