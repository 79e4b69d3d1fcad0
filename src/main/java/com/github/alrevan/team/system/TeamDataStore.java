/*
 * Stores teams and pending invites as world saved data, with one instance shared by all of a
 * server's worlds. getOrCreate maps the given world to a storage world and returns the cached
 * store if there is one. Otherwise it loads the store from map storage, copying data from either
 * of two older data names when nothing exists under the current name, then registers the store and
 * caches it. readFromNBT rebuilds both maps from their tag lists and writeToNBT writes them back.
 * The two maps are package-visible fields, so whatever is in them when the store is saved is what
 * gets written.
 */
package com.github.alrevan.team.system;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.MapStorage;
import net.minecraft.NBTBase;
import net.minecraft.NBTTagCompound;
import net.minecraft.NBTTagList;
import net.minecraft.World;
import net.minecraft.WorldSavedData;
import net.minecraft.WorldServer;
import net.minecraft.server.MinecraftServer;

public final class TeamDataStore extends WorldSavedData {

    private static final String DATA_NAME = "Team_Data";
    private static final String LEGACY_DATA_NAME_TEMPLATE = "Template_Team_Data";
    private static final String LEGACY_DATA_NAME_LOSTEMBER = "Lostember_Team_Data";
    /**
     * Guards only the reads and writes of CACHE; the loading in getOrCreate runs outside it,
     * between the two synchronized blocks.
     */
    private static final Object LOCK = new Object();
    /**
     * Weak keys let an entry drop once its world is no longer strongly referenced elsewhere, so an
     * unloaded world does not keep its store alive through this map.
     */
    private static final WeakHashMap<World, TeamDataStore> CACHE = new WeakHashMap<World, TeamDataStore>();

    private static final String KEY_TEAMS = "teams";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_LEADER = "leader";
    private static final String KEY_MEMBERS = "members";
    private static final String KEY_MEMBER = "member";

    private static final String KEY_INVITES = "invites";
    private static final String KEY_TARGET = "target";
    private static final String KEY_TEAM_ID = "teamId";

    private static final String KEY_INVITER = "inviter";
    private static final String KEY_CREATED_AT = "createdAt";

    /**
     * Keyed by team id; readFromNBT never adds a team whose id is null or empty.
     */
    final Map<String, TeamService.TeamData> teams = new HashMap<String, TeamService.TeamData>();
    /**
     * Keyed by the string TeamService.buildInviteMapKey returns for target and team id, so each
     * key holds at most one invite.
     */
    final Map<String, TeamService.InviteData> invites = new HashMap<String, TeamService.InviteData>();

    public TeamDataStore() {
        this(DATA_NAME);
    }

    public TeamDataStore(String name) {
        super(name);
    }

    /**
     * Returns null when the world is null or the storage world has no map storage, so callers must
     * handle a null store.
     */
    static TeamDataStore getOrCreate(World world) {
        World storageWorld = resolveStorageWorld(world);
        if (storageWorld == null || storageWorld.mapStorage == null) {
            return null;
        }

        synchronized (LOCK) {
            // The key is the resolved storage world, not the world passed in, so every dimension
            // of one server hits the same entry.
            TeamDataStore cached = CACHE.get(storageWorld);
            if (cached != null) {
                return cached;
            }
        }

        MapStorage storage = storageWorld.mapStorage;
        TeamDataStore store = (TeamDataStore) storage.loadData(TeamDataStore.class, DATA_NAME);
        if (store == null) {
            // Migrate data saved under older names into the current data name.
            TeamDataStore legacy = (TeamDataStore) storage.loadData(TeamDataStore.class, LEGACY_DATA_NAME_TEMPLATE);
            // The template-named data takes priority; the Lostember-named data is read only when
            // nothing is saved under the template name.
            if (legacy == null) {
                legacy = (TeamDataStore) storage.loadData(TeamDataStore.class, LEGACY_DATA_NAME_LOSTEMBER);
            }
            if (legacy != null) {
                // Entries are copied into a fresh store named DATA_NAME so the next save writes
                // them under the current name; the legacy object itself is not registered here.
                store = new TeamDataStore(DATA_NAME);
                store.teams.putAll(legacy.teams);
                store.invites.putAll(legacy.invites);
            } else {
                store = new TeamDataStore(DATA_NAME);
            }
        }
        // Registering and marking dirty on each cache miss makes sure a new or migrated store is
        // written at the next save, even if nothing in it changes.
        storage.setData(DATA_NAME, store);
        store.markDirty();

        synchronized (LOCK) {
            CACHE.put(storageWorld, store);
        }
        return store;
    }

    /**
     * Server worlds resolve to the first entry of the server's worldServers array; other worlds,
     * servers with no world array, and a null first entry fall back to the given world, and a null
     * world comes back as null.
     */
    private static World resolveStorageWorld(World world) {
        if (!(world instanceof WorldServer)) {
            return world;
        }
        MinecraftServer server = ((WorldServer) world).getMinecraftServer();
        if (server == null || server.worldServers == null || server.worldServers.length == 0) {
            return world;
        }
        WorldServer worldServer = server.worldServers[0];
        return worldServer != null ? worldServer : world;
    }

    @Override
    public void readFromNBT(NBTTagCompound nbt) {
        // Both maps are cleared first, so a reload replaces the state instead of merging into it,
        // and a null tag leaves both maps empty.
        teams.clear();
        invites.clear();
        if (nbt == null) {
            return;
        }

        NBTTagList teamList = nbt.getTagList(KEY_TEAMS);
        for (int i = 0; i < teamList.tagCount(); i++) {
            NBTBase base = teamList.tagAt(i);
            if (base instanceof NBTTagCompound) {
                NBTTagCompound tag = (NBTTagCompound) base;
                TeamService.TeamData team = new TeamService.TeamData();
                team.id = tag.getString(KEY_ID);
                team.name = tag.getString(KEY_NAME);
                team.leader = tag.getString(KEY_LEADER);
                team.members.clear();

                NBTTagList members = tag.getTagList(KEY_MEMBERS);
                for (int j = 0; j < members.tagCount(); j++) {
                    NBTBase memberBase = members.tagAt(j);
                    if (memberBase instanceof NBTTagCompound) {
                        String member = ((NBTTagCompound) memberBase).getString(KEY_MEMBER);
                        // Member entries with an empty name are dropped, so blanks are not kept as
                        // members.
                        if (member != null && member.length() > 0) {
                            team.members.add(member);
                        }
                    }
                }

                // The team is parsed fully before this check, but one with an empty id is
                // discarded and never reaches the map.
                if (team.id == null || team.id.length() <= 0) {
                    continue;
                }
                teams.put(team.id, team);
            }
        }

        NBTTagList inviteList = nbt.getTagList(KEY_INVITES);
        for (int i = 0; i < inviteList.tagCount(); i++) {
            NBTBase base = inviteList.tagAt(i);
            if (base instanceof NBTTagCompound) {
                NBTTagCompound tag = (NBTTagCompound) base;
                String target = tag.getString(KEY_TARGET);
                // An invite with no target is skipped, because the target is the first part of its
                // map key.
                if (target == null || target.length() == 0) {
                    continue;
                }
                TeamService.InviteData invite = new TeamService.InviteData();
                invite.target = target;
                invite.teamId = tag.getString(KEY_TEAM_ID);
                invite.inviter = tag.getString(KEY_INVITER);
                invite.createdAt = tag.getLong(KEY_CREATED_AT);
                String inviteKey = TeamService.buildInviteMapKey(target, invite.teamId);
                TeamService.InviteData existing = invites.get(inviteKey);
                // When two saved invites share a key, the one with the larger createdAt wins, e.g.
                // 10 then 20 keeps 20; on a tie the one read first stays.
                if (existing == null || existing.createdAt < invite.createdAt) {
                    invites.put(inviteKey, invite);
                }
            }
        }
    }

    @Override
    public void writeToNBT(NBTTagCompound nbt) {
        NBTTagList teamList = new NBTTagList();
        for (TeamService.TeamData team : teams.values()) {
            // Blank-id teams are not written, which matches the rule readFromNBT uses when
            // loading.
            if (team == null || team.id == null || team.id.length() == 0) {
                continue;
            }
            NBTTagCompound tag = new NBTTagCompound();
            tag.setString(KEY_ID, team.id);
            // A null name or leader is written as an empty string, so it reads back as empty
            // rather than null.
            tag.setString(KEY_NAME, team.name == null ? "" : team.name);
            tag.setString(KEY_LEADER, team.leader == null ? "" : team.leader);

            NBTTagList members = new NBTTagList();
            // The loop runs over a copy, not over team.members itself.
            Set<String> copied = new HashSet<String>(team.members);
            for (String member : copied) {
                if (member == null || member.length() == 0) {
                    continue;
                }
                NBTTagCompound memberTag = new NBTTagCompound();
                memberTag.setString(KEY_MEMBER, member);
                members.appendTag(memberTag);
            }
            tag.setTag(KEY_MEMBERS, members);
            teamList.appendTag(tag);
        }
        nbt.setTag(KEY_TEAMS, teamList);

        NBTTagList inviteList = new NBTTagList();
        for (Map.Entry<String, TeamService.InviteData> entry : invites.entrySet()) {
            if (entry == null || entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            NBTTagCompound tag = new NBTTagCompound();
            String target = entry.getValue().target;
            // A missing target is taken from the map key up to the first '|': the key "p1|t1"
            // gives "p1", and a key without '|' is used whole.
            if (target == null || target.length() == 0) {
                target = entry.getKey();
                int split = target.indexOf('|');
                if (split >= 0) {
                    target = target.substring(0, split);
                }
            }
            tag.setString(KEY_TARGET, target == null ? "" : target);
            tag.setString(KEY_TEAM_ID, entry.getValue().teamId == null ? "" : entry.getValue().teamId);
            tag.setString(KEY_INVITER, entry.getValue().inviter == null ? "" : entry.getValue().inviter);
            // createdAt is written as is; a value of 0 or less means the invite has not been
            // stamped yet, and TeamInviteSupport treats it as never expiring.
            tag.setLong(KEY_CREATED_AT, entry.getValue().createdAt);
            inviteList.appendTag(tag);
        }
        nbt.setTag(KEY_INVITES, inviteList);
    }
}
