/**
 * Plain holder of per-frame data: type, length, box, offset and point arrays, names, flags and a
 * BattleUnit image.
 */
public final class FrameInfo {

    public byte type;
    
    public short length;
    
    public short[] boxes,
                   offsets,
                   points;
    
    public String name;
    public boolean loop,
                   solid,
                   flipped;
    
    public String[][] names;
    public BattleUnit image;

}
