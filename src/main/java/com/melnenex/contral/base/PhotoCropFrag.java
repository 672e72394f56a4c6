/*
 * Fragment version of the pick-and-crop flow, using the hosting activity as context.
 * onActivityCreated restores the CropInfo stored under the fragment subclass's name and reuses its
 * file when it still exists. When nothing is stored, it saves an empty CropInfo with no file. Each
 * choice in showImgDialog makes a new temp name, and the camera choice stores it before launching.
 * Results come back to this fragment's onActivityResult, which starts CropActivity for gallery and
 * camera results and hands the cropped file to OnCropListener.
 */
package com.melnenex.contral.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.melnenex.domain.CropInfo;
import com.melnenex.util.FileUtil;
import com.melnenex.util.ValidateUtil;

import java.io.File;

public class PhotoCropFrag extends Fragment {

    private OnCropListener onCropListener;
    private AlertDialog dialog;
    private File sdcardTempFile;
    private ProgressDialog plog;
    private String actName;
    private CropInfo cropInfo;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        actName = this.getClass().getSimpleName();
        // Keyed by the fragment subclass's simple name, so each subclass has its own stored state.
        cropInfo = (CropInfo) FileUtil.get(actName, getActivity());
        if (ValidateUtil.isValid(cropInfo)) {
            if (ValidateUtil.isValid(cropInfo.getFile())) {
                // onGetLast only fires if the listener was set before onActivityCreated runs.
                if (cropInfo.getFile().isFile() && cropInfo.getFile().exists()) {
                    sdcardTempFile = cropInfo.getFile();
                    if (ValidateUtil.isValid(onCropListener))
                        onCropListener.onGetLast(cropInfo.getFile().getAbsolutePath());
                } else {
                    sdcardTempFile = new File(FileUtil.getSaveFilePath(), "tmp_pic_" + System.currentTimeMillis() + ".jpg");
                    cropInfo.setFile(sdcardTempFile);
                    FileUtil.save(cropInfo, actName, getActivity());
                }
            } else {
                sdcardTempFile = new File(FileUtil.getSaveFilePath(), "tmp_pic_" + System.currentTimeMillis() + ".jpg");
                cropInfo.setFile(sdcardTempFile);
                FileUtil.save(cropInfo, actName, getActivity());
            }
        } else {
            cropInfo = new CropInfo();
            // This CropInfo has no file yet; the camera choice in showImgDialog sets one before
            // anything reads it.
            FileUtil.save(cropInfo, actName, getActivity());
        }

        File f = new File(FileUtil.getSaveFilePath());
        if (!f.exists()) {
            f.mkdirs();
        }

        // openDialog and dismissDialog need this, so they only work after onActivityCreated.
        plog = new ProgressDialog(getActivity());
    }

    public void openDialog(String content) {
        plog.setMessage(content);
        plog.show();
    }

    public void dismissDialog() {
        plog.dismiss();
    }

    public void setDgMsg(String content) {
        // Works only after showImgDialog has created the dialog.
        dialog.setMessage(content);
    }

    public void showImgDialog() {
        if (null == dialog) dialog = new AlertDialog.Builder(getActivity()).setItems(new String[]{"相机", "相册"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new tmp_pic_<millis>.jpg name is made on every choice; only the camera branch
                // records it.
                sdcardTempFile = new File(FileUtil.getSaveFilePath(), "tmp_pic_" + System.currentTimeMillis() + ".jpg");
                if (which == 0) {
                    cropInfo.setFile(sdcardTempFile);
                    // The file must be saved before the camera starts because the 234 result step
                    // reads it back from storage.
                    FileUtil.save(cropInfo, actName, getActivity());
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 123) {
                Uri originalUri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                // The query goes through the hosting activity to turn the picked Uri into a file
                // path; a null cursor leaves the path extra unset.
                Cursor cursor = getActivity().managedQuery(originalUri, proj, null, null, null);
                Intent tent = new Intent(getActivity(), CropActivity.class);
                if (null != cursor) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String path = cursor.getString(column_index);
                    tent.putExtra("path", path);
                }
                startActivityForResult(tent, 345);
            } else if (requestCode == 234) {
                // Reads back the file saved just before the camera started.
                cropInfo = (CropInfo) FileUtil.get(actName, getActivity());
                Intent tent = new Intent(getActivity(), CropActivity.class);
                tent.putExtra("path", cropInfo.getFile().getAbsolutePath());
                startActivityForResult(tent, 345);
            } else if (requestCode == 345) {
                String ppath = data.getStringExtra("path");
                // The cropped path replaces the file on the stored CropInfo, or on a new one when
                // none is stored.
                CropInfo ci = (CropInfo) FileUtil.get(actName, getActivity());
                if (ValidateUtil.isValid(ci))
                    ci.setFile(new File(ppath));
                else {
                    ci = new CropInfo();
                    ci.setFile(new File(ppath));
                }
                // No null check here, so a listener must be set by the time a crop finishes.
                onCropListener.onFinishCrop(ci);
                Log.i("crop", ppath);
            }
        }
        // A cancel at any of the three steps is reported through cancel when a listener is set.
        if (resultCode == Activity.RESULT_CANCELED) {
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

    public interface OnCropListener {
        void cancel();

        void onPreCrop(CropInfo cropInfo);

        void fail(String msg);

        void onGetLast(String path);

        void onFinishCrop(CropInfo cropInfo);
    }
}
