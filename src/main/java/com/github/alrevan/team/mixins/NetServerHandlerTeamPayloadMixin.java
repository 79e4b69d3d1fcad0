package com.github.alrevan.team.mixins;

import com.github.alrevan.team.system.TeamService;
import com.github.alrevan.team.system.TeamSync;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import net.minecraft.NetServerHandler;
import net.minecraft.Packet250CustomPayload;
import net.minecraft.ServerPlayer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(NetServerHandler.class)
public abstract class NetServerHandlerTeamPayloadMixin {
    private static final Logger LOGGER = LogManager.getLogger("TeamMod/TeamNetServer");

    @Shadow
    public ServerPlayer playerEntity;

    @Inject(method = "handleCustomPayload", at = @At("HEAD"), cancellable = true)
    private void team$handleTeamPayload(Packet250CustomPayload packet, CallbackInfo ci) {
        if (packet == null || !TeamSync.CHANNEL.equals(packet.channel)) {
            return;
        }
        if (packet.data == null || packet.data.length == 0) {
            LOGGER.warn("Dropped empty team payload from {}", playerEntity == null ? "<unknown>" : playerEntity.getEntityName());
            ci.cancel();
            return;
        }
        if (packet.data.length > TeamSync.MAX_PACKET_BYTES) {
            LOGGER.warn("Dropped oversized team payload from {}, bytes={}",
                    playerEntity == null ? "<unknown>" : playerEntity.getEntityName(),
                    packet.data.length);
            ci.cancel();
            return;
        }

        byte action = -1;

        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.data));
            TeamSync.Header header = TeamSync.readActionHeader(in);
            if (!header.isSupported()) {
                LOGGER.warn("Dropped team payload from {} due to unsupported protocol version {}",
                        playerEntity == null ? "<unknown>" : playerEntity.getEntityName(),
                        header.version);
                ci.cancel();
                return;
            }

            action = header.action;
            if (!isSupportedClientAction(action)) {
                LOGGER.warn("Dropped unknown team action {} from {}",
                        action,
                        playerEntity == null ? "<unknown>" : playerEntity.getEntityName());
                ci.cancel();
                return;
            }

            String text = "";
            if (requiresTextPayload(action)) {
                text = in.readUTF();
                if (!TeamSync.isValidTextPayload(text)) {
                    LOGGER.warn("Dropped team payload from {} due to oversized text payload, action={}, chars={}",
                            playerEntity == null ? "<unknown>" : playerEntity.getEntityName(),
                            action,
                            text == null ? -1 : text.length());
                    ci.cancel();
                    return;
                }
            }

            TeamService.handlePayload(playerEntity, action, text);
        } catch (Exception ex) {
            LOGGER.warn("Failed to parse team payload from {}, action={}",
                    playerEntity == null ? "<unknown>" : playerEntity.getEntityName(),
                    action,
                    ex);
        }
        ci.cancel();
    }

    private static boolean requiresTextPayload(byte action) {
        return action == TeamSync.ACTION_CREATE
                || action == TeamSync.ACTION_INVITE
                || action == TeamSync.ACTION_TRANSFER
                || action == TeamSync.ACTION_RENAME
                || action == TeamSync.ACTION_KICK
                || action == TeamSync.ACTION_INVITE_ACCEPT
                || action == TeamSync.ACTION_INVITE_DENY;
    }

    private static boolean isSupportedClientAction(byte action) {
        return action == TeamSync.ACTION_CREATE
                || action == TeamSync.ACTION_INVITE
                || action == TeamSync.ACTION_LEAVE
                || action == TeamSync.ACTION_TRANSFER
                || action == TeamSync.ACTION_RENAME
                || action == TeamSync.ACTION_KICK
                || action == TeamSync.ACTION_INVITE_ACCEPT
                || action == TeamSync.ACTION_INVITE_DENY
                || action == TeamSync.ACTION_QUERY_STATE;
    }

}
