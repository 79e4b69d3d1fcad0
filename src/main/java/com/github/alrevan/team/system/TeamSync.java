/*
 * Builds and parses the custom payload packets for team actions on a single channel. Each packet
 * starts with an action header. That header is one action byte, or, when the
 * team.writeVersionedPackets property is true, a marker byte, a version byte and then the action
 * byte. readActionHeader accepts both forms. Text fields are cut to 64 characters before writeUTF.
 * A payload over 4096 bytes or any write failure yields null instead of a packet, so callers must
 * handle null.
 */
package com.github.alrevan.team.system;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

import net.minecraft.Packet250CustomPayload;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TeamSync {
	private static final Logger LOGGER = LogManager.getLogger("TeamMod/TeamSync");
	public static final String CHANNEL = "TPL|TEAM";
	public static final int MAX_PACKET_BYTES = 4096;
	public static final int MAX_TEXT_PAYLOAD_CHARS = 64;
	public static final int MAX_SYNC_MEMBERS = 256;
	public static final int PROTOCOL_VERSION = 1;
	public static final byte PROTOCOL_MARKER = 0x54; // 'T'
	/**
	 * The property is read once when the class loads, so changing it later has no effect.
	 */
	public static final boolean WRITE_VERSIONED_PACKETS =
			Boolean.parseBoolean(System.getProperty("team.writeVersionedPackets", "false"));

	public static final byte ACTION_CREATE = 1;
	public static final byte ACTION_INVITE = 2;
	public static final byte ACTION_LEAVE = 3;
	public static final byte ACTION_TRANSFER = 4;
	public static final byte ACTION_RENAME = 5;
	public static final byte ACTION_INVITE_ACCEPT = 7;
	public static final byte ACTION_INVITE_DENY = 8;
	public static final byte ACTION_KICK = 9;
	public static final byte ACTION_QUERY_STATE = 10;
	public static final byte ACTION_INVITE_NOTIFY = 100;
	public static final byte ACTION_STATE_SYNC = 101;

	private TeamSync() {
	}

	/**
	 * version is 0 for unversioned headers. isSupported accepts every unversioned header, but a
	 * versioned one only at PROTOCOL_VERSION.
	 */
	public static final class Header {
		public final byte action;
		public final boolean versioned;
		public final int version;

		private Header(byte action, boolean versioned, int version) {
			this.action = action;
			this.versioned = versioned;
			this.version = version;
		}

		public boolean isSupported() {
			return !versioned || version == PROTOCOL_VERSION;
		}
	}

	public static Packet250CustomPayload createTextActionPacket(byte action, String text) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			writeActionHeader(out, action);
			// After the header the body is one writeUTF string: a two-byte length followed by
			// modified UTF-8 bytes.
			out.writeUTF(sanitizeTextPayload(text));
			return buildPacket(baos, action, true);
		} catch (Exception ex) {
			LOGGER.warn("Failed to create team text packet, action={}", action, ex);
			return null;
		}
	}

	public static Packet250CustomPayload createSimpleActionPacket(byte action) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			writeActionHeader(out, action);
			return buildPacket(baos, action, false);
		} catch (Exception ex) {
			LOGGER.warn("Failed to create team simple packet, action={}", action, ex);
			return null;
		}
	}

	public static Packet250CustomPayload createInviteNotifyPacket(String inviterName, String teamName) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			writeActionHeader(out, ACTION_INVITE_NOTIFY);
			out.writeUTF(sanitizeTextPayload(inviterName));
			out.writeUTF(sanitizeTextPayload(teamName));
			return buildPacket(baos, ACTION_INVITE_NOTIFY, true);
		} catch (Exception ex) {
			LOGGER.warn("Failed to create team invite notify packet", ex);
			return null;
		}
	}

	public static Packet250CustomPayload createStateSyncPacket(boolean inTeam, String teamName, boolean leader,
			List<String> members) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			writeActionHeader(out, ACTION_STATE_SYNC);
			// Outside a team the body is a single false. Inside one it is true, then the team
			// name, the leader flag, an int count and that many member names.
			if (!inTeam) {
				out.writeBoolean(false);
				return buildPacket(baos, ACTION_STATE_SYNC, false);
			}
			out.writeBoolean(true);
			out.writeUTF(sanitizeTextPayload(teamName));
			out.writeBoolean(leader);
			// Extra members are dropped. For example, 300 members write a count of 256 and only
			// the first 256 names, in list order.
			int memberCount = members == null ? 0 : Math.min(members.size(), MAX_SYNC_MEMBERS);
			out.writeInt(memberCount);
			for (int i = 0; i < memberCount; i++) {
				String memberName = members.get(i);
				out.writeUTF(sanitizeTextPayload(memberName));
			}
			return buildPacket(baos, ACTION_STATE_SYNC, false);
		} catch (Exception ex) {
			LOGGER.warn("Failed to create team state sync packet", ex);
			return null;
		}
	}

	public static boolean isValidTextPayload(String text) {
		return text != null && text.length() <= MAX_TEXT_PAYLOAD_CHARS;
	}

	/**
	 * Truncation counts UTF-16 chars, so a 70-char name keeps its first 64. The encoded result can
	 * still exceed 64 bytes when it contains non-ASCII characters.
	 */
	public static String sanitizeTextPayload(String text) {
		if (text == null) {
			return "";
		}
		if (text.length() <= MAX_TEXT_PAYLOAD_CHARS) {
			return text;
		}
		return text.substring(0, MAX_TEXT_PAYLOAD_CHARS);
	}

	public static void writeActionHeader(DataOutputStream out, byte action) throws IOException {
		if (WRITE_VERSIONED_PACKETS) {
			out.writeByte(PROTOCOL_MARKER);
			out.writeByte(PROTOCOL_VERSION);
			out.writeByte(action);
			return;
		}
		out.writeByte(action);
	}

	private static Packet250CustomPayload buildPacket(ByteArrayOutputStream baos, byte action, boolean textPacket) {
		byte[] data = baos.toByteArray();
		// The limit covers the whole encoded payload, header included. For example, 256 members
		// with 64-char ASCII names need 256 × 66 = 16,896 bytes, so that state sync returns null.
		if (data.length > MAX_PACKET_BYTES) {
			LOGGER.warn("Dropped {} packet creation due to oversized payload, action={}, bytes={}",
					textPacket ? "text" : "simple", action, data.length);
			return null;
		}
		return new Packet250CustomPayload(CHANNEL, data);
	}

	/**
	 * A first byte equal to PROTOCOL_MARKER is always read as the start of a versioned header. No
	 * defined action code equals it, so the two header forms stay distinct.
	 */
	public static Header readActionHeader(DataInputStream in) throws IOException {
		byte first = in.readByte();
		if (first == PROTOCOL_MARKER) {
			// The version is read unsigned, from 0 to 255. The action stays a signed byte, so 100
			// and 101 read back unchanged.
			int version = in.readUnsignedByte();
			byte action = in.readByte();
			return new Header(action, true, version);
		}
		return new Header(first, false, 0);
	}
}
