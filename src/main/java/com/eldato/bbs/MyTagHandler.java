package com.eldato.bbs;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;

import org.xml.sax.XMLReader;

/**
 * Makes the images of a post clickable. Html hands this handler only the tags it does not know
 * itself, among them the closing "html" tag that ends the document; by then every img has become
 * an ImageSpan, and each one gets a LinkSpan that opens the image in CheckView.
 */
class MyTagHandler implements Html.TagHandler {
	private final Context context;

	MyTagHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (!opening && "html".equalsIgnoreCase(tag)) {
			ImageSpan[] images = output.getSpans(0, output.length(), ImageSpan.class);
			for (int i = 0; i < images.length; i++) {
				String source = images[i].getSource();
				// The same "&flag=1" form as HtmlImageGetter, so CheckView finds the image in the
				// cache that HtmlImageGetter filled.
				if (source != null && !source.endsWith("&flag=1")) {
					source += "&flag=1";
				}
				output.setSpan(new LinkSpan(this, context, source), output.getSpanStart(images[i]),
						output.getSpanEnd(images[i]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
}
