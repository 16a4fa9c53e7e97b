/*
 * Streams the raw byte body of a PostRequestTask into the HTTP request entity, logging its length
 * and letting any write failure pass out unwrapped.
 */
package com.eldato.bbs;

import com.eldato.XianMo_OL.DebugLog;

import java.io.OutputStream;

import org.apache.http.entity.ContentProducer;

class BodyWriter implements ContentProducer{
	final PostRequestTask request;
	
     BodyWriter(PostRequestTask request) {
		this.request = request;
	}

	@Override
	public void writeTo(final OutputStream out) {
		try {
			DebugLog.logVerbose("BbsNetClient","发送数据长度=" + (request.body != null ? request.body.length : 0));
			out.write(request.body);
		} catch (final Throwable ex) {
			// Because rethrow is declared to return an exception, it can be written as a throw
			// statement; rethrow itself always throws before returning.
			throw rethrow(ex);
		}
	}

	// 不经包装地重新抛出受检异常
	private static <T extends Throwable> RuntimeException rethrow(final Throwable ex) throws T {
		// T is inferred as RuntimeException at the call, so a checked exception such as
		// IOException leaves writeTo without being wrapped.
		throw (T) ex;
	}
}
