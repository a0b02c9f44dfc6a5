/*
 * Handles a FETCH_PATH broadcast by reading a JSON list of path pairs from shared storage. Any
 * pair without a converted path gets one by resolving its original URI through the context. The
 * completed list then replaces the same file. Two marker files record progress on disk: one is
 * created when work starts, and the other after the list is saved or when an exception reaches the
 * outer catch. The pathBeans field is rebuilt on each broadcast and used only within that call.
 */
package com.cydalin.mobilego.convert;

import com.google.gson.Gson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.cydalin.mobilego.convert.bean.PathBean;
import com.cydalin.mobilego.convert.bean.UrlPathBean;

import java.util.ArrayList;
import java.util.List;

public class MyReceiver extends BroadcastReceiver {
    /**
     * Collects the completed pairs for the current broadcast before they are written back.
     */
    private List<PathBean> pathBeans;
    private String configFilePath = "/sdcard/.mgc/conpath.json";
    private String doneMarkerPath = "/sdcard/.mgc/2";
    private String startMarkerPath = "/sdcard/.mgc/1";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != intent) {
            if ("com.android.mgc.FETCH_PATH".equals(intent.getAction())) {
                Log.e("MyReceiver--", "onReceive: " + intent.getAction());
                try {
                    // With no config file nothing is done, and neither marker is created.
                    if (FileUtils.exists(configFilePath)) {
                        FileHelper.createFile(startMarkerPath);
                        String json = FileUtils.readString(FileUtils.getFile(configFilePath));
                        UrlPathBean urlPathBean = JsonUtils.fromJson(json, UrlPathBean.class);
                        Log.e("MyReceiver", "onReceive: " + urlPathBean + "--url size:" + (null == urlPathBean || null == urlPathBean.getLines() ? 0 : urlPathBean.getLines().size()));
                        // A null bean or an empty line list stops here, after the start marker but
                        // without the done marker.
                        if (null != urlPathBean && !FileUtils.isEmpty(urlPathBean.getLines())) {
                            pathBeans = new ArrayList<>();
                            for (int i = 0; i < urlPathBean.getLines().size(); i++) {
                                try {
                                    // Null entries are skipped but still count toward the index,
                                    // so the write at the last index still happens.
                                    if (null != urlPathBean.getLines().get(i)) {
                                        Log.e("MyReceiver", "onReceive: " + i);
                                        //如果获取不到转换后的路径需要自己组装路径
                                        if (TextUtils.isEmpty(urlPathBean.getLines().get(i).getConvert_path())) {
                                            Log.e("MyReceiver", "onReceive: Convert_path is empty");
                                            // The origin string is parsed as a Uri and passed with
                                            // the context to FileUtils.getPathFromUri; whatever
                                            // that returns is stored as the converted path.
                                            Uri originUri = Uri.parse(urlPathBean.getLines().get(i).getOrigin_path());
                                            String convert_path = FileUtils.getPathFromUri(context, originUri);
                                            Log.e("MyReceiver--", "onReceive: Origin_path1----" + urlPathBean.getLines().get(i).getOrigin_path() + "--convert_path1--" + convert_path);
                                            pathBeans.add(new PathBean(urlPathBean.getLines().get(i).getOrigin_path(), convert_path));
                                        } else {
                                            Log.e("MyReceiver", "onReceive: Convert_path is no empty");
                                            pathBeans.add(new PathBean(urlPathBean.getLines().get(i).getOrigin_path(),
                                                    urlPathBean.getLines().get(i).getConvert_path()));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // 数据排序完成后写入到文本文件里面
                                if (i == urlPathBean.getLines().size() - 1) {
                                    Log.e("MyReceiver", "onReceive: Lines sort end");
                                    // If every entry was null or failed, nothing is written and no
                                    // done marker is created.
                                    if (!FileUtils.isEmpty(pathBeans)) {
                                        Gson gson = new Gson();
                                        String strResult = gson.toJson(new UrlPathBean(pathBeans));
                                        Log.e("toJson--", "onReceive: " + strResult);
                                        //删除配置文件
                                        FileHelper.deleteFile(configFilePath);
                                        FileUtils.writeString(strResult, configFilePath);
                                        //文件创建成功
                                        int code = FileHelper.createFile(doneMarkerPath);
                                        Log.e("createSrcFile--", "onReceive: " + code);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e2) {
                    // Any exception that reaches here, for example from reading or parsing the
                    // config, still creates the done marker.
                    FileHelper.createFile(doneMarkerPath);
                    e2.printStackTrace();
                }
            }
        }
    }
}
