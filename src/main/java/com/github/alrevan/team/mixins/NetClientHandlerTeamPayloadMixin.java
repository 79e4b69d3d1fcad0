package com.github.alrevan.team.mixins;

import com.github.alrevan.team.system.TeamClientState;
import com.github.alrevan.team.system.TeamSync;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.Minecraft;
import net.minecraft.NetClientHandler;
import net.minecraft.Packet250CustomPayload;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(NetClientHandler.class)
public abstract class NetClientHandlerTeamPayloadMixin {
    private static final Logger LOGGER = LogManager.getLogger("TeamMod/TeamNetClient");

    @Shadow
    private Minecraft mc;

    @Inject(method = "handleCustomPayload", at = @At("HEAD"), cancellable = true)
    private void team$handleTeamPayload(Packet250CustomPayload packet, CallbackInfo ci) {
        if (packet == null || !TeamSync.CHANNEL.equals(packet.channel)) {
            return;
        }
        if (packet.data == null || packet.data.length == 0) {
            LOGGER.warn("Dropped empty team payload on client");
            ci.cancel();
            return;
        }
        if (packet.data.length > TeamSync.MAX_PACKET_BYTES) {
            LOGGER.warn("Dropped oversized team payload on client, bytes={}", packet.data.length);
            ci.cancel();
            return;
        }

        byte action = -1;

        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.data));
            TeamSync.Header header = TeamSync.readActionHeader(in);
            if (!header.isSupported()) {
                LOGGER.warn("Dropped team payload on client due to unsupported protocol version {}", header.version);
                ci.cancel();
                return;
            }
            action = header.action;
            if (action == TeamSync.ACTION_INVITE_NOTIFY) {
                String inviter = in.readUTF();
                String teamName = in.readUTF();
                if (!TeamSync.isValidTextPayload(inviter) || !TeamSync.isValidTextPayload(teamName)) {
                    LOGGER.warn("Dropped invalid invite notify payload on client, inviterChars={}, teamNameChars={}",
                            inviter == null ? -1 : inviter.length(),
                            teamName == null ? -1 : teamName.length());
                    ci.cancel();
                    return;
                }
                TeamClientState.onInviteReceived(mc, inviter, teamName);
            } else if (action == TeamSync.ACTION_STATE_SYNC) {
                boolean inTeam = in.readBoolean();
                if (!inTeam) {
                    TeamClientState.onTeamStateSync(false, "", false, null);
                } else {
                    String teamName = in.readUTF();
                    if (!TeamSync.isValidTextPayload(teamName)) {
                        LOGGER.warn("Dropped invalid team state sync name on client, chars={}",
                                teamName == null ? -1 : teamName.length());
                        ci.cancel();
                        return;
                    }
                    boolean leader = in.readBoolean();
                    int memberCount = in.readInt();
                    if (memberCount < 0 || memberCount > TeamSync.MAX_SYNC_MEMBERS) {
                        LOGGER.warn("Dropped invalid team state sync memberCount={}", memberCount);
                        ci.cancel();
                        return;
                    }
                    List<String> members = new ArrayList<String>();
                    for (int i = 0; i < memberCount; i++) {
                        String memberName = in.readUTF();
                        if (!TeamSync.isValidTextPayload(memberName)) {
                            LOGGER.warn("Dropped invalid team state sync member name on client, index={}, chars={}",
                                    i,
                                    memberName == null ? -1 : memberName.length());
                            ci.cancel();
                            return;
                        }
                        members.add(memberName);
                    }
                    TeamClientState.onTeamStateSync(true, teamName, leader, members);
                }
            } else {
                LOGGER.warn("Dropped unknown team payload action on client, action={}", action);
            }
        } catch (Exception ex) {
            LOGGER.warn("Failed to parse team payload on client, action={}", action, ex);
        }
        ci.cancel();
    }
}
