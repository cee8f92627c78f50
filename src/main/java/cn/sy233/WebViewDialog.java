/*
 * Shows a url in a WebView inside a dialog, with the title and url passed through newInstance
 * arguments. Before loading, buildUrl appends an encrypted parameter set and a sign value to the
 * url. A back press first steps back through the WebView's history and closes the dialog only when
 * there is no history left.
 */
package cn.sy233;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.sy233.sdk.usercenter.model.GameInfo;

import java.net.URLEncoder;
import java.util.HashMap;

public class WebViewDialog extends BaseDialogFragment {

	private static String URL_KEY = "url";
	private static String TITLE_KEY = "title";

	protected WebView webView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = new WebPopupView(inflater.getContext());
		initContentView(view);
		// The arguments are set only by newInstance; creating the dialog any other way leaves
		// getArguments null.
		String url = getArguments().getString(URL_KEY);
		setTitle(getArguments().getString(TITLE_KEY));
		webView = (WebView) findViewById(WebPopupView.WebIdConstants.webViewId);
		webView.loadUrl(buildUrl(url));
		View img = findViewById(ResourceUtil.getId(activity, "back"));
		// If the layout has no back view, it simply gets no listener.
		if(img != null){
			img.setOnClickListener(new BackPressClickListener(this));
		}
		return view;
	}

	@Override
	public boolean shouldFixWidth() {
		return false;
	}

	@Override
	public String getDialogTag() {
		return "WebViewDialog";
	}

	@Override
	public boolean interceptBackPress() {
		boolean flag;
		// Returns true after stepping back in history, so the dialog stays open; otherwise it
		// dismisses and returns the base class result.
		if (webView.canGoBack()) {
			flag = true;
			webView.goBack();
		} else {
			dismiss();
			flag = super.interceptBackPress();
		}
		return flag;
	}

	public static WebViewDialog newInstance(String title, String url) {
		WebViewDialog dialog = new WebViewDialog();
		Bundle args = new Bundle();
		args.putString(TITLE_KEY, title);
		args.putString(URL_KEY, url);
		dialog.setArguments(args);
		return dialog;
	}

	// appends the encrypted header parameters and a signature to the url
	private String buildUrl(String url) {
		byte[] secretKey=new byte[0];
		String sign="";
		// If any step throws, the stack trace is printed and secretKey and sign keep their initial
		// values, so the url is still built.
		try {
			secretKey = CipherKeyProvider.getKey();
			byte[] encryptDate= CipherUtil.encrypt(secretKey, Encoder.decode(""));
			String encodeKey=Encoder.encode(encryptDate);
			// The sign goes straight into the query string, so it is URL-encoded as UTF-8.
			sign=URLEncoder.encode(encodeKey, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String token=(String)KeyValueStore.getInstance().get("token");
		String uuid = (String) KeyValueStore.getInstance().get("UUID");
		GameInfo gameInfo = (GameInfo)KeyValueStore.getInstance().get("gameInfo");
	
		// token and appKey are added only when present, so the encrypted set varies with login
		// state and game info.
		HashMap<Object,Object> params= new HashMap();

		params.put("uuid", uuid);
		if(!TextUtils.isEmpty(token)){
			params.put("token", token);
		}
		if (gameInfo != null){

			params.put("appKey", gameInfo.appKey);
		}
		params.put("", 5);
		params.put("gamePlatform", "android");
		// Logs only the key names, not their values.
		Logger.debug("headerParams"+params.keySet());
		String encryptedToken=ApiRequest.encodeEncrypted(params,secretKey);


		// Picks the separator: a url that already has a query gets '&', so page?a=1 becomes
		// page?a=1&token=...&sign=..., while page becomes page?token=...&sign=....
		if(url.contains("?")){
			url=url+"&token="+encryptedToken+"&sign="+sign;
		}else{
			url=url+"?token="+encryptedToken+"&sign="+sign;
		}
		return url;
	}

}
