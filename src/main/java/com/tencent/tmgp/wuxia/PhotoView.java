/*
 * Opens the gallery picker as soon as it is created. It copies the chosen image into a temp file
 * in the cache directory, sends the file's absolute path to the Unity object "GamePortal" through
 * its "GetPhoto" method, and then finishes. Copies left from earlier picks are identified by
 * IMAGE_PREFIX and deleted on each creation.
 */
package com.tencent.tmgp.wuxia;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoView extends Activity{
	/**
	 * Marks the temp copies so deleteTempFiles can tell them apart from other cache files.
	 */
	public static final String IMAGE_PREFIX = "qsphv";
	public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Request code for the picker; onActivityResult does not check it.
     */
    public static final int PHOTORESOULT = 3;
	private String LOG_TAG = "LOG_PHOTO";
	/**
	 * Compared against resultCode. It has the same value, 0, as Activity.RESULT_CANCELED.
	 */
	public static final int NONE = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
		startActivityForResult(intent, PHOTORESOULT);
		Log.d(LOG_TAG, "打开相册！");
		// Cleanup runs after the picker is launched but before any new copy exists, so only copies
		// from earlier picks are removed.
		deleteTempFiles(this.getCacheDir());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LOG_TAG, "resultCode ："+resultCode);
		if (resultCode == NONE) {
			Log.d(LOG_TAG, "取消选择,关闭activity");
			finish();
			return;
		}
		
		if (data == null) return;
		
		ContentResolver resolver = getContentResolver();
		Uri originalUri = data.getData();
		
		try {
			MediaStore.Images.Media.getBitmap(resolver, originalUri);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String[] proj = { MediaStore.Images.Media.DATA };
		// Stays empty if the copy fails, and Unity then receives an empty path.
		String path = "";
		
		try {
			InputStream is = resolver.openInputStream(originalUri);
			// 将选中的图片复制到缓存目录下的临时文件
			File tmpFile = File.createTempFile(IMAGE_PREFIX, null, this.getCacheDir());
			OutputStream outs = new FileOutputStream(tmpFile);
			byte[] buffer = new byte[1024];
			while(true)
			{
				// read returns up to 1024 bytes per call and -1 at end of stream, which ends the
				// loop.
				int c = is.read(buffer);
				if(c == -1)
				{
					break;
				}
				outs.write(buffer, 0, c);
			}
			outs.close();
			is.close();
			path = tmpFile.getAbsolutePath();
			Log.v(LOG_TAG, "UnitySendMessage path:" + path);
        } catch (Exception e) {
	        e.printStackTrace();
        }
		
		// Sent whether or not the copy succeeded.
		UnityPlayer.UnitySendMessage("GamePortal", "GetPhoto", path);
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}
	
	/**
	 * Deletes only prefixed plain files directly inside the folder and does not descend into
	 * subdirectories. If given a single file, it deletes that file only when its name carries the
	 * prefix.
	 */
	private void deleteTempFiles(File folder) {
        try {
            if (folder.isDirectory()) {
                File[] tmpFiles = folder.listFiles();
                if (tmpFiles != null) {
                    for (File file : tmpFiles) {
                        if (file.isDirectory()) continue;

                        String filename = file.getName();
                        if (filename != null && filename.startsWith(IMAGE_PREFIX)) {
                            file.delete();
                        }
                    }
                }
            }
            else {
                String filename = folder.getName();
                if (filename != null && filename.startsWith(IMAGE_PREFIX)) {
                    folder.delete();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
