/**
 * Saved record of one party role: id, stats, growth, leader spot (x, y, direction), skills, equipment and meridians.
 */
public final class Equipment {
    short roleId;
    int[] stats;
    int[] levelUpStats;
    short x;
    short y;
    byte direction;
    Skill[] skills;
    EquipData[] equips;
    Meridian[] meridians;
}
