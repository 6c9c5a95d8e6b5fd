/*
 * Reply packet, type 0x2111, whose body is a single string read with readUTF.
 */
package com.prirotor.shenmo.packetExec;

import java.io.DataInputStream;
import java.io.IOException;

public class ResponseJsonStr extends Packet{

	private String response;
	
	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	@Override
	public PacketType getType() {
		return PacketType.ResponseJsonStr;
	}

	@Override
	public void readFromStream(DataInputStream input) throws IOException {
		response = input.readUTF();
	}

	@Override
	public byte[] writeToStream() throws IOException {
		// Returning null makes HttpConn.sendRequest skip sending, so this type is receive-only.
		return null;
	}

}
