/*
 * Marks names with a badge: glyph() builds the private-use character styled to render in the badge
 * font, and prefix() puts it in front of a name component at most once. The two shouldShow
 * overloads decide which names get it. An entity or player-list entry qualifies when it is the
 * local player or when PresenceRosterIPC reports its UUID online. isLocal handles the list-entry
 * case by matching UUIDs.
 */
package dorneno.ddrx.client.nametag;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11719;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_640;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.cloudclient.PresenceRosterIPC;

@Environment(EnvType.CLIENT)
public final class NameBadge {
    /** Private Use Area character drawn with the badge font. */
    public static final String GLYPH = "\uE000";

    private NameBadge() {
    }

    public static class_5250 glyph() {
        return class_2561.method_43470(GLYPH).method_27694(NameBadge::badgeStyle);
    }

    /**
     * A null name becomes an empty component, so the result is just the glyph. The prefix is
     * skipped when the name's plain text already starts with GLYPH, so calling this again on its
     * own output does not stack badges.
     */
    public static class_2561 prefix(class_2561 name) {
        if (name == null) {
            name = class_2561.method_43473();
        }

        if (alreadyPrefixed(name)) {
            return name;
        }

        return class_2561.method_43473()
                .method_10852(glyph())
                .method_10852(name);
    }

    /**
     * The local player always qualifies, checked by reference against the client's player field.
     * Other players qualify only when the roster reports their UUID online, and non-player
     * entities return false.
     */
    public static boolean shouldShow(class_1297 entity) {
        class_310 mc = class_310.method_1551();

        if (mc != null && entity == mc.field_1724) {
            return true;
        }

        if (entity instanceof class_1657 player) {
            return PresenceRosterIPC.isOnline(player.method_5667());
        }

        return false;
    }

    /**
     * Entries without a profile return false before any lookup, because both isLocal and the
     * roster check read the profile id.
     */
    public static boolean shouldShow(class_640 info) {
        if (info == null || info.method_2966() == null) {
            return false;
        }

        if (isLocal(info)) {
            return true;
        }

        return PresenceRosterIPC.isOnline(info.method_2966().id());
    }

    public static boolean isLocal(class_640 info) {
        class_310 mc = class_310.method_1551();

        return mc != null
                && mc.field_1724 != null
                && info != null
                && info.method_2966() != null
                && mc.field_1724.method_5667().equals(info.method_2966().id());
    }

    private static boolean alreadyPrefixed(class_2561 name) {
        String plain = name.getString();
        return plain.startsWith(GLYPH);
    }

    /**
     * Keeps the incoming style but forces the colour to white and swaps in the font keyed by
     * DorneNo.id("badge"), so GLYPH is drawn from that font.
     */
    private static class_2583 badgeStyle(class_2583 style) {
        style = style.method_36139(0xFFFFFF);
        style = style.method_65302(0);
        return style.method_27704(new class_11719.class_11721(DorneNo.id("badge")));
    }
}
