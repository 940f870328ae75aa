// Stand-in for Minecraft's Scoreboard (class_269), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Objectives, scores per holder, display slots and teams. Entries come back in the order they were set. */
public class class_269 {
    private record Score(int value, class_2561 display) {
    }

    private final Map<String, class_266> objectives = new LinkedHashMap<>();
    private final Map<class_266, Map<String, Score>> scores = new HashMap<>();
    private final Map<class_8646, class_266> slots = new HashMap<>();
    private final Map<String, class_268> teams = new LinkedHashMap<>();
    private final Map<String, class_268> holderTeams = new HashMap<>();

    public class_266 addObjective(String name, class_2561 displayName) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective with the name '" + name + "' already exists");
        }
        class_266 objective = new class_266(this, name, displayName);
        objectives.put(name, objective);
        scores.put(objective, new LinkedHashMap<>());
        return objective;
    }

    public class_266 getObjective(String name) {
        return objectives.get(name);
    }

    public void removeObjective(class_266 objective) {
        objectives.remove(objective.name());
        scores.remove(objective);
        slots.values().removeIf(o -> o == objective);
    }

    public void setObjectiveSlot(class_8646 slot, class_266 objective) {
        if (objective == null) {
            slots.remove(slot);
        } else {
            slots.put(slot, objective);
        }
    }

    public class_266 method_1189(class_8646 slot) {
        return slots.get(slot);
    }

    public void setScore(String holder, class_266 objective, int value) {
        setScore(holder, objective, value, null);
    }

    public void setScore(String holder, class_266 objective, int value, class_2561 display) {
        Map<String, Score> byHolder = scores.get(objective);
        if (byHolder != null) {
            byHolder.put(holder, new Score(value, display));
        }
    }

    public void removeScore(String holder, class_266 objective) {
        Map<String, Score> byHolder = scores.get(objective);
        if (byHolder != null) {
            byHolder.remove(holder);
        }
    }

    public Collection<class_9011> method_1184(class_266 objective) {
        List<class_9011> entries = new ArrayList<>();
        Map<String, Score> byHolder = scores.get(objective);
        if (byHolder != null) {
            // The number format of every entry is null here; Minecraft's entries carry the score's
            // number format.
            byHolder.forEach((holder, score) -> entries.add(new class_9011(holder, score.value(), score.display(), null)));
        }
        return entries;
    }

    public class_268 addTeam(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("A team with the name '" + name + "' already exists");
        }
        class_268 team = new class_268(this, name);
        teams.put(name, team);
        return team;
    }

    public void addHolderToTeam(String holder, class_268 team) {
        // Only the holder-to-team map changes here; class_268 keeps no member list, whereas
        // Minecraft's team also records its members.
        holderTeams.put(holder, team);
    }

    public void removeHolderFromTeam(String holder) {
        holderTeams.remove(holder);
    }

    public class_268 method_1164(String holder) {
        return holderTeams.get(holder);
    }
}
