// Stand-in for PictureSelector 2.x: picks pictures through the system gallery (ACTION_GET_CONTENT) and hands them back as files.
package com.luck.picture.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    /**
     * Files of at most this size are used as their own compressed copy.
     */
    private static final long COMPRESS_IGNORE_BYTES = 100 * 1024;
    private static final int COMPRESS_MAX_SIDE = 1280;

    static PictureSelectionModel pending;
    private static Context appContext;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int chooseMode) {
        return new PictureSelectionModel(activity, chooseMode);
    }

    /**
     * Shows the picture at position full screen; a tap closes it.
     */
    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        // Only the one picture at position is shown, in a full-screen dialog, whereas the library
        // opens its own preview screen that pages through the whole list.
        LocalMedia media = medias.get(position);
        ImageView image = new ImageView(activity);
        image.setImageBitmap(BitmapFactory.decodeFile(media.getCompressPath() != null ? media.getCompressPath() : media.getPath()));
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(image);
        dialog.show();
    }

    /**
     * The selection after a pick: the preselected pictures followed by the picked ones, up to the
     * maximum, or none when that is fewer than the minimum. Picked content is copied to files in the
     * cache directory.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        PictureSelectionModel model = pending;
        if (data == null || model == null) {
            return result;
        }
        result.addAll(model.selection);
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            if (result.size() >= model.maxSelectNum) {
                break;
            }
            try {
                LocalMedia media = new LocalMedia();
                media.setPath(toFile(uri).getPath());
                if (model.compress) {
                    media.setCompressPath(compress(media.getPath()));
                }
                result.add(media);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Falling short of the minimum empties the whole result here, preselected pictures
        // included; the library's own picker screen keeps the user from confirming fewer than the
        // minimum and returns its list in the result intent.
        if (result.size() < model.minSelectNum) {
            result.clear();
        }
        return result;
    }

    private static File toFile(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File dir = new File(appContext.getCacheDir(), "picture_selector");
        dir.mkdirs();
        File file = new File(dir, System.nanoTime() + ".jpg");
        try (InputStream in = appContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("no content for " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    private static String compress(String path) throws IOException {
        if (new File(path).length() <= COMPRESS_IGNORE_BYTES) {
            return path;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > COMPRESS_MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File out = new File(appContext.getCacheDir(), "picture_selector/c_" + new File(path).getName());
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        }
        return out.getPath();
    }
}
