// Stand-in for TakePhoto 4.x TakePhotoImpl: fires the gallery and camera intents, crops to a square and compresses by JPEG quality.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoImpl implements TakePhoto {

    private static final int RC_PICK_FROM_GALLERY = 1005;
    private static final int RC_PICK_FROM_CAPTURE_CROP = 1002;

    private final Activity activity;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;
    private Uri outPutUri;
    private CropOptions cropOptions;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable("outPutUri");
            cropOptions = (CropOptions) savedInstanceState.getSerializable("cropOptions");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("outPutUri", outPutUri);
        outState.putSerializable("cropOptions", cropOptions);
    }

    /**
     * The progress dialog flag is not used: compression runs at once when a picture arrives.
     */
    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        this.compressConfig = config;
    }

    @Override
    public void onPickFromGallery() {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), RC_PICK_FROM_GALLERY);
    }

    /**
     * The camera writes to the file of outPutUri (a file Uri), handed to it from API 24 on through
     * the app's FileProvider "<package>.fileprovider"; the picture is then cropped there in place.
     */
    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        Uri target = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(outPutUri.getPath()))
                : outPutUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, target)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, RC_PICK_FROM_CAPTURE_CROP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_PICK_FROM_GALLERY && requestCode != RC_PICK_FROM_CAPTURE_CROP) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        try {
            String path;
            if (requestCode == RC_PICK_FROM_GALLERY) {
                if (data == null || data.getData() == null) {
                    listener.takeCancel();
                    return;
                }
                path = toFile(data.getData()).getPath();
            } else {
                path = cropSquare(data);
            }
            deliver(TImage.of(path));
        } catch (IOException e) {
            listener.takeFail(null, e.getMessage());
        }
    }

    private File toFile(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File dir = new File(activity.getCacheDir(), "takephoto");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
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

    /**
     * Crops the centre square of the captured picture (the file at outPutUri, or the camera's
     * thumbnail when it wrote none) and scales it to the requested output size.
     */
    private String cropSquare(Intent data) throws IOException {
        File file = new File(outPutUri.getPath());
        Bitmap source = file.length() > 0 ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (source == null && data != null && data.getExtras() != null) {
            source = (Bitmap) data.getExtras().get("data");
        }
        if (source == null) {
            throw new IOException("no picture from the camera");
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        // Always the centre square, with no crop screen, where the library lets the user choose
        // the area in a crop screen.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        if (cropOptions != null && cropOptions.getOutputX() > 0 && cropOptions.getOutputY() > 0) {
            square = Bitmap.createScaledBitmap(square, cropOptions.getOutputX(), cropOptions.getOutputY(), true);
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            square.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }

    private void deliver(TImage image) {
        if (compressConfig != null) {
            try {
                image.setCompressPath(compress(image.getOriginalPath(), compressConfig.getMaxSize()));
            } catch (IOException e) {
                listener.takeFail(TResult.of(image), e.getMessage());
                return;
            }
        }
        listener.takeSuccess(TResult.of(image));
    }

    /**
     * Lowers the JPEG quality in steps of 5 until the picture fits maxSize bytes; a file already
     * that small is its own compressed copy.
     */
    private String compress(String path, int maxSize) throws IOException {
        File original = new File(path);
        if (original.length() <= maxSize) {
            return path;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("not a picture: " + path);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Only the JPEG quality drops, from 100 by 5 to at least 5 even if the result is still
        // above maxSize, and the pixel size never changes; the library's compressor first scales
        // the picture down to a maximum pixel length.
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > maxSize && quality > 5) {
            quality -= 5;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        File dir = new File(activity.getCacheDir(), "takephoto");
        dir.mkdirs();
        File out = new File(dir, "compress_" + original.getName());
        try (OutputStream stream = new FileOutputStream(out)) {
            bytes.writeTo(stream);
        }
        return out.getPath();
    }
}
