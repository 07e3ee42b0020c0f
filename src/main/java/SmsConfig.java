public final class SmsConfig {
    public static String addMenuText;
    public static String addMenuLinkText;
    public static String[] logoFiles;
    public static short[] logoTimes;
    public static int[] logoBgColors;
    public static String aboutUsText;
    private static String[] smsCommands;
    private static String[] smsPhoneNums;
    public static byte smsCommandUseType;
    public static byte price;
    private static byte sendTimes;
    static int maxPayTotal = -1;

    static {
        final int[] codes = { 335, 366, 374, 392, 408, 0, 0, 0, 0, 333, 375, 381, 377, 376, 380, 0, 0, 0, 0, 334, 370, 372, 378,
                385, 352, 321, 397, 382, 0, 371, 386, 383, 0, 0, 0, 0, 0, 0, 0, 0, 0, 398, 367, 402, 403, 394, 406, 390,
                388, 409, 0 };
    }

    public static void loadSmsConfig() {
        String text = Util.readText("/bin/sms.txt");
        SmsConfig.addMenuText = Util.getValue(text, "addMenu");
        SmsConfig.addMenuLinkText = Util.getValue(text, "addMenuLink");
        SmsConfig.logoFiles = Util.getStrings(text, "logo");
        SmsConfig.logoTimes = Util.getShorts(text, "logoTime");
        SmsConfig.logoBgColors = Util.getInts(text, "logoBgColor");
        SmsConfig.aboutUsText = Util.getBlock(text, "aboutus:", "aboutusEnd");
        Util.getByte(text, "mode");
        SmsConfig.smsCommands = Util.getStrings(text, "smsCommand");
        Util.getStrings(text, "smsPrefix");
        SmsConfig.smsPhoneNums = Util.getStrings(text, "smsPhoneNum");
        Util.getByte(text, "smsCommandUseType");
        Util.getValue(text, "smsMsg");
        Util.getValue(text, "gameId");
        Util.getValue(text, "channelId");
        Util.getByte(text, "price");
        if ((SmsConfig.sendTimes = Util.getByte(text, "sendTimes")) <= 0) {
            SmsConfig.sendTimes = 1;
        }
        SmsConfig.maxPayTotal = Util.getInt(text, "maxPayTotal");
        Util.getValue(text, "adMsg");
        Util.getByte(text, "needCount");
        Util.getFlag(text, "useFreeCode");
        Util.getInt(text, "smsNum");
        Util.getValue(text, "CPID");
        Util.getValue(text, "GAMEID");
        Util.getValue(text, "channelCode");
        final String override = Util.readResource("/yicha.txt", false);
        final String[] parts;
        if ((parts = Util.split(override, "|")) != null) {
            SmsConfig.smsCommands = new String[1];
            SmsConfig.smsPhoneNums = new String[1];
            SmsConfig.smsCommands[0] = parts[0];
            SmsConfig.smsPhoneNums[0] = parts[1];
        }
    }

    public static void loadSubChannels() {
        Util.readResource("/bin/subChannels.txt", false);
    }
}
