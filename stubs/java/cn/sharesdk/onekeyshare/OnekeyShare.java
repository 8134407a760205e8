// Stand-in for ShareSDK's OnekeyShare: show() hands title, text and url to Android's own share sheet; no share service is called.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
    private String title;
    private String text;
    private String url;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void addHiddenPlatform(String platform) {
    }

    /**
     * The listener is dropped here, unlike in ShareSDK's OnekeyShare, which reports each share's
     * completion, error or cancel to it.
     */
    public void setCallback(PlatformActionListener callback) {
    }

    public void show(Context context) {
        String body = text == null ? "" : text;
        if (url != null) {
            body = body.length() == 0 ? url : body + "\n" + url;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, body);
        Intent chooser = Intent.createChooser(send, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
