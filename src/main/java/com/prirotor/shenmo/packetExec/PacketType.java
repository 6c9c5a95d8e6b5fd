package com.prirotor.shenmo.packetExec;

/**
 * 协议包类型枚举
 *
 */
public enum PacketType {

	/**
	 * The value is the 16-bit id that starts each body. Each id must be unique because it indexes
	 * lookupTable.
	 */
	ServerCommonRequest((short) 0x1111, ServerRequest.class),
	ServerSendError((short)0x1113, ServerSendError.class),//设置错误消息
	ResponseJsonStr((short) 0x2111, ResponseJsonStr.class);

	/**
	 * The value the object will take during network serialization
	 */
	private short value;

	/**
	 * The Class that represents this object
	 */
	private Class<? extends Packet> packetClass;

	/**
	 * Lookup table for PacketType per Packet ID
	 * indexed by ID.
	 */
	private static PacketType[] lookupTable = null;

	/**
	 * Sets the internal lookup table
	 */
	static 
	{
		//we use HIGHEST value for max array capacity
		PacketType[] tPTList = PacketType.values();
		// The table is sized to the highest id plus one. A highest id of 0x2111 (8465) gives 8466
		// slots, most of them null.
		int HIGHEST_SERVER_VALUE = 0;
		for(PacketType tPacket : tPTList){
			if(tPacket.getValue() > HIGHEST_SERVER_VALUE)
				HIGHEST_SERVER_VALUE = tPacket.getValue();
		}
		HIGHEST_SERVER_VALUE += 1;
		lookupTable = new PacketType[HIGHEST_SERVER_VALUE];
		// Ids of 0x3000 or more stay out of the table, so getPacket() returns null for them.
		for (PacketType tPacketType : PacketType.values()) 
			//exclude Types of Server only => Value >0x3000  !
			if(tPacketType.getValue() < 0x3000)
				lookupTable[(int)tPacketType.getValue()] = tPacketType;
	}
	
	/**
	 * Creates a new PacketType enum object with a given ID and the class this
	 * represents.
	 * 
	 * @param value
	 *            The value the object will take during network serialization
	 * @param packetClass
	 *            The packet Class that the object will represent
	 */
	PacketType(short value, Class<? extends Packet> packetClass) {
		this.value = value;
		this.packetClass = packetClass;
	}

	/**
	 * Returns the value of the PacketType
	 * 
	 * @return the value of the PacketType
	 */
	public short getValue() {
		return value;
	}

	/**
	 * Creates an Instance of the packet class which represents this
	 * PacketType-Object
	 * 
	 * @return New created packet object
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public Packet getPacketInstance() throws InstantiationException,
			IllegalAccessException {
		// Needs an accessible no-arg constructor; otherwise this throws InstantiationException or
		// IllegalAccessException.
		return packetClass.newInstance();
	}

	/**
	 * Returns the PacketType object of specific id
	 * 
	 * @param id
	 *            The value of the packet type to get.
	 * @return PacketType object with private member "value" equal with id
	 */
	public static PacketType getPacket(short id) {
		// A short read from 0x8000 upward is negative. Negative or out-of-range ids give null,
		// which HttpConn turns into an IOException.
		if (id < 0 || id >= lookupTable.length)
			return null;
		return lookupTable[id];
	}
	
}
