/*
 * Shows a web page full screen in its own activity, with an image button that closes it. show
 * passes the URL, a toolbar flag and an asset name for the button image as intent extras, and
 * onCreate reads them back to build the layout in code. The page and the button share a
 * RelativeLayout. Whether the page sits below the button or under it depends on the toolbar flag.
 */
package fuel.fy_libraries.fy_system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public class FY_System_WebViewWrapper extends Activity {
	
	static public void show (Context context, String url, boolean showToolbar, String backButtonImage) {
		Intent intent = new Intent(context, FY_System_WebViewWrapper.class);
		intent.putExtra("urlKey", url);
		intent.putExtra("showToolbarKey", showToolbar);
		intent.putExtra("backButtonImageKey", backButtonImage);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {				
		super.onCreate(savedInstanceState);
		
		// A missing flag defaults to true, so the page sits below the button.
		boolean showToolbar = getIntent().getBooleanExtra("showToolbarKey", true);
		String backButtonImage = getIntent().getStringExtra("backButtonImageKey");
		String url = getIntent().getStringExtra("urlKey");
		
		ImageButton backButton = new ImageButton(this);
		backButton.setBackgroundColor(Color.TRANSPARENT);
		// A fixed id lets the BELOW rule on the web view refer to the button.
		backButton.setId(1);
		
		AssetManager am = getAssets();
		InputStream istream = null; 
		try {
			// With no image name given, a bundled default asset is used; if opening fails, the
			// error is printed and the stream stays null.
			if (backButtonImage == null) {				
				istream = am.open("fy_system_webview_back_arrow.png");
			}
			else {
				istream = am.open(backButtonImage);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(istream);
		try {
			if (istream != null) {
				istream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		backButton.setImageBitmap(bitmap);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		backButton.setLayoutParams(backButtonParams);
		
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, followed links would open outside this activity instead of in
		// this view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Without the toolbar, both views align to the top, and the button, added last, is drawn
		// over the page.
		if (showToolbar) {			
			webViewParams.addRule(RelativeLayout.BELOW, backButton.getId());		
		} else {
			webViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);		
		}
		webView.setLayoutParams(webViewParams);
		
		RelativeLayout layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setContentView(layout, layoutParams);
		layout.addView(webView);
		layout.addView(backButton);
	}
}
