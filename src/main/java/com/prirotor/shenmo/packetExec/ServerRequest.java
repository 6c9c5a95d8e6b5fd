/*
 * Outgoing request packet that carries a one-byte command and a text payload.
 */
package com.prirotor.shenmo.packetExec;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ServerRequest extends Packet{

	public static final byte Command_RequestPush = 0x01;//推送消息
	public static final byte Command_PushLog = 0x02;
	public static final byte Command_EnterFlag = 0x03;
	
	private byte command;
	private String content;
	@Override
	public PacketType getType() {
		return PacketType.ServerCommonRequest;
	}

	@Override
	public void readFromStream(DataInputStream input) throws IOException {
		
	}

	@Override
	public byte[] writeToStream() throws IOException {
		// The body is the short type 0x1111, the command byte, then content written through
		// writeUTF. writeUTF adds a two-byte length prefix and throws UTFDataFormatException once
		// the encoded text exceeds 65535 bytes. For example, command 0x02 with "ok" gives 2+1+2+2
		// = 7 bytes.
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(bOut);
		short type = getType().getValue();
		dataOut.writeShort(type);
		dataOut.writeByte(command);
		dataOut.writeUTF(content);
		return bOut.toByteArray();
	}
	public byte getCommand() {
		return command;
	}

	public void setCommand(byte command) {
		this.command = command;
	}
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
