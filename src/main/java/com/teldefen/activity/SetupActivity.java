/*
 * Settings screen that shows the size of a local cache folder, clears the cache on tap, and logs
 * the user out after a confirmation dialog. initview binds the views and fills the cache-size
 * label, and onClick routes the three clickable ids to CleanCache, OutLoginDialog or finish.
 * Logging out starts LoginActivity on a cleared task, sets the isLogin preference to false, sends
 * the token to the server through outLogin and empties HomeMainActivity's table in the local
 * database. Network changes arrive through the Subject singleton and only toggle the net_error
 * banner.
 */
package com.teldefen.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldefen.R;
import com.teldefen.base.ClientApp;
import com.teldefen.base.ParentActivity;
import com.teldefen.base.RUrl;
import com.teldefen.base.SessionManager;
import com.teldefen.request.RFRequestParams;
import com.teldefen.request.RequestCallBack;
import com.teldefen.request.RequestParamsBuilder;
import com.teldefen.sql.StuDBHelper;
import com.teldefen.util.DataCleanManager;
import com.teldefen.util.JsonUtils;
import com.teldefen.util.NetWorkStateListener;
import com.teldefen.util.ShowPopupWindow;
import com.teldefen.util.Subject;
import com.teldefen.util.UHelper;

import java.io.File;

import org.apache.http.Header;

public class SetupActivity extends ParentActivity implements View.OnClickListener, NetWorkStateListener {
    private ImageButton ibGetBack;
    private TextView tvTitle;
    private LinearLayout llCleanCache;
    private TextView tvShowCache;
    private LinearLayout tvOutLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        Subject.getInstance().add(this);
        Subject.getInstance().addNetListener(this);
        initview();
        // Only the offline case is set here; netState hides the banner once a flag of 1 arrives.
        if (!UHelper.isNetworkAvailable(this)) {
            findViewById(R.id.net_error).setVisibility(View.VISIBLE);
        }

    }

    private void initview() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("设置");
        ibGetBack = (ImageButton) findViewById(R.id.ib_getback);
        ibGetBack.setOnClickListener(this);
        llCleanCache = (LinearLayout) findViewById(R.id.ll_clean_cache);
        tvShowCache = (TextView) findViewById(R.id.tv_show_cache);
        tvOutLogin = (LinearLayout) findViewById(R.id.layout_out_login);
        llCleanCache.setOnClickListener(this);
        tvOutLogin.setOnClickListener(this);
        // Any exception while measuring the folder leaves the label with its layout text, and the
        // screen still opens.
        try {
            tvShowCache.setText(DataCleanManager.getFormatSize(DataCleanManager.getFolderSize(new File("/sdcard/shangmenle"))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        final ImageView mRight = (ImageView) findViewById(R.id.iv_other_right);
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShowPopupWindow(SetupActivity.this, mRight, 99);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Ids not listed in the switch fall through with no action.
        switch (v.getId()) {
            case R.id.ll_clean_cache:
                CleanCache();
                break;
            case R.id.layout_out_login:
                OutLoginDialog();
                break;
            case R.id.ib_getback:
                finish();
                break;
        }
    }

    // 清理缓存
    private void CleanCache() {
        // cacheSize stays null if the size lookup throws, and setText(null) then shows an empty
        // label.
        String cacheSize = null;
        // The label is set from getTotalCacheSize right after clearAllCache; the folder measured
        // at startup is deleted only after that.
        DataCleanManager.clearAllCache(SetupActivity.this);
        try {
            cacheSize = DataCleanManager.getTotalCacheSize(SetupActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toast.makeText(SetupActivity.this, "缓存已清除", Toast.LENGTH_SHORT).show();
        tvShowCache.setText(cacheSize);
        String s = "/sdcard/shangmenle";
        Environment.getExternalStorageDirectory(); // 得到SD卡路径
        // Passing true also removes the root folder itself once its contents are gone.
        deleteFolderFile(s, true);
    }

    // 退出登录
    private void OutLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SetupActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("退出登录");
        builder.setMessage("确定退出登录吗");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // NEW_TASK together with CLEAR_TASK finishes every activity in the task, so
                // pressing back on the login screen cannot return to signed-in screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setClass(SetupActivity.this, LoginActivity.class);
                startActivity(intent);
                // commit writes the flag synchronously, so it is stored before this handler goes
                // on.
                ClientApp.getMsp().edit().putBoolean("isLogin", false).commit();
                // outLogin reads the token from SessionManager, which this handler does not clear
                // beforehand.
                outLogin();
                // Opened at version 1; a null where clause makes delete remove every row of the
                // table.
                StuDBHelper stuDBHelper = new StuDBHelper(SetupActivity.this, HomeMainActivity.DATABASE_NAME, null, 1);
                SQLiteDatabase db = stuDBHelper.getReadableDatabase();// 在这里获取一个SQLIteDatabase对象
                db.delete(HomeMainActivity.TABLE_NAME, null, null);
                db.close();

            }
        });
        // The neutral button only dismisses the dialog; nothing is changed.
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    // 退出登录 网络请求
    public void outLogin() {
        RFRequestParams params = RequestParamsBuilder.buildRequestParams(this);
        params.put("token", SessionManager.getInstance().getUser().getToken());
        mHttpClient.get(SetupActivity.this, RUrl.GETBACKTOKEN, params, new RequestCallBack(SetupActivity.this) {
            @Override
            public void onStart(String uri) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JsonUtils response) {
                // On state 1 it starts LoginActivity on a cleared task and resets isLogin, the
                // same steps the dialog takes; other states do nothing.
                if (response.getState() == 1) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(SetupActivity.this, LoginActivity.class);
                    SetupActivity.this.startActivity(intent);
                    ClientApp.getMsp().edit().putBoolean("isLogin", false).commit();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                // Only a request failure shows this toast; a response whose state is not 1 passes
                // silently.
                Toast.makeText(SetupActivity.this, "退出登录失败！", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * 删除文件夹下的所有文件
     *
     * @param filePath        文件路径
     * @param deleteThisPath  是否删除该文件夹，true表示也删除该文件夹；false表示只删除该文件夹下的子文件和子文件夹
     */
    public void deleteFolderFile(String filePath, boolean deleteThisPath){
        // A null or empty path is ignored.
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                // Children are removed depth-first, each with deleteThisPath true, so subfolders
                // go too; for a tree a/b/c.txt, c.txt is deleted, then b once empty, then a if
                // requested.
                if (file.isDirectory()) {// 如果是目录
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        deleteFolderFile(files[i].getAbsolutePath(), true);
                    }
                }
                if (deleteThisPath) {
                    if (!file.isDirectory()) {// 如果是文件，直接删除
                        file.delete();
                    } else {
                        // A directory is removed only once empty, since File.delete cannot remove
                        // a directory that still has entries; if any child could not be deleted,
                        // the folder stays.
                        if (file.listFiles().length == 0) {
                            file.delete();// 如果是空目录，则删除。
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions are only logged, so a failure partway leaves the tree partly deleted.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Subject.getInstance().removeNetListener(this);
    }

    /**
     * Flag 0 shows the banner and 1 hides it; nothing is reloaded, since this screen sends
     * requests only on user action.
     */
    @Override
    public void netState(int flag) {
        // 当前网络不可用
        if (flag == 0) {
            findViewById(R.id.net_error).setVisibility(View.VISIBLE);
        }
        // 当前网络可用
        else if (flag == 1) {
            findViewById(R.id.net_error).setVisibility(View.GONE);

        }
    }
}
