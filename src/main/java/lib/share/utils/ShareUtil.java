/*
 * Shares text and a link through the system chooser as one ACTION_SEND intent. An image is
 * attached as a file URI only when asked for and when the file exists; otherwise plain text is
 * sent.
 */
package lib.share.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 分享（通过系统分享面板，可选微信）
 */
public class ShareUtil {

	private Context mContext;

	public ShareUtil(Context context) {
		mContext = context;
	}

	/**
	 * 分享文字和链接，withImage 为 true 且图片存在时附带图片
	 * 
	 * @param title
	 *            分享面板标题
	 * @param toTimeline
	 *            分享到朋友圈（系统分享面板中由用户自选目标，不区分）
	 */
	public void shareWechat(String title, String text, String imagePath, String url, boolean toTimeline,
			boolean withImage) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Text and url are joined with one space, and a null in either appears as the word null.
		intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		File imageFile = imagePath == null ? null : new File(imagePath);
		if (withImage && imageFile != null && imageFile.exists()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
		} else {
			intent.setType("text/plain");
		}
		mContext.startActivity(Intent.createChooser(intent, title));
	}
}
