/*
 * InputFilter for the chat input box. It measures the text that would result from an edit with the
 * chat view's markup-aware length, and it rejects the edit with an alert once that length passes
 * the limit.
 */
package com.eldato.UI;

import android.text.InputFilter;
import android.text.Spanned;

// Referenced classes of package com.eldato.UI:
//            ChatScreen

class ChatLengthFilter implements InputFilter {
	final ChatRoomView owner;
	/**
	 * Starts at 0, so setMaxLength has to be called before the filter is attached.
	 */
	private int maxLength;

	ChatLengthFilter(ChatRoomView chatscreen) {
		owner = chatscreen;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		CharSequence ret = null;
		StringBuilder str = new StringBuilder();
		// The measured string is the whole current text followed by the whole source. It is not
		// the result of splicing the range start..end into dstart..dend.
		str.append(dest.toString()).append(source.toString());
		int len = owner.getMarkupLength(str.toString());
		// Under the InputFilter contract, returning "" discards the insertion and the null in ret
		// keeps the source unchanged. The alert text quotes owner.inputMaxLength, not this
		// filter's maxLength.
		if(len > maxLength) {
			owner.showAlert("\u63d0\u793a", (new StringBuilder()).append("\u804a\u5929\u5185\u5bb9\u6bcf\u6b21\u6700\u591a\u8f93\u5165").append(owner.inputMaxLength).append("\u4e2a\u5b57\uff01").toString());
			return "";
		}
		return ret;
	}
}
