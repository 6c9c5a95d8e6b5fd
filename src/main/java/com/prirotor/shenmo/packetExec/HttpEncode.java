/*
 * Encodes a push packet body by returning a new array holding the same bytes, so later changes to
 * the input do not reach the result.
 */
package com.prirotor.shenmo.packetExec;

/**
 * 推送协议包体的编码
 */
public class HttpEncode {

	// 明文编码：原样复制包体，推送服务器原样读取
	public static byte[] doMyEncode(byte[] input) {
		return input.clone();
	}
}
