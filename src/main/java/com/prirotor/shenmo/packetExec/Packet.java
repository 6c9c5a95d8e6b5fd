package com.prirotor.shenmo.packetExec;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Subclasses need a public no-arg constructor, because PacketType.getPacketInstance() creates them
 * by reflection.
 */
public abstract class Packet {

	public Packet(){
	};
	
	/**
	 * read packet data
	 * 
	 * @param input
	 *            inputStream from a connection
	 * @throws IOException
	 */
	public abstract void readFromStream(DataInputStream input)throws IOException;
		
	/**
	 * Returns the request body. Null means nothing to send.
	 */
	public abstract byte[] writeToStream()throws IOException;
	
	/**
	 * 
	 * @return it's own packet type 
	 */
	public abstract PacketType getType();
}
