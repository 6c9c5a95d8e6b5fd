/*
 * Outgoing packet that sends an error message text to the server.
 */
package com.prirotor.shenmo.packetExec;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ServerSendError extends Packet{

	private String errorContent;
	
	@Override
	public PacketType getType() {
		return PacketType.ServerSendError;
	}

	@Override
	public void readFromStream(DataInputStream input) throws IOException {
		
	}

	@Override
	public byte[] writeToStream() throws IOException {
		// With no message the body is null, and HttpConn.sendRequest then sends nothing.
		if(errorContent == null)
			return null;
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(bOut);
		dataOut.writeShort(getType().getValue());
		// The length prefix counts bytes in the platform default charset, not characters; "abc"
		// gives 2+4+3 = 9 bytes in all.
		dataOut.writeInt(errorContent.getBytes().length);
		dataOut.write(errorContent.getBytes());
		return bOut.toByteArray();
	}

	public String getErrorContent() {
		return errorContent;
	}

	public void setErrorContent(String errorContent) {
		this.errorContent = errorContent;
	}

}
