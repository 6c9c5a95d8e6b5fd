/*
 * Posts one framed protocol packet per sendRequest call and parses the reply into a Packet, which
 * getResponsePacket returns afterwards. The request body is the byte 0xae, the int length of the
 * HttpEncode.doMyEncode output, those bytes, then 0xaf. The reply's short type selects the Packet
 * class through PacketType. Failures are printed rather than thrown, which leaves the response
 * null.
 */
package com.prirotor.shenmo.packetExec;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 通过HTTP POST发送协议包并读取响应包
 */
public class HttpConn {

	private String url;
	private HttpURLConnection connection;
	private DataOutputStream outputStream;
	private DataInputStream inputStream;
	private Packet responsePacket;
	public boolean isUsed;

	public HttpConn(String url) {
		this.url = url;
	}

	/**
	 * 判断是否是本地地址
	 * 
	 * @return 地址中包含localhost时为true
	 */
	public boolean isLoacl() {
		return url.indexOf("localhost") != -1;
	}

	public void setAddr(String addr) {
		this.url = "http://"
				+ addr
				+ this.url.substring(this.url.lastIndexOf(":"),
						this.url.length());
	}

	public void sendRequest(Packet request) {
		// Cleared first so a failed or skipped call never leaves the previous reply visible.
		responsePacket = null;
		try {
			byte[] input = request.writeToStream();
			// A null body, as ResponseJsonStr returns, means no connection is opened; the finally
			// block still runs close, which clears isUsed.
			if (input == null)
				return;
			isUsed = true;
			URL realUrl = new URL(this.url);
			connection = (HttpURLConnection) realUrl.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setReadTimeout(30000);
			connection.setConnectTimeout(30000);
			outputStream = new DataOutputStream(connection.getOutputStream());
			outputStream.writeByte(0xae);
			byte[] encode = HttpEncode.doMyEncode(input);

			outputStream.writeInt(encode.length);
			outputStream.write(encode);
			outputStream.writeByte(0xaf);
			outputStream.flush();
			outputStream.close();
			readResponse();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
					outputStream = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (inputStream != null) {
				try {
					inputStream.close();
					inputStream = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			close();
		}
	}

	private void readResponse() throws IOException, IllegalAccessException,
			InstantiationException {
		int retCode = connection.getResponseCode();
		// Any status other than 200 leaves responsePacket null without raising an error.
		if (retCode == HttpURLConnection.HTTP_OK) {
			inputStream = new DataInputStream(connection.getInputStream());
			// The leading byte, int and byte are read and discarded; only the short type that
			// follows is used.
			inputStream.readByte();
			inputStream.readInt();
			inputStream.readByte();
			short type = inputStream.readShort();
			PacketType tType = PacketType.getPacket(type);
			if (tType == null)
				throw new IOException("Unknown packet type: " + type);
			responsePacket = tType.getPacketInstance();
			responsePacket.readFromStream(inputStream);
			inputStream.readByte();
			inputStream.close();
		}
	}

	public Packet getResponsePacket() {
		return responsePacket;
	}

	public void close() {
		if (connection != null) {
			connection.disconnect();
		}
		isUsed = false;
	}
}
