/*
 * Loads recharge zones and payment-method rows from /data/pay.txt into parallel static arrays,
 * once at class initialization and again on lookup if nothing was found. A caller then picks a
 * payment method, and its test or live URL becomes the shared address field. queryCardValue posts
 * a card number and the channel id to that address on a background thread and passes the reply
 * text to a listener. Call selectAddress first; otherwise address stays null and the listener gets
 * the no-address error at once.
 */
package com.eldato.XianMo_OL;

import com.eldato.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 充值配置：充值区、支付方式表和所选支付方式的充值地址，读自/data/pay.txt。
 * 区表 zone: 一行一个区名；支付方式表 payway: 支付方式编号、名字、图标、显示方式、测试地址、正式地址。
 */
public class PayRequest
{
	private static final String logTag = PayRequest.class.getSimpleName() + " ";

	/** 选中的充值区，从1起 */
	public static int defaultZone = 1;
	/** 充值区的名字 */
	public static String[] zoneNames;
	/** 测试模式下用测试地址充值 */
	public static boolean testMode = true;
	/** 支付方式表，各数组按行对应 */
	public static int[] payWayIds;
	public static String[] payWayNames;
	public static String[] payWayPics;
	public static byte[] drawTypes;
	private static String[] testAddresses;
	private static String[] addresses;
	/** 当前支付方式的充值地址 */
	public static String address;

	static {
		loadData();
	}

	/** 读取充值区和支付方式表，已读过时不再读 */
	public static void loadData() {
		// A null payWayIds means nothing was loaded, so a file with no payway rows is parsed again
		// on every lookup.
		if (payWayIds == null) {
			// Reset because a repeated load would otherwise append the zone names a second time.
			zoneNames = null;
			String data = Tools.readTextResource("/data/pay.txt");
			String[][] zones = Tools.parseStringTable(data, "zone:", "end", null, "\t");
			for (int i = 0; zones != null && i < zones.length; i++) {
				zoneNames = Tools.appendString(zoneNames, zones[i][0]);
			}
			String[][] ways = Tools.parseStringTable(data, "payway:", "end", null, "\t");
			// Each row needs at least six tab-separated columns, and every array grows by one per
			// row, so the index from findPayWay picks the matching test and live address.
			for (int i = 0; ways != null && i < ways.length; i++) {
				payWayIds = Tools.appendInt(payWayIds, Tools.parseInt(ways[i][0]));
				payWayNames = Tools.appendString(payWayNames, ways[i][1]);
				payWayPics = Tools.appendString(payWayPics, ways[i][2]);
				drawTypes = Tools.appendByte(drawTypes, Tools.parseByte(ways[i][3]));
				testAddresses = Tools.appendString(testAddresses, ways[i][4]);
				addresses = Tools.appendString(addresses, ways[i][5]);
			}
			if (payWayIds == null) {
				DebugLog.logCall(logTag, "loadData", "读取充值配置失败，数据为空！");
			}
		}
	}

	/**
	 * @return 支付方式在表中的下标，没有时为-1
	 */
	public static int findPayWay(int payType) {
		loadData();
		return CommonUtils.indexOfInt(payWayIds, payType);
	}

	/** 选择支付方式的充值地址，测试模式用测试地址 */
	public static void selectAddress(int payType) {
		int index = findPayWay(payType);
		// An unknown payType leaves the previously selected address in place.
		if (index >= 0) {
			address = testMode ? testAddresses[index] : addresses[index];
		}
		DebugLog.logCall(logTag, "selectAddress", "支付方式=" + payType + ",充值地址=" + address);
	}

	/**
	 * 向当前充值地址查询充值卡面值，回复为"S#面值"或"E#原因"。
	 */
	public static void queryCardValue(final String cardNumber, final TextDataListener listener) {
		// Copied so that a later selectAddress cannot change the target of a request already under
		// way.
		final String url = address;
		if (CommonUtils.isNullOrEmpty(url)) {
			// The second argument is 0 on success, 1 for no address or a non-200 status, and 3 for
			// any exception. Only this case runs on the caller's thread.
			listener.onText(0, 1, "没有充值地址");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] body = ("action=cardvalue&card=" + URLEncoder.encode(cardNumber, "UTF-8") + "&channel="
							+ URLEncoder.encode(String.valueOf(App.channelId), "UTF-8")).getBytes("UTF-8");
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
					if (conn.getResponseCode() == 200) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						try {
							byte[] buff = new byte[1024];
							for (int len; (len = in.read(buff)) != -1;) {
								bos.write(buff, 0, len);
							}
						} finally {
							// Closes the stream and connection even when a read fails partway
							// through.
							in.close();
							conn.disconnect();
						}
						listener.onText(0, 0, new String(bos.toByteArray(), "UTF-8"));
					} else {
						listener.onText(0, 1, "联网失败，状态码=" + conn.getResponseCode());
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onText(0, 3, "联网失败");
				}
			}
		}).start();
	}
}
