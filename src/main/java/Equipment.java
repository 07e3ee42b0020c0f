/**
 * Plain data holder: counts, kind, level, mode and arrays of related game objects.
 */
public final class Equipment {
    short count;
    int[] values;
    int[] keys;
    short kind;
    short level;
    byte mode;
    Skill[] sprites;
    EquipData[] layers;
    Meridian[] tiles;
}
