/*
 * Link span that, on click, opens its stored address in an outside viewer through an ACTION_VIEW
 * intent started from the content activity it was given.
 */
package com.eldato.bbs;

import android.content.Intent;
import android.net.Uri;
import android.text.style.URLSpan;
import android.view.View;

class ExternalUrlSpan extends URLSpan {
	
	XianmoBBSContentActivity activity;
	  private String url;
	  @Override
	  public void onClick(View v) {
	   if(url != null && !url.trim().equals("")){
		   Intent intent = new Intent();
		   intent.setAction(Intent.ACTION_VIEW);
		   // Removes the "/wap/out?url=" redirect prefix so the viewer gets the target address
		   // itself; blank addresses never reach this point.
		   url = url.trim().replaceAll("/wap/out?url=", "").replace("/wap/out?url=", "");
		   intent.setData(Uri.parse(url.trim()));
		   activity.startActivity(intent);
	   }
	  }

	  protected ExternalUrlSpan(XianmoBBSContentActivity activity, String url) {
		  super(url);
		  this.activity = activity;
		  this.url = url;
	  }
}
