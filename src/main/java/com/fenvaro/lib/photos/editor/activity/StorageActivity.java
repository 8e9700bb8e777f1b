/*
 * Lets the user browse folders under the external storage root and pick a save location. onCreate
 * lists the root's subfolders into a FolderAdapter and fills a horizontal breadcrumb bar; tapping
 * a crumb makes that path rootPath and reloads the list through navigateTo. The system back action
 * opens a PathPickerDialog, and choosing a path there returns it under storagePath with RESULT_OK
 * for EditorSettingActivity's request 33. The on-screen back button finishes without a result.
 */
package com.fenvaro.lib.photos.editor.activity;

import breadcrumb.BreadcrumbAdapter;

import adapter.FolderAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.R;
import util.StatusBarUtil;
import com.fenvaro.lib.photos.editor.view.PathPickerDialog;

import java.io.File;
import java.util.ArrayList;

public class StorageActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int DEFAULT_ZERO;

    static {
        DEFAULT_ZERO = 0;
    }

    public ImageView backButton;
    public TextView pathView;
    public RecyclerView folderList;
    public RecyclerView breadcrumbList;
    public RelativeLayout rootLayout;

    public FolderAdapter folderAdapter;
    public BreadcrumbAdapter breadcrumbAdapter;

    /**
     * pathHistory starts with the root at index 0, and historyIndex points into it.
     */
    public int historyIndex = 0;
    public int accentColor;
    public int backgroundColor;
    public String styleType = "default";
    /**
     * The folder currently listed; breadcrumb taps replace it.
     */
    public String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() ;
    /**
     * Subfolder paths of the current folder; the adapter holds its own items list, and navigateTo
     * copies these into it.
     */
    public final ArrayList folders = new ArrayList();
    public final ArrayList pathHistory = new ArrayList();

    /**
     * Returns the absolute paths of direct subfolders and skips files. A folder whose listFiles()
     * returns null yields an empty list, and a path that is not a directory yields a one-element
     * list holding that path.
     */
    public static ArrayList listSubDirectories(String path) {
        ArrayList paths = new ArrayList();
        File dir = new File(path);
        if (dir.isDirectory()) {
            File[] listFiles = dir.listFiles();
            if (listFiles != null) {
                for (File file : listFiles) {
                    if (file.isDirectory() && file.exists()) {
                        paths.add(file.getAbsolutePath());
                    }
                }
            }
        } else {
            paths.add(dir.getAbsolutePath());
        }
        return paths;
    }

    public final void navigateTo(String path) {
        // A null path, or one shorter than the DCIM folder name, returns without touching the
        // list.
        if (path==null || path.length()<Environment.DIRECTORY_DCIM.length() ) return;
        "".equals(path.substring(Environment.DIRECTORY_DCIM.length()));
        // Clears and refills both folders and the adapter items before notifying, so the list
        // shows only the new folder's children.
        folders.clear();
        folders.addAll(listSubDirectories(path));
        ArrayList items = folderAdapter.items;
        items.clear();
        items.addAll(folders);
        folderAdapter.notifyDataSetChanged();
    }

    public final void showPathDialog() {
        // Joins the selected name onto rootPath; when the result is not a directory, the dialog
        // opens on rootPath instead.
        String selectedName = (String) folderAdapter.selectedName;
        String targetPath = this.rootPath + File.separator + selectedName;
        File f = new File(targetPath);
        String targetDir = f.isDirectory() ? targetPath : this.rootPath;

        // The white style passes this screen's white colours; any other style uses the storage
        // dialog background resource and -1 as the accent.
        int backgroundColor = "white".equals(styleType) ? this.backgroundColor : getResources().getColor(R.color.editor_storage_dialog_background);
        int accentColor = "white".equals(styleType) ? this.accentColor : -1;
        // Showing a dialog on a finishing or destroyed activity fails, so the dialog is skipped
        // then.
        if (isFinishing() || isDestroyed()) return;
        PathPickerDialog dialog = new PathPickerDialog(this,
                backgroundColor,
                accentColor,
                "", targetDir, false, false,
                "", -1, true);
        // The result is set before finish(); storagePath is the extra EditorSettingActivity's
        // onActivityResult reads.
        dialog.selectListener = path -> {
            Intent result = new Intent();
            result.putExtra("storagePath", path);
            setResult(RESULT_OK, result);
            dialog.dismiss();
            finish();
        };
        dialog.show();
    }

    @Override
    public final void onBackPressed() {
        String currentRoot = this.rootPath;
        boolean isRoot = currentRoot.equals(this.rootPath);
        if (!isRoot) {
            pathHistory.remove(historyIndex);
            historyIndex -= 1;
            if (historyIndex < 0) {
                historyIndex = 0;
            }
            breadcrumbList.scrollToPosition(historyIndex);
            this.rootPath = (String) pathHistory.get(historyIndex);
            navigateTo(this.rootPath);
            pathView.setText(this.rootPath.replace(this.rootPath, "/sdcard"));
            this.breadcrumbAdapter.setPath(this.rootPath);
        }
        if (isRoot) {
            showPathDialog();
            return;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_storage_back) {
            // Finishing without setResult reports RESULT_CANCELED to the caller.
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setImmersiveStatusBar(this, android.R.color.transparent);
        setContentView(R.layout.editor_activity_storage);
        Intent intent = getIntent();
        if (intent != null) {
            // May be null when the extra is absent; only white loads colours, so accentColor and
            // backgroundColor stay zero for every other style.
            styleType = intent.getStringExtra("key_style_type");
            if("white".equals(styleType)){
                accentColor = getResources().getColor(R.color.editor_white_accent);
                backgroundColor = getResources().getColor(R.color.editor_white_background);
            }
        }
        backButton = (ImageView) findViewById(R.id.editor_storage_back);
        pathView = (TextView) findViewById(R.id.editor_storage_path);
        pathView.setText(rootPath.replace(this.rootPath, "/sdcard"));
        ImageView folderIcon = (ImageView) findViewById(R.id.editor_storage_folder_icon);
        folderList = (RecyclerView) findViewById(R.id.editor_storage_folders);
        rootLayout = (RelativeLayout) findViewById(R.id.editor_storage_root);

        // The root is the first history entry.
        pathHistory.add(rootPath);

        folders.addAll(listSubDirectories(rootPath));
        folderList.setLayoutManager(new LinearLayoutManager(this));
        folderAdapter = new FolderAdapter();
        folderAdapter.selectedName = null;
        ArrayList items = new ArrayList();
        folderAdapter.items = items;
        folderAdapter.clickListener = this;

        // Items are copied from folders, so later changes to folders alone do not reach the
        // adapter.
        if (folders.size() > 0) {
            items.clear();
            items.addAll(folders);
        }
        folderAdapter.inflater = LayoutInflater.from(this);
        folderAdapter.styleType = styleType;
        folderAdapter.accentColor = accentColor;
        folderList.setAdapter(folderAdapter);
        folderAdapter.actionListener = this;
        backButton.setOnClickListener(this);

        breadcrumbList = (RecyclerView) findViewById(R.id.editor_storage_breadcrumbs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        breadcrumbList.setLayoutManager(layoutManager);
        breadcrumbAdapter = new BreadcrumbAdapter();
        // A crumb tap switches rootPath and reloads both the list and the bar; pathHistory is left
        // as it is.
        breadcrumbAdapter.listener = path -> {
            rootPath = path;
            navigateTo(path);
            breadcrumbAdapter.setPath(path);
        };
        breadcrumbAdapter.styleType = styleType;
        breadcrumbAdapter.accentColor = accentColor;
        breadcrumbList.setAdapter(breadcrumbAdapter);
        breadcrumbAdapter.setPath(rootPath);

        if (!"default".equals(styleType)) {
            StatusBarUtil.setLightStatusBar(this);
            backButton.setColorFilter(accentColor);
            pathView.setTextColor(accentColor);
            rootLayout.setBackgroundColor(backgroundColor);
        }
    }
}
