/**
 * Holds message commands, phone numbers, price, logo and menu settings as static fields, filled by
 * loadSmsConfig from a key/value text file read through TextUtil. The command and phone number
 * lists can then be replaced by a second file whose text splits on "|". Until loadSmsConfig runs,
 * the fields are null or zero, and maxPayTotal is -1.
 */
public final class SmsConfig {
    public static String addMenuText;
    public static String addMenuLinkText;
    public static String[] logoFiles;
    public static short[] logoTimes;
    public static int[] logoBgColors;
    public static String aboutUsText;
    static String[] smsCommands;
    static String[] smsPhoneNums;
    public static byte smsCommandUseType;
    public static byte price;
    static byte sendTimes;
    static boolean useFreeCode;
    static String smsMsg;
    static int maxPayTotal = -1;

    static {
        final int[] codes = { 335, 366, 374, 392, 408, 0, 0, 0, 0, 333, 375, 381, 377, 376, 380, 0, 0, 0, 0, 334, 370, 372, 378,
                385, 352, 321, 397, 382, 0, 371, 386, 383, 0, 0, 0, 0, 0, 0, 0, 0, 0, 398, 367, 402, 403, 394, 406, 390,
                388, 409, 0 };
    }

    /**
     * Must run before the static fields are read; each key is looked up in the text of the config
     * file.
     */
    public static void loadSmsConfig() {
        String text = TextUtil.readText("/bin/sms.txt");
        SmsConfig.addMenuText = TextUtil.getValue(text, "addMenu");
        SmsConfig.addMenuLinkText = TextUtil.getValue(text, "addMenuLink");
        SmsConfig.logoFiles = TextUtil.getStrings(text, "logo");
        SmsConfig.logoTimes = TextUtil.getShorts(text, "logoTime");
        SmsConfig.logoBgColors = TextUtil.getInts(text, "logoBgColor");
        SmsConfig.aboutUsText = TextUtil.getSection(text, "aboutus:", "aboutusEnd");
        TextUtil.getByte(text, "mode");
        SmsConfig.smsCommands = TextUtil.getStrings(text, "smsCommand");
        TextUtil.getStrings(text, "smsPrefix");
        SmsConfig.smsPhoneNums = TextUtil.getStrings(text, "smsPhoneNum");
        TextUtil.getByte(text, "smsCommandUseType");
        SmsConfig.smsMsg = TextUtil.getValue(text, "smsMsg");
        TextUtil.getValue(text, "gameId");
        TextUtil.getValue(text, "channelId");
        SmsConfig.price = TextUtil.getByte(text, "price");
        // A sendTimes of zero or less becomes 1, so at least one send is configured.
        if ((SmsConfig.sendTimes = TextUtil.getByte(text, "sendTimes")) <= 0) {
            SmsConfig.sendTimes = 1;
        }
        SmsConfig.maxPayTotal = TextUtil.getInt(text, "maxPayTotal");
        TextUtil.getValue(text, "adMsg");
        TextUtil.getByte(text, "needCount");
        SmsConfig.useFreeCode = TextUtil.getFlag(text, "useFreeCode");
        TextUtil.getInt(text, "smsNum");
        TextUtil.getValue(text, "CPID");
        TextUtil.getValue(text, "GAMEID");
        TextUtil.getValue(text, "channelCode");
        // When the second file splits on "|", its first part replaces the command list and its
        // second part replaces the phone number list, each as a single entry. The split must yield
        // at least two parts.
        final String override = TextUtil.readText("/yicha.txt");
        final String[] parts;
        if ((parts = TextUtil.split(override, "|")) != null) {
            SmsConfig.smsCommands = new String[1];
            SmsConfig.smsPhoneNums = new String[1];
            SmsConfig.smsCommands[0] = parts[0];
            SmsConfig.smsPhoneNums[0] = parts[1];
        }
    }

    public static void loadSubChannels() {
        TextUtil.readText("/bin/subChannels.txt");
    }
}
