/*
 * Image picker and uploader that reports back to its caller through onActivityResult. The caller's
 * extras set needTailor and upYunSavePath. The user then picks the camera or the gallery, and the
 * returned image is decoded to a bitmap, optionally cropped to a centred square, compressed to
 * JPEG and posted by Uploader with the save path as save-key. A finished upload returns RESULT_OK
 * with the path under the key path. A failed one shows a toast and keeps the screen open for
 * another try.
 */
package com.selrivan.qmdgclient.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.api.upyun.Uploader;
import com.selrivan.qmdgclient.api.upyun.http.PostData;
import com.selrivan.qmdgclient.api.upyun.listener.CompleteListener;
import com.selrivan.qmdgclient.api.upyun.listener.ProgressListener;
import com.selrivan.qmdgclient.ui.base.BaseActivity;
import com.selrivan.qmdgclient.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 选择图片：拍照或从相册选择，needTailor时裁成正方形，上传到upYunSavePath后返回该路径
 */
public class ChoiceHeadImgActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that tell the two picker results apart in onActivityResult.
     */
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_ALBUM = 2;

    private TextView tv_camera_vc;
    private TextView tv_album_ar;
    private Button btn_canel;
    private ProgressBar pb_progress;

    private boolean needTailor;
    private String upYunSavePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_head_img);
        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void initHead() {
    }

    @Override
    public void initView() {
        tv_camera_vc = (TextView) findViewById(R.id.tv_camera_vc);
        tv_album_ar = (TextView) findViewById(R.id.tv_album_ar);
        btn_canel = (Button) findViewById(R.id.btn_canel);
        pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
    }

    @Override
    public void initListener() {
        tv_camera_vc.setOnClickListener(this);
        tv_album_ar.setOnClickListener(this);
        btn_canel.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        Bundle bundle = getIntent().getExtras();
        // Read in onCreate, before any result arrives. upload needs upYunSavePath to be non-null.
        needTailor = bundle.getBoolean("needTailor");
        upYunSavePath = bundle.getString("upYunSavePath");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_camera_vc:
                // Without an output Uri, the camera returns only a small bitmap in the result's
                // data extra.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                break;
            case R.id.tv_album_ar:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_ALBUM);
                break;
            case R.id.btn_canel:
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or an empty result is ignored and the screen stays open.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        try {
            if (requestCode == REQUEST_CAMERA) {
                bitmap = (Bitmap) data.getExtras().get("data");
            } else if (requestCode == REQUEST_ALBUM) {
                InputStream in = getContentResolver().openInputStream(data.getData());
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
        } catch (Exception e) {
            // A failed read leaves bitmap null, which the toast below reports.
            e.printStackTrace();
        }
        if (bitmap == null) {
            Toast.makeText(getApplicationContext(), "读取图片失败!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (needTailor) {
            // A 640x480 image gives a size of 480 and offsets of 80 and 0, which keeps the centre
            // square.
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        }
        upload(bitmap);
    }

    private void upload(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        PostData postData = new PostData();
        postData.data = out.toByteArray();
        // The file name is the part after the last slash, so a/b/123.jpg gives 123.jpg. A path
        // without a slash is used whole.
        postData.fileName = upYunSavePath.substring(upYunSavePath.lastIndexOf('/') + 1);
        postData.params = new HashMap<String, String>();
        postData.params.put("save-key", upYunSavePath);
        pb_progress.setVisibility(View.VISIBLE);
        Uploader.upload(Constants.UPLOAD_URL, postData, new ProgressListener() {
            @Override
            public void transferred(long sended, long fileLength) {
                // Percent of bytes sent: 512 of 2048 gives 25. The max avoids dividing by a total
                // of 0.
                pb_progress.setProgress((int) (sended * 100 / Math.max(fileLength, 1)));
            }
        }, new CompleteListener() {
            @Override
            public void result(boolean result, String error, String msg) {
                pb_progress.setVisibility(View.GONE);
                if (result) {
                    Intent intent = new Intent();
                    intent.putExtra("path", upYunSavePath);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "上传失败，请重试!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
