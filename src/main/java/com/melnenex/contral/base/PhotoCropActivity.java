/*
 * Base activity that lets a subclass get a photo from the camera or the gallery and have it
 * cropped by CropActivity. onCreate loads a CropInfo stored by FileUtil under the subclass's
 * simple name and picks the temp file the camera will write to. It reuses a stored file that still
 * exists, or otherwise creates and saves a new one. showImgDialog starts either source, and
 * onActivityResult routes each result by request code: gallery and camera results both start
 * CropActivity, and its result is wrapped in a CropInfo for the OnCropListener. The camera step
 * reads the file back from storage, not from the field.
 */
package com.melnenex.contral.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.melnenex.domain.CropInfo;
import com.melnenex.util.FileUtil;
import com.melnenex.util.ValidateUtil;

import java.io.File;

/**
 * 提供一个裁剪功能的抽象API
 */
public class PhotoCropActivity extends FragmentActivity {

    private OnCropListener onCropListener;//裁剪监听
    private AlertDialog dialog;//选择方式对话框
    private File sdcardTempFile;//保存文件路径
    private ProgressDialog plog;//等待框
    private String actName;
    private CropInfo cropInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The storage key is the runtime subclass name, so each subclass keeps its own saved
        // CropInfo and instances of one subclass share it.
        actName = this.getClass().getSimpleName();
        cropInfo = (CropInfo) FileUtil.get(actName, this);
        // The save directory is created before any temp file path inside it is used.
        File f = new File(FileUtil.getSaveFilePath());
        if (!f.exists()) {
            f.mkdirs();
        }
        if (ValidateUtil.isValid(cropInfo)) {
            if (ValidateUtil.isValid(cropInfo.getFile())) {
                // An earlier temp file is reused only if it is an existing regular file. onGetLast
                // reaches a listener only if the subclass set it before calling super.onCreate.
                if (cropInfo.getFile().isFile() && cropInfo.getFile().exists()) {
                    sdcardTempFile = cropInfo.getFile();
                    if (ValidateUtil.isValid(onCropListener))
                        onCropListener.onGetLast(cropInfo.getFile().getAbsolutePath());
                } else {
                    // A fresh name like tmp_pic_<current millis>.jpg is saved straight away so the
                    // camera result step can read it back.
                    sdcardTempFile = new File(FileUtil.getSaveFilePath(), "tmp_pic_" + System.currentTimeMillis() + ".jpg");
                    cropInfo.setFile(sdcardTempFile);
                    FileUtil.save(cropInfo, actName, getBaseContext());
                }
            } else {
                sdcardTempFile = new File(FileUtil.getSaveFilePath(), "tmp_pic_" + System.currentTimeMillis() + ".jpg");
                cropInfo.setFile(sdcardTempFile);
                FileUtil.save(cropInfo, actName, getBaseContext());
            }
        } else {
            cropInfo = new CropInfo();
            sdcardTempFile = new File(FileUtil.getSaveFilePath(), "tmp_pic_" + System.currentTimeMillis() + ".jpg");
            cropInfo.setFile(sdcardTempFile);
            FileUtil.save(cropInfo, actName, getBaseContext());
        }

        // openDialog and dismissDialog rely on this, so they must not be called before onCreate.
        plog = new ProgressDialog(this);
    }

    /**
     * 显示等待
     */
    public void openDialog(String content) {
        plog.setMessage(content);
        plog.show();
    }

    /**
     * 消除等待
     */
    public void dismissDialog() {
        plog.dismiss();
    }

    public void setDgMsg(String content) {
        // The dialog exists only after showImgDialog has built it, so this must follow that call.
        dialog.setMessage(content);
    }

    public void showImgDialog() {
        // The chooser is built once and reused. Item 0 asks the camera to write to the temp file
        // through EXTRA_OUTPUT, and any other item opens the gallery picker.
        if (null == dialog) dialog = new AlertDialog.Builder(this).setItems(new String[]{"相机", "相册"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
                    startActivityForResult(intent, 234);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 123);
                }
            }
        }).create();
        if (!dialog.isShowing())
            dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 123 gallery pick, 234 camera capture, 345 crop finished; results other
        // than RESULT_OK start nothing further.
        if (resultCode == RESULT_OK) {
            if (requestCode == 123) {//本地选择裁剪
                Uri originalUri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                // Queries the DATA column to turn the picked content Uri into a file path; if the
                // cursor is null, CropActivity starts with no path extra.
                Cursor cursor = managedQuery(originalUri, proj, null, null, null);
                Intent tent = new Intent(getBaseContext(), CropActivity.class);
                if (null != cursor) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String path = cursor.getString(column_index);
                    tent.putExtra("path", path);
                }
                startActivityForResult(tent, 345);
            } else if (requestCode == 234) {//拍照获取图片裁剪
                // Reloads the stored CropInfo to find the file the camera was told to write.
                cropInfo = (CropInfo) FileUtil.get(actName, getBaseContext());
                Intent tent = new Intent(getBaseContext(), CropActivity.class);
                tent.putExtra("path", cropInfo.getFile().getAbsolutePath());
                startActivityForResult(tent, 345);
            } else if (requestCode == 345) {
                String ppath = data.getStringExtra("path");
                // The cropped path is set on the stored CropInfo, keeping its other fields, or on
                // a new one when none is stored.
                CropInfo ci = (CropInfo) FileUtil.get(actName, getBaseContext());
                if (ValidateUtil.isValid(ci))
                    ci.setFile(new File(ppath));
                else {
                    ci = new CropInfo();
                    ci.setFile(new File(ppath));
                }
                // Unlike cancel, this call is not guarded, so a listener must be set before a crop
                // completes.
                onCropListener.onFinishCrop(ci);
                Log.i("crop", ppath);
            }
        }
        // A cancel from the camera, gallery or crop step all end up here.
        if (resultCode == RESULT_CANCELED) {
            if (ValidateUtil.isValid(onCropListener))
                onCropListener.cancel();
        }
    }

    public OnCropListener getOnCropListener() {
        return onCropListener;
    }

    public void setOnCropListener(OnCropListener onCropListener) {
        this.onCropListener = onCropListener;
    }

    /**
     * 裁剪监听器
     */
    public interface OnCropListener {
        void cancel();//取消

        void onPreCrop(CropInfo cropInfo);//预备裁剪，将保存文件返回

        void fail(String msg);//进行裁剪失败

        void onGetLast(String path);//当从冷启动中获取原有文件路径

        void onFinishCrop(CropInfo cropInfo);//完成剪裁
    }
}
