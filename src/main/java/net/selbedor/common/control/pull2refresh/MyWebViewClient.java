/*
 * Drives a WebView's page lifecycle. Tel, sms and one chat link prefix go to other apps through
 * ACTION_VIEW intents. A loading overlay covers the page from onPageStarted to onPageFinished, and
 * onReceivedError adds an error overlay that reloads the page when tapped. Each overlay is
 * inflated once, added as a child of the WebView, and after that only resized and shown or hidden.
 * While an overlay is up, a touch listener that consumes every event keeps the page still;
 * onPageFinished replaces it with one that lets events through.
 */
package net.selbedor.common.control.pull2refresh;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.selbedor.common.R;
import net.selbedor.common.iface.ActivityInterface;

public class MyWebViewClient extends WebViewClient
{

	private View loadingView;
	private View loadingFailedView;
	private ActivityInterface _activity;
	/**
	 * When false, onPageStarted shows no loading overlay; it starts true.
	 */
	private boolean showLoading = true;

	public MyWebViewClient(ActivityInterface activity)
	{
		this._activity = activity;
	}

	public boolean isShowLoading()
	{
		return showLoading;
	}

	public void setShowLoading(boolean showLoading)
	{
		this.showLoading = showLoading;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Only the links handed to other apps are overridden; any other link loads in the WebView.
		boolean override = false;
		if (url.startsWith("tel"))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			_activity.getActivity().startActivity(intent);
			override = true;
		}
		else if (url.startsWith("sms"))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			_activity.getActivity().startActivity(intent);
			override = true;
		}
		else if(url.startsWith("http://wpa.qq.com/msgrd"))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			_activity.getActivity().startActivity(intent);
			override = true;
		}
		return override;
	}

	private void addLoadingView(WebView view, String url)
	{
		LayoutInflater inflater = _activity.getActivity().getLayoutInflater();
		loadingView = inflater.inflate(R.layout.loading_layout,
				null);
		view.addView(loadingView);
		// block touches while the page is loading
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		// Inflated without a parent, the overlay only gets layout params from addView, so they are
		// read after it and then set to the WebView's current size.
		ViewGroup.LayoutParams lp = loadingView
				.getLayoutParams();
		lp.width = view.getWidth();
		lp.height = view.getHeight();
		loadingView.setLayoutParams(lp);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		// With showLoading off nothing is shown, and onPageFinished leaves touches unchanged
		// unless the error overlay blocked them.
		if (showLoading == false)
		{
		}
		else if (loadingView == null)
		{
			addLoadingView(view, url);
		}
		else
		{
			ViewGroup.LayoutParams lp = loadingView
					.getLayoutParams();
			lp.width = view.getWidth();
			lp.height = view.getHeight();
			loadingView.setLayoutParams(lp);
			// Shifting the reused overlay by the scroll offset keeps it over the visible part of a
			// scrolled page rather than the top of the content.
			loadingView.setTranslationY(view.getScrollY());
			loadingView.setVisibility(View.VISIBLE);
		}
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		// Touch handling is restored when the loading overlay exists, that is, when showLoading
		// was on for at least one page, or else when the error overlay blocked it.
		if (loadingView != null)
		{
			loadingView.setVisibility(View.GONE);
			view.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					return false;
				}
			});
		}
		else if (loadingFailedView != null)
		{
			view.setOnTouchListener(null);
		}
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(final WebView view, int errorCode,
			String description, String failingUrl)
	{
		// The error overlay is built only once; a tap on it calls reloadWebView, which starts a
		// new page load.
		if (loadingFailedView == null)
		{
			LayoutInflater inflater = _activity.getActivity().getLayoutInflater();
			loadingFailedView = inflater.inflate(
					R.layout.loaded_failed_layout, null);
			view.addView(loadingFailedView);
			view.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					return true;
				}
			});
			ViewGroup.LayoutParams lp = loadingFailedView
					.getLayoutParams();
			lp.width = view.getWidth();
			lp.height = view.getHeight();
			loadingFailedView.setLayoutParams(lp);
			loadingFailedView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					reloadWebView(view);
				}
			});
		}
		else
		{
			ViewGroup.LayoutParams lp = loadingFailedView
					.getLayoutParams();
			lp.width = view.getWidth();
			lp.height = view.getHeight();
			loadingFailedView.setLayoutParams(lp);
			// The reused overlay is sized to the WebView, and its top edge is placed at the scroll
			// offset before it is shown.
			loadingFailedView.setTop(view.getScrollY());
			loadingFailedView.setVisibility(View.VISIBLE);
		}
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onLoadResource(WebView view, String url)
	{
		super.onLoadResource(view, url);
	}

	/**
	 * Hides the error overlay before reloading, so it is already gone when onPageStarted shows the
	 * loading overlay for the new load.
	 */
	private void reloadWebView(final WebView view)
	{
		loadingFailedView.setVisibility(View.GONE);
		view.reload();
	}

}
