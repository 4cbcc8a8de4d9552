// Stand-in for FTB Teams' FTBTeamsAPI: plain, written from this mod's calls.
package dev.ftb.mods.ftbteams.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/** Teams by player id, set by a test with getManager().setTeam. */
public final class FTBTeamsAPI {
    private static final API INSTANCE = new API();

    private FTBTeamsAPI() {}

    public static API api() {
        return INSTANCE;
    }

    public static final class API {
        private final TeamManager manager = new TeamManager();

        public boolean isManagerLoaded() {
            // Always true in this stub, whereas FTB Teams reports false until the server's team
            // manager has loaded.
            return true;
        }

        public TeamManager getManager() {
            return manager;
        }
    }

    public static final class TeamManager {
        private final Map<UUID, String> teams = new HashMap<>();

        public void setTeam(UUID player, String team) {
            if (team == null) teams.remove(player);
            else teams.put(player, team);
        }

        public boolean arePlayersInSameTeam(UUID a, UUID b) {
            String team = teams.get(a);
            return team != null && Objects.equals(team, teams.get(b));
        }
    }
}
